// Stand-in for Minecraft's Packet, there so this mod runs here without the game.
package net.minecraft.network.protocol;

public interface Packet {
}
