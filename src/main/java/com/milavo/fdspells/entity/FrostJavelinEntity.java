package com.milavo.fdspells.entity;

import java.util.ArrayDeque;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A lance of frost flying along its motion and turned to face it. */
public class FrostJavelinEntity extends FxEntity {

    // Client-only trail, newest first: the tail drawn behind the lance.
    public final ArrayDeque<Vec3> trail = new ArrayDeque<>();
    public static final int TRAIL = 12;

    public FrostJavelinEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noCulling = true;
    }

    @Override
    public String kind() {
        return "frost_javelin";
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 m = getDeltaMovement();
        // Faces its motion, so Vec3.directionFromRotation(pitch, yaw) gives it back. At rest it keeps
        // its last heading.
        if (m.lengthSqr() > 1.0E-7) {
            setYRot((float) Math.toDegrees(Math.atan2(-m.x, m.z)));
            setXRot((float) Math.toDegrees(-Math.atan2(m.y, m.horizontalDistance())));
        }
        setPos(getX() + m.x, getY() + m.y, getZ() + m.z);

        if (level().isClientSide) {
            trail.addFirst(position());
            while (trail.size() > TRAIL) trail.removeLast();
        }
    }
}
