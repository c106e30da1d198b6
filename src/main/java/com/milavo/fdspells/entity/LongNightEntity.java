/*
 * A dark zone that lasts NIGHT + DAWN ticks after arm, with its effects running only on the
 * server. During the night phase, foes inside the sphere are blinded and slowed, players also get
 * Darkness, mobs drop targets that are not foes, and small damage ticks in. At tick NIGHT a single
 * full-damage burst hits everything inside, and four ticks later a shatter sound plays. dark gives
 * the matching 0 to 1 fade.
 */
package com.milavo.fdspells.entity;

import com.milavo.fdspells.registry.FDSRegistry;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class LongNightEntity extends FxEntity {

    /**
     * CLOSE is the fade-in length, NIGHT is the tick of the burst, and DAWN is the number of ticks
     * left after it.
     */
    public static final int CLOSE = 16;
    public static final int NIGHT = 160;
    public static final int DAWN = 40;

    private AbstractSpell spell;

    public LongNightEntity(EntityType<?> type, Level world) {
        super(type, world);
        this.noCulling = true;
    }

    /**
     * Must be called before the entity acts, because tick returns while spell is null. It also
     * sets the lifetime to 200 ticks.
     */
    public void arm(AbstractSpell spell, float radius) {
        this.spell = spell;
        setParam(radius);
        lasting(NIGHT + DAWN);
    }

    @Override
    public String kind() {
        return "long_night";
    }

    /**
     * Rises over 16 ticks, holds at 1, then falls over 10 ticks after NIGHT. For example, tick 165
     * gives 0.5.
     */
    public float dark(float pt) {
        float tick = this.tickCount + pt;
        return Mth.clamp(tick / CLOSE, 0, 1)
            * (tick < NIGHT ? 1 : Mth.clamp(1 - (tick - NIGHT) / 10f, 0, 1));
    }

    /**
     * A full 3D sphere test against the target's feet position.
     */
    private boolean under(LivingEntity target, float radius) {
        return target.distanceToSqr(getX(), getY(), getZ()) < radius * radius;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide || spell == null) return;
        float r = param();
        // The box reaches 2 below the centre and r above, and under() then trims it to the sphere.
        AABB box = new AABB(getX() - r, getY() - 2, getZ() - r, getX() + r, getY() + r, getZ() + r);
        LivingEntity caster = owner();

        if (tickCount == 1) sound(FDSRegistry.NIGHT_FALL.get(), 1.8f, 1.0f);

        // Active from tick 9 to 159, since CLOSE / 2 is 8.
        if (tickCount < NIGHT && tickCount > CLOSE / 2) {
            for (LivingEntity victim : level().getEntitiesOfClass(LivingEntity.class, box, this::foe)) {
                if (!under(victim, r)) continue;
                // The 30-tick effects are renewed every 10 ticks, so they stay on without gaps.
                if (tickCount % 10 == 0) {
                    victim.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 30, 0, false, false, true), caster);
                    victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 0, false, false, true), caster);
                    if (victim instanceof Player) victim.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 50, 0, false, false, true), caster);
                }
                if (victim instanceof Mob mob) {
                    // Clears a mob's current target when foe() does not accept it, and stops its
                    // path.
                    if (mob.getTarget() != null && !foe(mob.getTarget())) {
                        mob.setTarget(null);
                        mob.getNavigation().stop();
                    }
                }
                // Deals 15% damage every 20 ticks, which is 7 hits across ticks 20 to 140. For
                // example, a damage of 10 gives 1.5 per hit.
                if (tickCount % 20 == 0) strike(victim, damage * 0.15f, spell);
            }
        } else if (tickCount == NIGHT) {
            sound(FDSRegistry.NIGHT_DAWN.get(), 2.0f, 1.0f);
            for (LivingEntity victim : level().getEntitiesOfClass(LivingEntity.class, box, this::foe)) {
                if (!under(victim, r)) continue;
                // The flash shows only where strike succeeds.
                if (strike(victim, damage, spell)) {
                    FlashEntity.hit(level(), victim.position().add(0, victim.getBbHeight() * 0.6, 0), new Vec3(0, 1, 0), 1.0f);
                }
            }
        } else if (tickCount == NIGHT + 4) {
            sound(FDSRegistry.ICE_SHATTER.get(), 1.8f, 0.6f);
        }
    }
}
