package com.milavo.fdspells.entity;

import com.milavo.fdspells.registry.FDSRegistry;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.damage.DamageSources;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A spell's effect entity: owned by its caster, carrying the spell's damage, living a set number of ticks. The
 * param, the lifetime and the owner are synced, because the client's passes read them.
 */
public abstract class FxEntity extends Entity implements Fx {

    private static final EntityDataAccessor<Float> PARAM =
            SynchedEntityData.defineId(FxEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> LIFE =
            SynchedEntityData.defineId(FxEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> OWNER =
            SynchedEntityData.defineId(FxEntity.class, EntityDataSerializers.INT);

    protected float damage;
    /** The tick the effect expires on; 0 for none. */
    protected int life;

    protected FxEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(PARAM, 0f);
        builder.define(LIFE, 0);
        builder.define(OWNER, -1);
    }

    public void setup(LivingEntity caster, float power, int level, int ticks) {
        entityData.set(OWNER, caster.getId());
        damage = power;
        if (ticks > 0) lasting(ticks);
    }

    public void setParam(float param) {
        entityData.set(PARAM, param);
    }

    public float param() {
        return entityData.get(PARAM);
    }

    public void lasting(int ticks) {
        life = ticks;
        entityData.set(LIFE, ticks);
    }

    public int lifeTicks() {
        return entityData.get(LIFE);
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide && life > 0 && tickCount >= life) expire();
    }

    protected void expire() {
        discard();
    }

    /** The caster; null when there is none or it is gone. */
    @Nullable
    public LivingEntity owner() {
        return level().getEntity(entityData.get(OWNER)) instanceof LivingEntity caster ? caster : null;
    }

    public boolean ownedBy(Entity e) {
        return e.getId() == entityData.get(OWNER);
    }

    /** The owner as the client sees it, from the synced id. */
    @Nullable
    public Entity casterSeen() {
        return level().getEntity(entityData.get(OWNER));
    }

    public boolean foe(LivingEntity e) {
        return isFoe(owner(), e);
    }

    /** A living target that is neither the caster nor allied to it either way. */
    public static boolean isFoe(@Nullable LivingEntity caster, LivingEntity e) {
        return e.isAlive() && e != caster && (caster == null || !e.isAlliedTo(caster) && !caster.isAlliedTo(e));
    }

    /** Damage from this effect, with the caster as its cause; whether it landed. */
    protected boolean strike(LivingEntity target, float amount, AbstractSpell spell) {
        return DamageSources.applyDamage(target, amount, spell.getDamageSource(this, owner()));
    }

    /** Played at the entity for everyone nearby. */
    protected void sound(SoundEvent sound, float volume, float pitch) {
        level().playSound(null, getX(), getY(), getZ(), sound, SoundSource.PLAYERS, volume, pitch);
    }

    protected void shatterSound() {
        sound(FDSRegistry.ICE_SHATTER.get(), 1.0f, 1.0f);
    }

    /** The draw shift that moves this entity's drawing onto the target, raised by up, both interpolated. */
    protected Vec3 shiftOnto(Entity target, double up, float pt) {
        return new Vec3(Mth.lerp(pt, target.xo, target.getX()) - Mth.lerp(pt, xo, getX()),
                Mth.lerp(pt, target.yo, target.getY()) + up - Mth.lerp(pt, yo, getY()),
                Mth.lerp(pt, target.zo, target.getZ()) - Mth.lerp(pt, zo, getZ()));
    }

    // Effects are not saved: they end with the level.
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
