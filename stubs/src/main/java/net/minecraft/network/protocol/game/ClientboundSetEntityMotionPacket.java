// Stand-in for Minecraft's ClientboundSetEntityMotionPacket, there so this mod runs here without the game (there is
// no network to carry it: a player's connection only keeps it).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ClientboundSetEntityMotionPacket implements Packet {

    public ClientboundSetEntityMotionPacket(Entity entity) {
    }
}
