// Stand-in for Minecraft's ClipContext, there so this mod runs here without the game.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public record ClipContext(Vec3 getFrom, Vec3 getTo, Block block, Fluid fluid, @Nullable Entity entity) {

    public enum Block {
        COLLIDER
    }

    public enum Fluid {
        NONE
    }
}
