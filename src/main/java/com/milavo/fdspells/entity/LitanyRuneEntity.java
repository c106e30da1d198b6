/*
 * A rune that circles the caster until seek gives it a target, then flies straight at that target
 * and strikes it. On the server, orbiting runes are placed on the ring each tick, and their yaw is
 * set to the negated ring angle. The synced SEEK id switches the rune between orbiting (-1) and
 * homing. On the client, an orbiting rune recovers its ring phase from that yaw so drawShift can
 * draw it circling the caster. A homing rune instead keeps a short trail of past positions.
 */
package com.milavo.fdspells.entity;

import com.milavo.fdspells.registry.FDSRegistry;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.registries.MobEffectRegistry;

import java.util.ArrayDeque;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class LitanyRuneEntity extends FxEntity {

    /**
     * Synced id of the entity being sought, where -1 means the rune is still orbiting.
     */
    private static final EntityDataAccessor<Integer> SEEK =
        SynchedEntityData.defineId(LitanyRuneEntity.class, EntityDataSerializers.INT);

    /**
     * RING is the orbit radius in blocks. SPEED is the distance moved per tick while homing.
     */
    private static final double RING = 1.5;
    private static final double SPEED = 0.9;

    private AbstractSpell spell;
    private int slot;
    /**
     * Defaults to 1 so the spacing division in tick has a nonzero divisor before orbit is called.
     */
    private int slots = 1;

    /**
     * Holds the client's past positions, newest first and at most TRAIL of them, filled only while
     * homing.
     */
    public final ArrayDeque<Vec3> trail = new ArrayDeque<>();
    public static final int TRAIL = 8;
    public static final double RADIUS = 1.5;

    public LitanyRuneEntity(EntityType<?> type, Level world) {
        super(type, world);
        this.noCulling = true;
    }

    /**
     * Places this rune at index slot of slots evenly spaced runes, so slot 1 of 3 starts 2π/3
     * ahead of slot 0.
     */
    public void orbit(AbstractSpell spell, int slot, int slots) {
        this.spell = spell;
        this.slot = slot;
        this.slots = slots;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder data) {
        super.defineSynchedData(data);
        data.define(SEEK, -1);
    }

    @Override
    public String kind() {
        return "litany_rune";
    }

    @Override
    public boolean faces() {
        return true;
    }

    public boolean orbiting() {
        return entityData.get(SEEK) < 0;
    }

    public void seek(LivingEntity target) {
        entityData.set(SEEK, target.getId());
        // Sets life to 60 ticks past the current tick once the rune starts homing.
        life = tickCount + 60;
        sound(FDSRegistry.RUNE_FIRE.get(), 0.9f, 1.1f);
    }

    @Override
    public Vec3 drawShift(float pt) {
        Entity caster = casterSeen();
        if (!orbiting() || caster == null || Double.isNaN(ringPhase)) return Vec3.ZERO;
        double a = ringPhase + (tickCount + pt) * 0.09;
        double rise = Math.sin((tickCount + pt) * 0.12 + getId()) * 0.15;
        return shiftOnto(caster, caster.getBbHeight() * 0.62 + rise, pt)
            .add(Math.cos(a) * RING, 0, Math.sin(a) * RING);
    }

    // client-side ring phase, derived from the synced yaw; spawnYaw holds the first yaw seen
    private double ringPhase = Double.NaN;
    private float spawnYaw = Float.NaN;

    @Override
    public void tick() {
        super.tick();

        if (level().isClientSide) {
            if (orbiting()) {
                // start tracking once the yaw first changes, then ease a tenth of the gap each tick
                if (Float.isNaN(spawnYaw)) spawnYaw = getYRot();
                else if (!Double.isNaN(ringPhase) || getYRot() != spawnYaw) {
                    // The server sets yaw to -a degrees with a = tick·0.09 + offset, so this
                    // expression recovers the offset. wrapDegrees takes the short way across ±180,
                    // and π/1800 both turns degrees back into radians and takes a tenth.
                    double seen = -Math.toRadians(getYRot()) - tickCount * 0.09;
                    ringPhase = Double.isNaN(ringPhase) ? seen
                        : ringPhase + Mth.wrapDegrees(Math.toDegrees(seen - ringPhase))
                        * Math.PI / 1800.0;
                }
                // Clearing the trail while orbiting means a trail starts fresh once the rune
                // begins homing.
                trail.clear();
            } else {
                trail.addFirst(position());
                while (trail.size() > TRAIL) trail.removeLast();
            }
            return;
        }

        LivingEntity caster = owner();
        // A rune without a living caster has nothing to circle, so it is removed.
        if (caster == null || !caster.isAlive()) {
            discard();
            return;
        }
        // Only slot 0 plays the forming sound, so a set of runes sounds once.
        if (tickCount == 1 && slot == 0) sound(FDSRegistry.RUNE_FORM.get(), 1.0f, 1.0f);

        int seek = entityData.get(SEEK);
        if (seek < 0) {
            double a = tickCount * 0.09 + slot * (2 * Math.PI / slots);
            double rise = Math.sin(tickCount * 0.12 + slot) * 0.15;
            setPos(caster.getX() + Math.cos(a) * RING,
                caster.getY() + caster.getBbHeight() * 0.62 + rise,
                caster.getZ() + Math.sin(a) * RING);
            // This yaw is what the client reads back to rebuild the ring phase.
            setYRot((float) Math.toDegrees(-a));
            return;
        }

        // The rune is removed if the id no longer resolves to a living entity that is alive.
        Entity target = level().getEntity(seek);
        if (!(target instanceof LivingEntity living) || !living.isAlive()) {
            discard();
            return;
        }
        // Aims at 55% of the target's height.
        Vec3 toward = living.position().add(0, living.getBbHeight() * 0.55, 0).subtract(position());
        double distance = toward.length();
        // Because each step is 0.9 along the line, a still target at any distance above 1.3 falls
        // inside this range after enough ticks, so there is no overshoot.
        if (distance <= 1.3) {
            FlashEntity.hit(level(), position(), toward.reverse(), 0.7f);
            if (spell != null && strike(living, damage, spell)) {
                living.addEffect(new MobEffectInstance(MobEffectRegistry.CHILLED, 100, 1), caster);
                living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 3), caster);
                // Keeps the larger of the current freeze and 80 ticks past the freeze threshold.
                living.setTicksFrozen(Math.max(living.getTicksFrozen(), living.getTicksRequiredToFreeze() + 80));
            }
            // The hit sound and removal happen even when strike fails or spell is null.
            sound(FDSRegistry.RUNE_HIT.get(), 1.0f, 1.0f);
            discard();
            return;
        }
        // distance is above 1.3 here, so the normalising division is safe, and the step is exactly
        // SPEED long.
        Vec3 heading = toward.scale(SPEED / distance);
        setPos(getX() + heading.x, getY() + heading.y, getZ() + heading.z);
        // Yaw from the step direction using atan2(-x, z).
        setYRot((float) Math.toDegrees(Math.atan2(-heading.x, heading.z)));
    }
}
