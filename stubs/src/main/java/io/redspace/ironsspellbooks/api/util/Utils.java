// Stand-in for Iron's Spells' Utils, there so this mod runs here without the game.
package io.redspace.ironsspellbooks.api.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class Utils {

    private Utils() {
    }

    /**
     * Up out of solid blocks, or down onto the ground, looking at most maxSteps blocks past the start's own; the
     * height answered is the floor of the block reached. A wall or drop deeper than that answers the block past
     * the steps, so callers can tell it apart.
     */
    public static Vec3 moveToRelativeGroundLevel(Level level, Vec3 start, int maxSteps) {
        BlockPos pos = BlockPos.containing(start.x, start.y, start.z);
        if (solid(level, pos)) {
            for (int i = 0; i <= maxSteps && solid(level, pos); i++) pos = pos.above();
        } else {
            for (int i = 0; i <= maxSteps && !solid(level, pos.below()); i++) pos = pos.below();
        }
        return new Vec3(start.x, pos.getY(), start.z);
    }

    /** Steps along the segment and stops at the first solid block, or answers a miss at its end. */
    public static BlockHitResult raycastForBlock(Level level, Vec3 start, Vec3 end, ClipContext.Fluid fluid) {
        return level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, fluid, null));
    }

    private static boolean solid(Level level, BlockPos pos) {
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }
}
