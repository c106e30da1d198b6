// Stand-in for Minecraft's ServerGamePacketListenerImpl, there so this mod runs here without the game: it
// keeps what was sent to the player instead of sending it over a network.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;

public class ServerGamePacketListenerImpl {
    public final List<Packet> sent = new ArrayList<>();

    public void send(Packet packet) {
        sent.add(packet);
    }
}
