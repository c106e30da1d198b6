// Stand-in for Minecraft's Block, there so this mod runs here without the game.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockState state;

    public Block(boolean solid) {
        this.state = new BlockState(solid);
    }

    public BlockState defaultBlockState() {
        return state;
    }
}
