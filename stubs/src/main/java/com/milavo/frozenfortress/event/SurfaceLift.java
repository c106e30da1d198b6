// Stand-in for the other mod's SurfaceLift, there so Rime Ascent's hand-over runs here: written from this mod's
// calls alone (found by reflection), it lifts a player from under cover onto the highest solid block above.
package com.milavo.frozenfortress.event;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public final class SurfaceLift {
    /** How far up the lift looks for cover. */
    private static final int REACH = 64;

    private SurfaceLift() {
    }

    /** Null when the lift may start; else the key of the refusal: under the open sky the player is already up. */
    @Nullable
    public static String canStart(ServerPlayer player) {
        return highestAbove(player) == null ? "message.frozenfortress.surface_lift.open_sky" : null;
    }

    /** Moves the player onto the highest solid block above it. */
    public static void start(ServerPlayer player) {
        BlockPos top = highestAbove(player);
        if (top != null) player.moveTo(player.getX(), top.getY() + 1, player.getZ());
    }

    @Nullable
    private static BlockPos highestAbove(ServerPlayer player) {
        Level level = player.level();
        BlockPos pos = BlockPos.containing(player.getX(), player.getY() + REACH, player.getZ());
        for (int i = 0; i < REACH - 1; i++, pos = pos.below()) {
            if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) return pos;
        }
        return null;
    }
}
