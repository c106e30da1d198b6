/*
 * Opens a pool of black water at the ground point groundTarget picks with a range argument of 20,
 * for the Black Water spell. Only its radius scales with level, and setup receives 0 in the slot
 * where Aurora Veil passes its tick count. The entity is set up and armed before addFreshEntity,
 * and FrostSpell's onCast runs last.
 */
package com.milavo.fdspells.spells;

import com.milavo.fdspells.entity.BlackWaterEntity;
import com.milavo.fdspells.registry.FDSRegistry;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellAnimations;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;

import java.util.List;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class BlackWaterSpell extends FrostSpell {

    public BlackWaterSpell() {
        super("black_water", SpellRarity.RARE, 5, 24, CastType.LONG, 55, 6, 7, 1, 20);
    }

    /**
     * Grows half a block per level from 3.5: level 3 gives 3.5 + 1.5 = 5.
     */
    public static float radius(int level) {
        return 3.5F + 0.5F * level;
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int level, LivingEntity caster) {
        // The listed duration is the fixed hold, whatever the level. Aurora Veil passes its
        // level-based tick count here instead.
        return List.of(line("damage", power(level, caster)), line("radius", radius(level)), seconds(BlackWaterEntity.HOLD));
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
        Vec3 at = groundTarget(world, caster, 20);
        BlackWaterEntity water = new BlackWaterEntity(FDSRegistry.BLACK_WATER.get(), world);
        // Aligned to the caster's yaw, pitch 0.
        water.moveTo(at.x, at.y, at.z, caster.getYRot(), 0);
        // Power and level as for the other spells, with 0 in the last slot.
        water.setup(caster, power(level, caster), level, 0);
        // arm receives this spell and the same radius the tooltip shows.
        water.arm(this, radius(level));
        world.addFreshEntity(water);
        super.onCast(world, level, caster, source, data);
    }
}
