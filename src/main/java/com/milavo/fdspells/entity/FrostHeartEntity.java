package com.milavo.fdspells.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A beating heart of frost above a floor ring; param is the ring's radius. */
public class FrostHeartEntity extends FxEntity {

    public FrostHeartEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noCulling = true;
    }

    @Override
    public String kind() {
        return "frost_heart";
    }

    /** Swells in from 0 to 1 over ten ticks. */
    @Override
    public float size(float pt) {
        return Mth.clamp((tickCount + pt) / 10f, 0f, 1f);
    }
}
