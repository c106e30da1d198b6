package com.milavo.fdspells.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A column of ice that grows up out of the ground over its first eight ticks. */
public class IcePillarEntity extends FxEntity {

    public IcePillarEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noCulling = true;
    }

    @Override
    public String kind() {
        return "ice_pillar";
    }

    /** Grows from 0 to full height over eight ticks, then holds at 1. */
    @Override
    public float size(float pt) {
        return Mth.clamp((tickCount + pt) / 8f, 0f, 1f);
    }
}
