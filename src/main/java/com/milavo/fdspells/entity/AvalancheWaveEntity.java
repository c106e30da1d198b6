package com.milavo.fdspells.entity;

import java.util.ArrayDeque;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A wave of snow sliding along its motion; param is the width of its crest. */
public class AvalancheWaveEntity extends FxEntity {

    // Client-only trail, newest first: the slide drawn behind the wave.
    public final ArrayDeque<Vec3> trail = new ArrayDeque<>();
    public static final int TRAIL = 20;

    public AvalancheWaveEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noCulling = true;
    }

    @Override
    public String kind() {
        return "avalanche_wave";
    }

    @Override
    public void tick() {
        super.tick();
        // Slides by its own motion, on both sides.
        Vec3 m = getDeltaMovement();
        setPos(getX() + m.x, getY() + m.y, getZ() + m.z);

        if (level().isClientSide) {
            trail.addFirst(position());
            while (trail.size() > TRAIL) trail.removeLast();
        }
    }
}
