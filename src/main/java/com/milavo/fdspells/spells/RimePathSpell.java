/*
 * Lays a line of ice spires along the ground in the caster's facing, one per block, with a furrow
 * effect joining each spire to the point before it. The loop walks outward and snaps each step to
 * nearby ground. It stops at the first step whose ground is more than 2.5 blocks above or below
 * the caster. Later spires get larger values in their last two arguments.
 */
package com.milavo.fdspells.spells;

import com.milavo.fdspells.entity.FlashEntity;
import com.milavo.fdspells.entity.IceSpireEntity;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellAnimations;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;
import io.redspace.ironsspellbooks.api.util.Utils;

import java.util.List;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class RimePathSpell extends FrostSpell {

    public RimePathSpell() {
        super("rime_path", SpellRarity.UNCOMMON, 6, 8, CastType.LONG, 25, 4, 4, 1, 8);
    }

    /**
     * Number of steps, eight plus the level: level 2 tries 10 spires.
     */
    public static int length(int level) {
        return 8 + level;
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int level, LivingEntity caster) {
        return List.of(line("damage", power(level, caster)), line("distance", length(level)));
    }

    @Override
    public AnimationHolder getCastStartAnimation() {
        return SpellAnimations.CHARGE_RAISED_HAND;
    }

    @Override
    public AnimationHolder getCastFinishAnimation() {
        return SpellAnimations.TOUCH_GROUND_ANIMATION;
    }

    @Override
    public void onCast(Level world, int level, LivingEntity caster, CastSource source, MagicData data) {
        float power = power(level, caster);
        // Pitch 0 keeps the direction horizontal whatever the caster's look.
        Vec3 dir = Vec3.directionFromRotation(0, caster.getYRot());
        // The first spire stands 1.5 blocks ahead; step k is 1.5 + k blocks out.
        Vec3 from = caster.position().add(dir.scale(1.5));
        int n = length(level);
        // The first furrow starts 0.6 blocks ahead, just in front of the caster.
        Vec3 last = caster.position().add(dir.scale(0.6));
        for (int k = 0; k < n; k++) {
            Vec3 p = from.add(dir.scale(k));
            // Each step is snapped to ground level near p before the height check.
            Vec3 ground = Utils.moveToRelativeGroundLevel(world, p, 2);
            if (Math.abs(ground.y - caster.getY()) > 2.5D) {
                // The ground rises or drops too far from the caster's height: the path ends here.
                break;
            }
            // The furrow runs from the previous point to this one, and its last argument grows by
            // one per step.
            FlashEntity.spawn(world, FlashEntity.FURROW, last, ground.subtract(last), 1.0F, 1 + k);
            // The second-to-last argument is 2 + k and the last runs upward from 0.7: with n of
            // 10, step 9 gets 11 and 0.7 + 0.54 = 1.24.
            IceSpireEntity.raise(world, caster, this, ground.x, ground.y, ground.z, power, level, 2 + k, 0.7F + 0.6F * k / n);
            // The next furrow starts where this one ended, so the segments join.
            last = ground;
        }
        super.onCast(world, level, caster, source, data);
    }
}
