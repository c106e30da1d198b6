package com.milavo.fdspells.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** The shadow marking where an icicle will strike, spreading over eighteen ticks. */
public class IcicleShadowEntity extends FxEntity {

    public IcicleShadowEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noCulling = true;
    }

    @Override
    public String kind() {
        return "icicle_shadow";
    }

    /** Spreads from 0 to 1 over eighteen ticks, then holds. */
    @Override
    public float spread(float pt) {
        return Mth.clamp((tickCount + pt) / 18f, 0f, 1f);
    }
}
