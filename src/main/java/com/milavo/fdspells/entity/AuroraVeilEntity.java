package com.milavo.fdspells.entity;

import com.milavo.fdspells.registry.FDSRegistry;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A falling curtain of light. Hostile projectiles passing through it are quenched; foes that cross
 * it or stand in it are struck, slowed and made to glow.
 */
public class AuroraVeilEntity extends FxEntity {

    public static final float HEIGHT = 9f;
    public static final int FALL = 16;
    public static final int FADE = 24;

    private AbstractSpell spell;
    /** Which side of the wall every living thing stood on last tick — for detecting the crossing. */
    private final Map<UUID, Integer> side = new HashMap<>();
    private final Map<UUID, Integer> lastHit = new HashMap<>();

    public AuroraVeilEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noCulling = true;
    }

    public void arm(AbstractSpell spell, float halfWidth) {
        this.spell = spell;
        setParam(halfWidth);
    }

    @Override
    public String kind() {
        return "aurora_veil";
    }

    /** Along the wall, built from the yaw. */
    public Vec3 along() {
        double r = Math.toRadians(getYRot());
        // Yaw 0 runs along +X. This is perpendicular to facing(), which at yaw 0 points to +Z.
        return new Vec3(Math.cos(r), 0, Math.sin(r));
    }

    /** Through the wall: the direction you step in to be "inside" it. */
    public Vec3 facing() {
        double r = Math.toRadians(getYRot());
        return new Vec3(-Math.sin(r), 0, Math.cos(r));
    }

    public float presence(float pt) {
        float t = tickCount + pt;
        // Fades in over 6 ticks and out over the last FADE ticks. With lifeTicks 100, t = 88 gives
        // 12/24 = 0.5.
        return Mth.clamp(t / 6f, 0f, 1f) * Mth.clamp((lifeTicks() - t) / FADE, 0f, 1f);
    }

    /** How much of the wall has descended, eased. */
    public float fall(float pt) {
        float f = Mth.clamp((tickCount + pt) / FALL, 0f, 1f);
        // Eases out. Halfway through the fall, f = 0.5 gives 0.75.
        return 1f - (1f - f) * (1f - f);
    }

    @Override
    public void tick() {
        super.tick();
        // Effects start at tick 14, two ticks before the wall has fully descended.
        if (level().isClientSide || spell == null || tickCount < FALL - 2) return;

        float hw = param();
        Vec3 al = along();
        Vec3 fw = facing();
        // Padding by half-width plus 2 on both X and Z keeps the whole rotated slab inside the box
        // at any yaw.
        AABB box = new AABB(getX() - hw - 2, getY() - 1, getZ() - hw - 2,
                getX() + hw + 2, getY() + HEIGHT, getZ() + hw + 2);
        LivingEntity o = owner();

        for (Projectile pr : level().getEntitiesOfClass(Projectile.class, box)) {
            Entity by = pr.getOwner();
            // Projectiles with no owner are always quenched. Those of the owner or an ally pass
            // through.
            if (by != null && (ownedBy(by) || (o != null && (by.isAlliedTo(o) || o.isAlliedTo(by))))) continue;

            Vec3 d = pr.position().subtract(position());
            // The slab is hw along the wall, 0.9 either side of it, and from 0.5 below up to
            // HEIGHT.
            if (Math.abs(d.dot(al)) > hw || Math.abs(d.dot(fw)) > 0.9 || d.y < -0.5 || d.y > HEIGHT) continue;

            // Quenched: it hits the curtain and the wall eats it.
            Vec3 m = pr.getDeltaMovement();
            // For a nearly still projectile, the flash faces fw instead of normalizing a near-zero
            // vector.
            FlashEntity.hit(level(), pr.position(), m.lengthSqr() > 1.0e-4 ? m.normalize().reverse() : fw, 0.8f);
            sound(FDSRegistry.AURORA_QUENCH.get(), 0.9f, 0.9f + random.nextFloat() * 0.3f);
            pr.discard();
        }

        for (LivingEntity v : level().getEntitiesOfClass(LivingEntity.class, box, this::foe)) {
            Vec3 d = v.position().subtract(position());
            if (Math.abs(d.dot(al)) > hw + v.getBbWidth() * 0.5 || d.y > HEIGHT) continue;
            double z = d.dot(fw);
            // Exactly on the plane counts as the front side.
            int s = z >= 0 ? 1 : -1;
            // On the first sighting `was` is null, so no crossing is counted that tick.
            Integer was = side.put(v.getUUID(), s);

            // Struck for standing in the wall or crossing it, at most once every 20 ticks.
            boolean inside = Math.abs(z) < 0.4 + v.getBbWidth() * 0.5;
            // The default of -100 lets the first hit through. After that, a foe can be hit again
            // only once 20 ticks have passed.
            if ((inside || (was != null && was != s)) && tickCount - lastHit.getOrDefault(v.getUUID(), -100) >= 20) {
                lastHit.put(v.getUUID(), tickCount);
                if (strike(v, damage, spell)) {
                    FlashEntity.hit(level(), v.position().add(0, v.getBbHeight() * 0.5, 0), fw.scale(-s), 0.9f);
                    sound(FDSRegistry.AURORA_QUENCH.get(), 1.0f, 0.7f);
                }
                // The cold of it slows and *shows* you, so the next hit lands.
                v.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 2), o);
                v.addEffect(new MobEffectInstance(MobEffects.GLOWING, 120, 0), o);
            }
        }
    }
}
