/*
 * A crown that rides above one target, known to both sides through its synced id, and strikes that
 * target once at tick strikeAt. If the target is gone or dead before then, the crown shatters and
 * is removed. At the strike it applies damage plus heavy Slowness, Weakness and PINNED for STUN
 * ticks, with flashes and sounds. It then stays in place for BOLT more ticks until its lifetime
 * ends.
 */
package com.milavo.fdspells.entity;

import com.milavo.fdspells.registry.FDSRegistry;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import javax.annotation.Nullable;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class VerdictCrownEntity extends FxEntity {

    /**
     * Synced id of the judged entity, where -1 means judge has not been called.
     */
    private static final EntityDataAccessor<Integer> TARGET =
        SynchedEntityData.defineId(VerdictCrownEntity.class, EntityDataSerializers.INT);

    /**
     * BOLT is the number of ticks kept after the strike, and STUN is the duration of each effect.
     */
    public static final int BOLT = 12;
    public static final int STUN = 30;

    private AbstractSpell spell;

    public VerdictCrownEntity(EntityType<?> type, Level world) {
        super(type, world);
        this.noCulling = true;
    }

    public void judge(AbstractSpell spell, LivingEntity target, int strikeAt) {
        this.spell = spell;
        entityData.set(TARGET, target.getId());
        // strikeAt is stored in the float param, so strikeAt 40 gives a lifetime of 52.
        setParam(strikeAt);
        lasting(strikeAt + BOLT);
        follow(target);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder data) {
        super.defineSynchedData(data);
        data.define(TARGET, -1);
    }

    @Override
    public String kind() {
        return "verdict_crown";
    }

    public int strikeAt() {
        return (int) param();
    }

    @Nullable
    public Entity target() {
        return level().getEntity(entityData.get(TARGET));
    }

    @Override
    public Vec3 drawShift(float pt) {
        Entity t = target();
        // Stops following once the strike tick has passed, so the crown is drawn where it last
        // was.
        return t == null || tickCount > strikeAt() ? Vec3.ZERO : shiftOnto(t, t.getBbHeight() + 0.2, pt);
    }

    private void follow(Entity t) {
        setPos(t.getX(), t.getY() + t.getBbHeight() + 0.2, t.getZ());
    }

    @Override
    public void tick() {
        Entity t = target();
        // Runs on both sides before super.tick(), and stops after strikeAt so the bolt stays in
        // place.
        if (t != null && tickCount <= strikeAt()) follow(t);
        super.tick();
        if (level().isClientSide) return;

        // Runs only before the strike tick. At strikeAt itself, a missing target simply means no
        // strike.
        if (tickCount < strikeAt() && (!(t instanceof LivingEntity alive) || !alive.isAlive())) {
            FlashEntity.shatter(level(), position(), 0.7f);
            discard();
            return;
        }

        // Fires once, on the exact strike tick.
        if (tickCount == strikeAt() && t instanceof LivingEntity victim && spell != null) {
            LivingEntity caster = owner();
            strike(victim, damage, spell);
            // The effects are applied whatever strike returns.
            victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, STUN, 6, false, false, true), caster);
            victim.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, STUN, 2, false, false, true), caster);
            victim.addEffect(new MobEffectInstance(FDSRegistry.PINNED, STUN, 0, false, false, false), caster);
            if (victim instanceof Mob mob) mob.getNavigation().stop();

            Vec3 feet = victim.position();
            FlashEntity.impact(level(), feet.add(0, 0.05, 0), 1.3f);
            FlashEntity.hit(level(), position(), new Vec3(0, 1, 0), 1.4f);
            // Played with no excluded player, so every nearby player hears it.
            level().playSound(null, getX(), getY(), getZ(), FDSRegistry.VERDICT_THUNDER.get(),
                SoundSource.PLAYERS, 2.0f, 0.9f + random.nextFloat() * 0.2f);
            sound(FDSRegistry.ICE_SHATTER.get(), 1.0f, 1.2f);
        }
    }
}
