// Stand-in for Minecraft's Camera, there so this mod runs here without the game.
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private final Quaternionf rotation = new Quaternionf();

    /** Puts the camera at the entity's eyes, turned as it looks, for that partial tick. */
    public void setup(Level level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        position = new Vec3(Mth.lerp(partialTick, entity.xo, entity.getX()),
                Mth.lerp(partialTick, entity.yo, entity.getY()) + entity.getEyeHeight(),
                Mth.lerp(partialTick, entity.zo, entity.getZ()));
        rotation.rotationYXZ((float) Math.PI - entity.getYRot() * Mth.DEG_TO_RAD, -entity.getXRot() * Mth.DEG_TO_RAD, 0);
    }

    public Vec3 getPosition() {
        return position;
    }

    public Vector3f getLeftVector() {
        return rotation.transform(new Vector3f(-1, 0, 0));
    }

    public Vector3f getUpVector() {
        return rotation.transform(new Vector3f(0, 1, 0));
    }
}
