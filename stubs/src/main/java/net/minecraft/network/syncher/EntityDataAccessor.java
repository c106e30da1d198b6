// Stand-in for Minecraft's EntityDataAccessor, there so this mod runs here without the game.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
