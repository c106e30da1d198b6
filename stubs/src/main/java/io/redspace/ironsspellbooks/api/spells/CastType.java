// Stand-in for Iron's Spells' CastType, there so this mod runs here without the game.
package io.redspace.ironsspellbooks.api.spells;

public enum CastType {
    LONG
}
