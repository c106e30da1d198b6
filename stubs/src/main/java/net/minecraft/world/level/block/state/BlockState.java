// Stand-in for Minecraft's BlockState, there so this mod runs here without the game.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final boolean solid;

    public BlockState(boolean solid) {
        this.solid = solid;
    }

    public VoxelShape getCollisionShape(Level level, BlockPos pos) {
        return solid ? VoxelShape.BLOCK : VoxelShape.EMPTY;
    }
}
