package com.milavo.fdspells.entity;

import net.minecraft.world.phys.Vec3;

/**
 * Render hooks shared by the mod's effect entities. The defaults describe a static, fully visible
 * effect; an effect overrides only the hooks it uses.
 */
public interface Fx {

    /** Which kind of effect this is, used to pick how it is drawn. */
    String kind();

    /** Whether the effect turns to face the camera. */
    default boolean faces() {
        return false;
    }

    /** Whether the effect is tilted along its pitch. */
    default boolean pitched() {
        return false;
    }

    /** How far the effect has unfolded for this frame. */
    default float spread(float partialTick) {
        // 1 means fully unfolded.
        return 1f;
    }

    /** A second progress term; follows {@link #spread} by default. */
    default float depth(float partialTick) {
        // An effect that overrides only spread changes depth too.
        return spread(partialTick);
    }

    /** Overall scale for the frame: >1 swells, 1 holds. */
    default float size(float partialTick) {
        // An effect that overrides neither size nor opacity is drawn at full scale and fully
        // visible.
        return 1f;
    }

    /** Vertical sinking for the frame: >0 sinks, 0 still, <0 rises. */
    default float sink(float partialTick) {
        return 0f;
    }

    /** Overall opacity for the frame: 1 fully visible, 0 invisible. */
    default float opacity(float partialTick) {
        return 1f;
    }

    /** Translation applied when drawing the effect. */
    default Vec3 drawShift(float partialTick) {
        // The default draws at the entity's own position.
        return Vec3.ZERO;
    }
}
