// Stand-in for Minecraft's EntityDataSerializer, there so this mod runs here without the game.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
