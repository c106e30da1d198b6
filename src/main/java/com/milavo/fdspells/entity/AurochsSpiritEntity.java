package com.milavo.fdspells.entity;

import com.milavo.fdspells.registry.FDSRegistry;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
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

/** A spectral bull that charges ahead along the ground, goring what it passes. */
public class AurochsSpiritEntity extends FxEntity {

    /**
     * Blocks per tick. With the default 16-block distance, the charge lasts 22 steps, since 16 /
     * 0.75 rounds up to 22.
     */
    public static final double SPEED = 0.75; // blocks/tick
    private AbstractSpell spell;
    private float distance = 16;
    private double travelled;
    private final Set<UUID> struck = new HashSet<>();

    // Client-only trail
    public final ArrayDeque<Vec3> trail = new ArrayDeque<>();
    public static final int TRAIL = 20;

    public AurochsSpiritEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noCulling = true;
    }

    /**
     * The distance is also handed to setParam. The charge itself reads only the field.
     */
    public void launch(AbstractSpell spell, float distance) {
        this.spell = spell;
        this.distance = distance;
        setParam(distance);
    }

    @Override
    public String kind() {
        return "aurochs_spirit";
    }

    public Vec3 dir() {
        // Yaw 0 heads toward +Z and yaw 90 toward -X. The result is horizontal and of unit length.
        double r = Math.toRadians(getYRot());
        return new Vec3(-Math.sin(r), 0, Math.cos(r));
    }

    /** 0..1 fade-in so the bull doesn't pop fully formed. */
    public float presence(float pt) {
        // Ramps over the first 5 ticks. At tickCount 2 with pt 0.5 this gives 0.5.
        return Mth.clamp((tickCount + pt) / 5f, 0f, 1f);
    }

    @Override
    public void tick() {
        super.tick();

        if (level().isClientSide) {
            // Newest position first, capped at TRAIL entries.
            trail.addFirst(position());
            while (trail.size() > TRAIL) trail.removeLast();
            return;
        }
        // Until launch() is called, the server side never moves, strikes or sounds.
        if (spell == null) return;

        if (tickCount == 1) sound(FDSRegistry.AUROCHS_BELLOW.get(), 1.6f, 1.0f);

        Vec3 dir = dir();
        Vec3 next = position().add(dir.scale(SPEED));

        // Follow the ground ourselves: step up one block or drop down onto whatever floor is
        // actually under the path.
        BlockPos feet = BlockPos.containing(next.x, getY() + 0.1, next.z);
        double floorY;
        if (!level().getBlockState(feet).getCollisionShape(level(), feet).isEmpty()) {
            // Blocked at our own level: a step is fine, but a taller wall or a low ceiling ends the charge.
            BlockPos up = feet.above();
            // A step up needs two clear blocks above it for the bull to fit.
            if (!level().getBlockState(up).getCollisionShape(level(), up).isEmpty()
                    || !level().getBlockState(up.above()).getCollisionShape(level(), up.above()).isEmpty()) {
                expire();
                return;
            }
            floorY = up.getY(); // a step up
        } else {
            BlockPos below = feet.below();
            int drop = 0;
            // Count empty blocks below the feet, up to 3. If the block directly under the feet is
            // solid, drop stays 0 and the height is kept. One empty block steps down by one.
            while (drop < 3 && level().getBlockState(below).getCollisionShape(level(), below).isEmpty()) {
                below = below.below();
                drop++;
            }
            if (drop >= 3) {
                // Only dissolve over a drop of three blocks or more.
                expire();
                return;
            }
            floorY = below.getY() + 1.0;
        }
        setPos(next.x, floorY, next.z);
        // Only horizontal progress counts toward the distance. Steps up and down add nothing.
        travelled += SPEED;

        if (tickCount % 5 == 0) {
            sound(FDSRegistry.AUROCHS_GALLOP.get(), 1.1f, 0.9f + random.nextFloat() * 0.15f);
        }

        // Gore anything we sweep past: along = dot with dir, across = dot with side.
        Vec3 side = new Vec3(dir.z, 0, -dir.x);
        // The 3-block half-width covers the along window (2.4 ahead) and the across limit (0.95
        // plus half the width) at any yaw.
        AABB box = new AABB(getX() - 3.0, getY() - 0.5, getZ() - 3.0,
                getX() + 3.0, getY() + 2.6, getZ() + 3.0);
        for (LivingEntity v : level().getEntitiesOfClass(LivingEntity.class, box, this::foe)) {
            Vec3 d = v.position().subtract(position());
            double along = d.dot(dir);
            double across = d.dot(side);
            // The window is 3.8 blocks long, well over SPEED, so nothing is skipped between ticks.
            if (along < -1.4 || along > 2.4) continue;           // behind us / well ahead
            if (Math.abs(across) > 0.95 + v.getBbWidth() * 0.5) continue;
            // The UUID is recorded before strike(), so a foe gets one try per charge even if the
            // strike fails.
            if (!struck.add(v.getUUID())) continue;
            if (strike(v, damage, spell)) {
                FlashEntity.hit(level(), v.position().add(0, v.getBbHeight() * 0.5, 0),
                        dir.reverse(), 1.1f);
                // Gored: hurled to whichever side we passed them on.
                Vec3 push = dir.scale(0.55).add(side.scale(across >= 0 ? 0.45 : -0.45)).add(0, 0.95, 0);
                v.setDeltaMovement(v.getDeltaMovement().add(push));
                v.hurtMarked = true;
                // Players need the new motion sent to them explicitly.
                if (v instanceof ServerPlayer sp) {
                    sp.connection.send(new ClientboundSetEntityMotionPacket(sp));
                }
                v.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 1), owner());
                sound(FDSRegistry.AUROCHS_HIT.get(), 1.3f, 0.9f + random.nextFloat() * 0.2f);
            }
        }

        // Checked after the gore pass, so the final step still hits.
        if (travelled >= distance) expire();
    }

    @Override
    protected void expire() {
        // Dissolves just ahead of where it ends.
        Vec3 end = position().add(dir().scale(0.6)).add(0, 1.2, 0);
        FlashEntity.shatter(level(), end, 1.7f);
        sound(FDSRegistry.ICE_SHATTER.get(), 1.4f, 0.7f);
        discard();
    }
}
