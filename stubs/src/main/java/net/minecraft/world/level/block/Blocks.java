// Stand-in for Minecraft's Blocks, there so this mod runs here without the game.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block(false);
    public static final Block STONE = new Block(true);

    private Blocks() {
    }
}
