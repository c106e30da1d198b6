// Stand-in for Minecraft's RandomSource, there so this mod runs here without the game.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {

    float nextFloat();

    static RandomSource create() {
        Random r = new Random();
        return r::nextFloat;
    }
}
