/*
 * Draws a spinning ring of two cutting points around a fixed centre, with most of its logic
 * running only on the server. While it lasts, the caster gets Speed when standing inside the
 * radius. Foes inside the radius are pushed sideways around the centre, slowed, and cut when they
 * come near one of the moving points. The client-facing helpers couple, angle and presence
 * describe the same ring as the server uses for hits.
 */
package com.milavo.fdspells.entity;

import com.milavo.fdspells.registry.FDSRegistry;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class LastDanceEntity extends FxEntity {

    /**
     * COUPLES is how many points are spaced evenly around the ring. LAP is the number of ticks for
     * one full turn. BOW is the number of final ticks during which there is no pull and no cuts.
     */
    public static final int COUPLES = 2;
    public static final int LAP = 100;
    public static final int BOW = 16;

    private AbstractSpell spell;
    /**
     * Maps each victim's UUID to the tickCount of its last cut attempt, and is shared by both
     * points.
     */
    private final Map<UUID, Integer> lastHit = new HashMap<>();

    public LastDanceEntity(EntityType<?> type, Level world) {
        super(type, world);
        this.noCulling = true;
    }

    /**
     * Must be called before the entity does anything, because tick returns early while spell is
     * null.
     */
    public void arm(AbstractSpell spell, float radius) {
        this.spell = spell;
        setParam(radius);
    }

    @Override
    public String kind() {
        return "last_dance";
    }

    /**
     * The points run at 0.56 of the area radius, so a radius of 5 gives a ring of 2.8 blocks.
     */
    public float orbit() {
        return param() * 0.56f;
    }

    public Vec3 couple(int slot, float age) {
        double a = angle(slot, age);
        return new Vec3(Math.cos(a) * orbit(), 0, Math.sin(a) * orbit());
    }

    /**
     * Adds the slot's fixed offset of 2π·slot/COUPLES to one full turn per LAP ticks. For example,
     * slot 1 at age 25 gives π + π/2 = 1.5π.
     */
    public double angle(int slot, float age) {
        return (2 * Math.PI * slot / COUPLES) + 2 * Math.PI * age / LAP;
    }

    /**
     * Ramps from 0 to 1 over the first 10 ticks and back to 0 over the last 10 ticks before
     * lifeTicks(). For example, tick 5 gives 0.5.
     */
    public float presence(float pt) {
        float tick = this.tickCount + pt;
        return Mth.clamp(tick / 10f, 0, 1) * Mth.clamp((lifeTicks() - tick) / 10f, 0, 1);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide || spell == null) return;

        if (tickCount == 1) sound(FDSRegistry.DANCE_WALTZ.get(), 1.5f, 1.0f);
        float r = param();

        LivingEntity caster = owner();
        // Uses the caster's own Y in the distance test, so only horizontal distance counts, while
        // a separate check keeps the caster within 2 blocks vertically. The 10-tick Speed II is
        // renewed every tick.
        if (caster != null && caster.distanceToSqr(getX(), caster.getY(), getZ()) < r * r
            && Math.abs(caster.getY() - getY()) < 2) {
            caster.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 10, 1, false, false, true));
        }

        // In the last BOW ticks only the caster buff above still runs.
        if (tickCount > lifeTicks() - BOW) return;

        // The box is square, from 1 below to 3 above the centre, and the distance check below
        // trims it to a horizontal circle.
        AABB box = new AABB(getX() - r, getY() - 1, getZ() - r, getX() + r, getY() + 3, getZ() + r);
        for (LivingEntity victim : level().getEntitiesOfClass(LivingEntity.class, box, this::foe)) {
            Vec3 horiz = new Vec3(victim.getX() - getX(), 0, victim.getZ() - getZ());
            double distance = horiz.length();
            if (distance > r) continue;
            // (-z, x) over the distance is the unit tangent to the victim's offset. It is zeroed
            // when the victim is within 0.05 of the centre, so there is no division by a near-zero
            // length.
            Vec3 swirl = distance < 0.05 ? Vec3.ZERO : new Vec3(-horiz.z, 0, horiz.x).scale(1.0 / distance);
            victim.setDeltaMovement(victim.getDeltaMovement().add(swirl.scale(0.05)));
            victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 10, 3, false, false, false), caster);
            // Marks the victim so the changed motion is sent to clients.
            victim.hurtMarked = true;

            for (int slot = 0; slot < COUPLES; slot++) {
                Vec3 seat = couple(slot, tickCount);
                // The victim must be within 1.5 plus half its width of a point, with both measured
                // as horizontal offsets from the centre.
                if (new Vec3(horiz.x - seat.x, 0, horiz.z - seat.z).horizontalDistance()
                        > 1.5 + victim.getBbWidth() * 0.5) continue;
                int lastTick = lastHit.getOrDefault(victim.getUUID(), -100);
                // A 12-tick cooldown per victim; the default of -100 lets the first contact
                // through. The tick is stored before strike, so a strike that fails still uses up
                // the cooldown.
                if (tickCount - lastTick < 12) continue;
                lastHit.put(victim.getUUID(), tickCount);
                if (strike(victim, damage, spell)) {
                    double a = angle(slot, tickCount);
                    // The derivative direction of (cos a, sin a), that is the way the point is
                    // moving at this tick, so a cut throws the victim along the ring and 0.25
                    // upward.
                    Vec3 along = new Vec3(-Math.sin(a), 0, Math.cos(a));
                    victim.setDeltaMovement(victim.getDeltaMovement().add(along.scale(0.7)).add(0, 0.25, 0));
                    FlashEntity.hit(level(), victim.position().add(0, victim.getBbHeight() * 0.6, 0), along.reverse(), 0.9f);
                    sound(FDSRegistry.DANCE_CUT.get(), 1.0f, 0.9f + random.nextFloat() * 0.3f);
                }
            }
            // Players move on their own client, so their new velocity is also sent to them
            // directly.
            if (victim instanceof ServerPlayer p) p.connection.send(new ClientboundSetEntityMotionPacket(p));
        }
    }

    @Override
    protected void expire() {
        FlashEntity.shatter(level(), position().add(0, 0.4, 0), 1.2f);
        discard();
    }
}
