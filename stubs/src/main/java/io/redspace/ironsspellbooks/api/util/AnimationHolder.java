// Stand-in for Iron's Spells' AnimationHolder, there so this mod runs here without the game.
package io.redspace.ironsspellbooks.api.util;

public record AnimationHolder(String path, boolean playOnce) {

    public static AnimationHolder none() {
        return new AnimationHolder("none", true);
    }
}
