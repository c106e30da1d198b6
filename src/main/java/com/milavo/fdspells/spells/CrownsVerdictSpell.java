/*
 * Picks up to crowns(level) visible foes in front of the caster and drops a crown on each, beneath
 * one shared storm. judged does the selection and runs twice. The first run, with a count of 1,
 * lets checkPreCastConditions refuse a cast with no target. The second, in onCast with the full
 * count, makes the final pick from who is present at release. onCast centres the storm over the
 * chosen foes, sizes it to cover them and staggers the crowns' strikes.
 */
package com.milavo.fdspells.spells;

import com.milavo.fdspells.entity.FxEntity;
import com.milavo.fdspells.entity.VerdictCrownEntity;
import com.milavo.fdspells.entity.VerdictStormEntity;
import com.milavo.fdspells.registry.FDSRegistry;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellAnimations;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;

import java.util.Comparator;
import java.util.List;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class CrownsVerdictSpell extends FrostSpell {

    /** How far from the caster targets are picked. */
    public static final double RANGE = 24;

    public CrownsVerdictSpell() {
        super("crowns_verdict", SpellRarity.LEGENDARY, 3, 60, CastType.LONG, 120, 15, 14, 3, 30);
    }

    /**
     * One crown per target, two plus the level: level 3 judges at most 5 foes.
     */
    public static int crowns(int level) {
        return 2 + level;
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int level, LivingEntity caster) {
        return List.of(line("damage", power(level, caster)), line("max_victims", crowns(level)), seconds(VerdictCrownEntity.STUN));
    }

    @Override
    public AnimationHolder getCastStartAnimation() {
        return SpellAnimations.CAST_T_POSE;
    }

    @Override
    public AnimationHolder getCastFinishAnimation() {
        return SpellAnimations.OVERHEAD_MELEE_SWING_ANIMATION;
    }

    /** Foes in range that the caster can see and faces, nearest first. */
    static List<LivingEntity> judged(Level world, LivingEntity caster, int count) {
        // Horizontal facing only. When the caster looks straight up or down the flattened vector
        // is zero, normalize returns zero, and only foes passing the 2-block rule below can
        // qualify.
        Vec3 look = caster.getLookAngle().multiply(1, 0, 1).normalize();
        return world.getEntitiesOfClass(LivingEntity.class, caster.getBoundingBox().inflate(RANGE), e -> {
                    // The box is a cube of half-side RANGE, so the squared-distance check trims it
                    // to a sphere of radius 24.
                    if (!FxEntity.isFoe(caster, e) || e.distanceToSqr(caster) > RANGE * RANGE
                            || !caster.hasLineOfSight(e)) {
                        return false;
                    }
                    Vec3 to = e.position().subtract(caster.position()).multiply(1, 0, 1);
                    // Foes within 2 blocks horizontally always count. Others need a dot product
                    // above 0.3 with the facing, about 72 degrees either side.
                    return to.lengthSqr() < 4 || to.normalize().dot(look) > 0.3D;
                }).stream()
                .sorted(Comparator.comparingDouble(e -> e.distanceToSqr(caster)))
                .limit(count)
                .toList();
    }

    @Override
    public boolean checkPreCastConditions(Level world, int level, LivingEntity caster, MagicData data) {
        // Asks only whether one target exists; a cast with no foe in sight is refused.
        return !judged(world, caster, 1).isEmpty();
    }

    @Override
    public void onCast(Level world, int level, LivingEntity caster, CastSource source, MagicData data) {
        List<LivingEntity> foes = judged(world, caster, crowns(level));
        // If every foe is gone by release nothing is spawned, but FrostSpell's onCast below still
        // runs.
        if (!foes.isEmpty()) {
            Vec3 mid = Vec3.ZERO;
            for (LivingEntity e : foes) {
                mid = mid.add(e.position());
            }
            // Mean of the foes' positions: foes at x 0 and x 10 give a centre at x 5.
            mid = mid.scale(1D / foes.size());
            float spread = 0;
            for (LivingEntity e : foes) {
                // Spread is the farthest foe's distance from the centre. In that example it is 5,
                // so the storm's first argument is max(6, 9) = 9.
                spread = (float) Math.max(spread, e.position().distanceTo(mid));
            }
            // The storm opens first, the first crown strikes after 20 ticks, the rest 6 ticks apart.
            int strike = 20;
            VerdictStormEntity storm = new VerdictStormEntity(FDSRegistry.VERDICT_STORM.get(), world);
            // The storm hangs 16 blocks above the centre and is set up with power 0.
            storm.moveTo(mid.x, mid.y + 16, mid.z);
            storm.setup(caster, 0, level, 0);
            // The second argument is strike + 6 * count + 18: three foes give 20 + 18 + 18 = 56,
            // while the last crown strikes at 32.
            storm.open(Math.max(6F, spread + 4F), strike + 6 * foes.size() + 18);
            world.addFreshEntity(storm);
            for (LivingEntity e : foes) {
                VerdictCrownEntity crown = new VerdictCrownEntity(FDSRegistry.VERDICT_CROWN.get(), world);
                // Each crown starts on top of its foe's head.
                crown.moveTo(e.getX(), e.getY() + e.getBbHeight(), e.getZ());
                crown.setup(caster, power(level, caster), level, 0);
                // Foes come nearest first, so the closest one is struck first.
                crown.judge(this, e, strike);
                world.addFreshEntity(crown);
                // Strike times run 20, 26, 32 and so on.
                strike += 6;
            }
            world.playSound(null, caster.getX(), caster.getY(), caster.getZ(), FDSRegistry.VERDICT_CROWNS.get(),
                    SoundSource.PLAYERS, 1.6F, 1F);
        }
        super.onCast(world, level, caster, source, data);
    }
}
