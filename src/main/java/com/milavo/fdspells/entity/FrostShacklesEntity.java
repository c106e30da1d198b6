package com.milavo.fdspells.entity;

import javax.annotation.Nullable;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** Chains of frost reaching up from the floor to a band around a bound target. */
public class FrostShacklesEntity extends FxEntity {

    // The bound target's id; -1 for none.
    private static final EntityDataAccessor<Integer> TARGET =
            SynchedEntityData.defineId(FrostShacklesEntity.class, EntityDataSerializers.INT);

    public FrostShacklesEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noCulling = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(TARGET, -1);
    }

    @Override
    public String kind() {
        return "frost_shackles";
    }

    /** Binds the shackles to a target, synced by id. */
    public void bind(LivingEntity target) {
        entityData.set(TARGET, target.getId());
    }

    /** The bound target; null when there is none or it is gone. */
    @Nullable
    public Entity target() {
        return level().getEntity(entityData.get(TARGET));
    }

    /** Height of the band: half the target's height, 0.9 without a target. */
    public float height() {
        Entity t = target();
        return t != null ? t.getBbHeight() * 0.5f : 0.9f;
    }

    /** The chains reach from 0 to the band over six ticks. */
    @Override
    public float size(float pt) {
        return Mth.clamp((tickCount + pt) / 6f, 0f, 1f);
    }
}
