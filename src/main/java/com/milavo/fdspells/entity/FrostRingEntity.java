package com.milavo.fdspells.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A floor ring expanding to param over its life and fading out at the end. */
public class FrostRingEntity extends FxEntity {

    /** Ticks at the end of its life over which it fades. */
    public static final int FADE = 8;

    public FrostRingEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noCulling = true;
    }

    @Override
    public String kind() {
        return "frost_ring";
    }

    /** Grows from 0 to param over its life; full at once when it has none. */
    public float radius(float pt) {
        int life = lifeTicks();
        return life <= 0 ? param() : param() * Mth.clamp((tickCount + pt) / life, 0f, 1f);
    }

    /** 1, falling to 0 over the last FADE ticks of its life; 1 throughout when it has none. */
    @Override
    public float size(float pt) {
        int life = lifeTicks();
        return life <= 0 ? 1f : Mth.clamp((life - (tickCount + pt)) / FADE, 0f, 1f);
    }
}
