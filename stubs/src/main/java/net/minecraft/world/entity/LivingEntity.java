// Stand-in for Minecraft's LivingEntity, there so this mod runs here without the game: health and
// absorption, effects that count down and carry attribute modifiers, damage through NeoForge's damage event,
// jumping, and plain movement with gravity, the floor and ground friction.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private float health = getMaxHealth();
    private float absorption;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    public float getMaxHealth() {
        return 20.0F;
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0, Math.min(health, getMaxHealth()));
    }

    public float getAbsorptionAmount() {
        return absorption;
    }

    public void setAbsorptionAmount(float amount) {
        absorption = Math.max(0, amount);
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0;
    }

    /** Posts the damage event first; absorption is taken before health; says whether it was hurt. */
    public boolean hurt(DamageSource source, float amount) {
        if (!isAlive()) return false;
        LivingIncomingDamageEvent event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (event.isCanceled() || event.getAmount() <= 0) return false;
        float rest = event.getAmount();
        float absorbed = Math.min(absorption, rest);
        absorption -= absorbed;
        setHealth(health - (rest - absorbed));
        return true;
    }

    public boolean addEffect(MobEffectInstance effect) {
        return addEffect(effect, null);
    }

    /** Keeps the stronger effect, or at the same strength the longer one; says whether it took the new one. */
    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        MobEffectInstance old = effects.get(effect.getEffect());
        if (old != null && (effect.getAmplifier() < old.getAmplifier()
                || effect.getAmplifier() == old.getAmplifier() && effect.getDuration() <= old.getDuration())) {
            return false;
        }
        effects.put(effect.getEffect(), effect);
        return true;
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return effects.get(effect);
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return effects.containsKey(effect);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return effects.values();
    }

    /** The attribute's default, times (1 + amount) for each modifier the active effects carry; never below 0. */
    public double getAttributeValue(Holder<Attribute> attribute) {
        double[] value = {attribute.value().getDefaultValue()};
        for (MobEffectInstance e : effects.values()) {
            e.getEffect().value().createModifiers(e.getAmplifier(), (a, m) -> {
                if (a == attribute) value[0] *= 1 + m.amount();
            });
        }
        return Math.max(0, value[0]);
    }

    /** Leaps with the jump strength plus 0.1 a level of Jump Boost; no leap when that comes to nothing. */
    public void jumpFromGround() {
        MobEffectInstance boost = getEffect(MobEffects.JUMP);
        float power = (float) getAttributeValue(Attributes.JUMP_STRENGTH)
                + (boost == null ? 0 : 0.1F * (boost.getAmplifier() + 1));
        if (power > 1.0E-5F) setDeltaMovement(getDeltaMovement().x, power, getDeltaMovement().z);
    }

    /** Whether nothing solid stands between this one's eyes and the other's. */
    public boolean hasLineOfSight(Entity other) {
        return level().clip(new ClipContext(getEyePosition(), other.getEyePosition(), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    @Override
    public void tick() {
        super.tick();
        for (Iterator<MobEffectInstance> it = effects.values().iterator(); it.hasNext(); ) {
            if (!it.next().tick()) it.remove();
        }
        if (isAlive()) travel();
    }

    private void travel() {
        Vec3 m = getDeltaMovement();
        double x = getX() + m.x, y = getY() + m.y, z = getZ() + m.z;
        if (solid(x, getY() + 0.01, z)) {
            // A wall: the horizontal move is lost.
            x = getX();
            z = getZ();
            m = new Vec3(0, m.y, 0);
        }
        if (m.y <= 0 && solid(x, y, z)) {
            // Landed on the block under the feet.
            y = Math.floor(y) + 1;
            m = new Vec3(m.x, 0, m.z);
        }
        setPos(x, y, z);
        boolean onGround = solid(x, y - 0.001, z);
        double vy = onGround && m.y <= 0 ? 0 : (m.y - 0.08) * 0.98;
        double friction = onGround ? 0.546 : 0.91;
        setDeltaMovement(m.x * friction, vy, m.z * friction);
    }

    private boolean solid(double x, double y, double z) {
        BlockPos pos = BlockPos.containing(x, y, z);
        return !level().getBlockState(pos).getCollisionShape(level(), pos).isEmpty();
    }
}
