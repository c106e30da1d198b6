// Stand-in for Minecraft's Component, there so this mod runs here without the game.
package net.minecraft.network.chat;

public interface Component {

    /** The text as shown: the key resolved through the lang files, its arguments filled in. */
    String getString();

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, args);
    }
}
