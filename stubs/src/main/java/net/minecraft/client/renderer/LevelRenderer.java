// Stand-in for Minecraft's LevelRenderer, there so this mod runs here without the game: with no light engine,
// every place is fully lit.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class LevelRenderer {

    private LevelRenderer() {
    }

    public static int getLightColor(Level level, BlockPos pos) {
        return LightTexture.FULL_BRIGHT;
    }
}
