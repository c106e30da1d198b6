package com.milavo.fdspells.entity;

import com.milavo.fdspells.registry.FDSRegistry;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A spire of ice that waits its delay, then rises and strikes once every foe standing on it, stands a while and
 * shatters.
 */
public class IceSpireEntity extends FxEntity {

    /** Ticks the spire takes to reach its full height. */
    public static final int RISE = 4;
    /** Ticks it stands once risen. */
    public static final int STAND = 30;

    private static final EntityDataAccessor<Integer> DELAY =
            SynchedEntityData.defineId(IceSpireEntity.class, EntityDataSerializers.INT);

    private AbstractSpell spell;

    public IceSpireEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noCulling = true;
    }

    /** Server only, as FlashEntity.spawn: a call on the client does nothing. */
    public static void raise(Level level, LivingEntity caster, AbstractSpell spell, double x, double y, double z,
                             float power, int spellLevel, int delay, float scale) {
        if (level.isClientSide) return;
        IceSpireEntity spire = new IceSpireEntity(FDSRegistry.ICE_SPIRE.get(), level);
        spire.moveTo(x, y, z, 0, 0);
        spire.spell = spell;
        spire.entityData.set(DELAY, delay);
        spire.setParam(scale);
        spire.setup(caster, power, spellLevel, delay + STAND);
        level.addFreshEntity(spire);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DELAY, 0);
    }

    @Override
    public String kind() {
        return "ice_spire";
    }

    public int delay() {
        return entityData.get(DELAY);
    }

    /** 0 before the delay, then easing up to the scale over RISE ticks. */
    @Override
    public float size(float pt) {
        float f = Mth.clamp((tickCount + pt - delay()) / RISE, 0f, 1f);
        return param() * (1f - (1f - f) * (1f - f));
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide || spell == null || tickCount != delay()) return;

        // Risen: every foe standing on it is struck once and thrown up a little.
        float scale = param();
        AABB box = new AABB(getX() - scale - 1, getY() - 0.5, getZ() - scale - 1,
                getX() + scale + 1, getY() + 2 * scale, getZ() + scale + 1);
        for (LivingEntity v : level().getEntitiesOfClass(LivingEntity.class, box, this::foe)) {
            double across = new Vec3(v.getX() - getX(), 0, v.getZ() - getZ()).horizontalDistance();
            if (across > scale + v.getBbWidth() * 0.5 || v.getY() < getY() - 0.5 || v.getY() > getY() + 2 * scale) {
                continue;
            }
            if (strike(v, damage, spell)) {
                v.setDeltaMovement(v.getDeltaMovement().add(0, 0.45, 0));
                v.hurtMarked = true;
                if (v instanceof ServerPlayer sp) sp.connection.send(new ClientboundSetEntityMotionPacket(sp));
            }
        }
    }

    @Override
    protected void expire() {
        FlashEntity.shatter(level(), position().add(0, param() * 0.7, 0), param());
        shatterSound();
        discard();
    }
}
