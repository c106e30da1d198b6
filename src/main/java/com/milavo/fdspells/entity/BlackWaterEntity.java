/*
 * Opens a whirlpool in three timed phases driven by tickCount on the server. Until PULL, foes
 * inside the box are dragged inward and swirled each tick, and at tick OPEN + 4 the nearest one is
 * seized and pulled harder. At PULL, foes within 0.8 of the radius are struck and recorded in
 * held. Until PULL + CLOSE + HOLD, those held foes are pinned in place, and expire shatters each
 * survivor before discarding. arm must be called first, since tick does nothing while spell is
 * null.
 */
package com.milavo.fdspells.entity;

import com.milavo.fdspells.registry.FDSRegistry;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The water opens beneath the caster and churns nearby foes inward, dragging the nearest one
 * hardest. Then it closes: those near the centre are struck and held in place until it ends.
 */
public class BlackWaterEntity extends FxEntity {

    /**
     * Before tick OPEN the pull uses the weaker 0.030 factor, and the seize happens at OPEN + 4 =
     * 12.
     */
    public static final int OPEN = 8;
    public static final int PULL = 60;
    public static final int CLOSE = 8;
    public static final int HOLD = 40;

    /**
     * Synced entity id of the seized foe, with -1 meaning none, so clients can look it up through
     * grabbed().
     */
    private static final EntityDataAccessor<Integer> GRAB =
            SynchedEntityData.defineId(BlackWaterEntity.class, EntityDataSerializers.INT);

    private AbstractSpell spell;
    /**
     * Filled only at tick PULL and read during the hold and in expire.
     */
    private final List<LivingEntity> held = new ArrayList<>();

    public BlackWaterEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noCulling = true;
    }

    public void arm(AbstractSpell spell, float radius) {
        this.spell = spell;
        setParam(radius);
        // 60 + 8 + 40 = 108 ticks, the same bound tick uses for the end of the hold branch.
        lasting(PULL + CLOSE + HOLD);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(GRAB, -1);
    }

    @Override
    public String kind() {
        return "black_water";
    }

    @Nullable
    public Entity grabbed() {
        // Resolves the synced id through the level, giving null when no entity currently has that
        // id, including -1.
        return level().getEntity(entityData.get(GRAB));
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide || spell == null) return;

        float r = param();
        AABB box = new AABB(getX() - r - 3, getY() - 1.5, getZ() - r - 3,
                getX() + r + 3, getY() + 3.0, getZ() + r + 3);
        LivingEntity o = owner();

        if (tickCount == 1) sound(FDSRegistry.WATER_OPEN.get(), 1.4f, 0.9f);

        if (tickCount < PULL) {
            if (tickCount % 20 == 5) {
                sound(FDSRegistry.WATER_CHURN.get(), 1.2f, 0.85f + random.nextFloat() * 0.2f);
            }
            // Seize the nearest foe once: it gets dragged harder than the others.
            if (tickCount == OPEN + 4) {
                LivingEntity nearest = null;
                // Starting best at (r + 3) squared limits the seize to foes within r + 3 blocks
                // horizontally, because each distance is measured at the foe's own height.
                double best = (r + 3.0) * (r + 3.0);
                for (LivingEntity v : level().getEntitiesOfClass(LivingEntity.class, box, this::foe)) {
                    double d = v.distanceToSqr(getX(), v.getY(), getZ());
                    if (d < best) { best = d; nearest = v; }
                }
                if (nearest != null) {
                    entityData.set(GRAB, nearest.getId());
                    sound(FDSRegistry.WATER_GRASP.get(), 1.2f, 1.0f);
                }
            }

            Entity grab = grabbed();
            for (LivingEntity v : level().getEntitiesOfClass(LivingEntity.class, box, this::foe)) {
                Vec3 d = new Vec3(getX() - v.getX(), 0, getZ() - v.getZ());
                double dist = d.length();
                // Foes beyond r + 2.5 are skipped, and so are foes almost exactly at the centre,
                // where dividing by dist would blow up.
                if (dist > r + 2.5 || dist < 0.05) continue;
                Vec3 in = d.scale(1.0 / dist);
                Vec3 round = new Vec3(-in.z, 0, in.x);

                // Weaker while opening and close to the centre, stronger for the seized prey.
                double pull = (tickCount < OPEN ? 0.030 : 0.075)
                        * (v == grab ? 1.8 : 1.0)
                        * Mth.clamp(dist / 1.5, 0.25, 1.0);

                Vec3 m = v.getDeltaMovement();
                // Damping horizontal motion by 0.6 each tick stops the added pull from building
                // into runaway speed. Vertical motion is left alone.
                m = new Vec3(m.x * 0.6, m.y, m.z * 0.6);
                // The fixed 0.045 push along round, perpendicular to in, gives the swirl.
                m = m.add(in.scale(pull)).add(round.scale(0.045));
                v.setDeltaMovement(m);
                v.hurtMarked = true;
                if (v instanceof ServerPlayer sp) {
                    sp.connection.send(new ClientboundSetEntityMotionPacket(sp));
                }
                if (v == grab) {
                    v.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 10, 3, false, false, false), o);
                }
            }
        } else if (tickCount == PULL) {
            // The water closes on those near the centre.
            sound(FDSRegistry.WATER_CLOSE.get(), 1.6f, 0.9f);
            // Clearing the id ends the seize once the pull phase stops.
            entityData.set(GRAB, -1);
            for (LivingEntity v : level().getEntitiesOfClass(LivingEntity.class, box, this::foe)) {
                if (v.distanceToSqr(getX(), v.getY(), getZ()) > r * r * 0.8 * 0.8) continue;
                if (Math.abs(v.getY() - getY()) >= 2.0) continue;
                held.add(v);
                strike(v, damage, spell);
                FlashEntity.hit(level(), v.position().add(0, 0.6, 0), new Vec3(0, 1, 0), 1.0f);
            }
            FlashEntity.shatter(level(), position().add(0, 0.3, 0), 1.6f);
        } else if (tickCount < PULL + CLOSE + HOLD) {
            // Held in place: no horizontal movement, no jumping.
            for (LivingEntity v : held) {
                if (!v.isAlive()) continue;
                Vec3 m = v.getDeltaMovement();
                // Only a downward y survives, so jumps are cancelled while falling continues.
                v.setDeltaMovement(0, Math.min(m.y, 0), 0); // kill the jump, keep gravity
                // These short, hidden effects are reapplied every tick, so they lapse within 5
                // ticks of the hold ending.
                v.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 5, 9, false, false, false), o);
                v.addEffect(new MobEffectInstance(FDSRegistry.PINNED, 5, 0, false, false, false), o);
                if (v instanceof Mob mob) mob.getNavigation().stop();
                if (v instanceof ServerPlayer sp) {
                    // Only players are marked here, and each one is sent the zeroed motion packet.
                    v.hurtMarked = true;
                    sp.connection.send(new ClientboundSetEntityMotionPacket(sp));
                }
            }
        }
    }

    @Override
    protected void expire() {
        for (LivingEntity v : held) {
            if (v.isAlive()) FlashEntity.shatter(level(), v.position().add(0, 0.4, 0), 0.8f);
        }
        shatterSound();
        discard();
    }
}
