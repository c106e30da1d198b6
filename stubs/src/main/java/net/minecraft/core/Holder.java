// Stand-in for Minecraft's Holder, there so this mod runs here without the game.
package net.minecraft.core;

public interface Holder<T> {

    T value();

    static <T> Holder<T> direct(T value) {
        return () -> value;
    }
}
