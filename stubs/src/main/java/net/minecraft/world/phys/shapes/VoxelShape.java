// Stand-in for Minecraft's VoxelShape, there so this mod runs here without the game: a whole block or nothing.
package net.minecraft.world.phys.shapes;

public final class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape();
    public static final VoxelShape BLOCK = new VoxelShape();

    private VoxelShape() {
    }

    public boolean isEmpty() {
        return this == EMPTY;
    }
}
