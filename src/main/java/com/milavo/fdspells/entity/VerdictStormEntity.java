/*
 * Holds the radius and lifetime of a storm area, and presence gives a 0 to 1 fade for it.
 */
package com.milavo.fdspells.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class VerdictStormEntity extends FxEntity {

    public VerdictStormEntity(EntityType<?> type, Level world) {
        super(type, world);
        this.noCulling = true;
    }

    public void open(float radius, int stormTicks) {
        setParam(radius);
        lasting(stormTicks);
    }

    @Override
    public String kind() {
        return "verdict_storm";
    }

    public float presence(float pt) {
        float tick = this.tickCount + pt;
        // Fades in over 10 ticks and out over the last 12. For example, with lifeTicks 100, tick
        // 94 gives 0.5.
        return Mth.clamp(tick / 10f, 0, 1) * Mth.clamp((lifeTicks() - tick) / 12f, 0, 1);
    }
}
