// Stand-in for Minecraft's BlockPos, there so this mod runs here without the game.
package net.minecraft.core;

import net.minecraft.util.Mth;

public record BlockPos(int getX, int getY, int getZ) {

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z));
    }

    public BlockPos above() {
        return new BlockPos(getX, getY + 1, getZ);
    }

    public BlockPos below() {
        return new BlockPos(getX, getY - 1, getZ);
    }
}
