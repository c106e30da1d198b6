package com.milavo.fdspells.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A small splinter of ice flying along its motion; the pass streaks it along its heading. */
public class IceShardEntity extends FxEntity {

    public IceShardEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noCulling = true;
    }

    @Override
    public String kind() {
        return "ice_shard";
    }

    @Override
    public void tick() {
        super.tick();
        // Flies by its own motion; the pass reads its heading from the displacement.
        Vec3 m = getDeltaMovement();
        setPos(getX() + m.x, getY() + m.y, getZ() + m.z);
    }
}
