// Stand-in for Minecraft's ServerPlayer, there so this mod runs here without the game: what it is sent and
// shown is kept instead of going over a network.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl();
    /** Every message the player was shown. */
    public final List<Component> shown = new ArrayList<>();

    public ServerPlayer(Level level) {
        super(EntityType.PLAYER, level);
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        shown.add(message);
    }
}
