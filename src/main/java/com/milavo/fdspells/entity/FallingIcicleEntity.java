package com.milavo.fdspells.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** An icicle that falls until it lands on a solid block, then sinks and fades for ten ticks. */
public class FallingIcicleEntity extends FxEntity {

    /** Blocks per tick squared, taken off the vertical motion each tick. */
    public static final double GRAVITY = 0.08;
    /** Ticks it lingers once landed; the pass fades it over these. */
    public static final int FADE = 10;

    // The tick it landed on; -1 while it falls.
    private static final EntityDataAccessor<Integer> LANDED =
            SynchedEntityData.defineId(FallingIcicleEntity.class, EntityDataSerializers.INT);

    public FallingIcicleEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noCulling = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(LANDED, -1);
    }

    @Override
    public String kind() {
        return "falling_icicle";
    }

    /** The tick it landed, or -1 while it is still falling. */
    public int landed() {
        return entityData.get(LANDED);
    }

    /** 0 while falling; once landed it sinks 0.05 a tick. */
    @Override
    public float sink(float pt) {
        int at = landed();
        return at < 0 ? 0f : 0.05f * Math.max(0f, tickCount + pt - at);
    }

    @Override
    public void tick() {
        super.tick();
        // Once landed it rests where it stopped until it runs out.
        if (landed() >= 0) return;

        Vec3 m = getDeltaMovement().add(0, -GRAVITY, 0);
        Vec3 next = position().add(m);
        // Every block it passes this tick, top down, so a fast fall can't skip a floor.
        for (int y = Mth.floor(getY()); y >= Mth.floor(next.y); y--) {
            BlockPos pos = BlockPos.containing(next.x, y, next.z);
            if (!level().getBlockState(pos).getCollisionShape(level(), pos).isEmpty()) {
                land(next.x, y + 1.0, next.z);
                return;
            }
        }
        setDeltaMovement(m);
        setPos(next.x, next.y, next.z);
    }

    /** Stops on top of the block; the server marks the tick and ends it FADE ticks later. */
    private void land(double x, double top, double z) {
        setPos(x, top, z);
        setDeltaMovement(Vec3.ZERO);
        if (level().isClientSide) return;
        entityData.set(LANDED, tickCount);
        lasting(tickCount + FADE);
    }
}
