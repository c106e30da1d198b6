/*
 * Centres a dance floor of fixed radius 8 on the caster for the Last Dance spell. Only the
 * duration scales with level, and the entity gets the duration and radius exactly as the tooltip
 * lists them. The entity is set up and armed before it is added, and FrostSpell's onCast runs
 * last.
 */
package com.milavo.fdspells.spells;

import com.milavo.fdspells.entity.LastDanceEntity;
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

public class LastDanceSpell extends FrostSpell {

    /**
     * Shared by the tooltip and arm, so the two always match.
     */
    public static final float RADIUS = 8;

    public LastDanceSpell() {
        super("last_dance", SpellRarity.EPIC, 5, 40, CastType.LONG, 80, 8, 5, 1, 20);
    }

    /**
     * 100 ticks plus 10 per level: level 2 gives 120 ticks, six seconds.
     */
    public static int ticks(int level) {
        return 100 + 10 * level;
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int level, LivingEntity caster) {
        return List.of(line("damage", power(level, caster)), line("radius", RADIUS), seconds(ticks(level)));
    }

    @Override
    public AnimationHolder getCastStartAnimation() {
        return SpellAnimations.CHARGE_WAVY_ANIMATION;
    }

    @Override
    public AnimationHolder getCastFinishAnimation() {
        return SpellAnimations.SELF_CAST_TWO_HANDS;
    }

    @Override
    public void onCast(Level world, int level, LivingEntity caster, CastSource source, MagicData data) {
        LastDanceEntity floor = new LastDanceEntity(FDSRegistry.LAST_DANCE.get(), world);
        // Placed at the caster's feet with no yaw given.
        floor.moveTo(caster.getX(), caster.getY(), caster.getZ());
        // The level-based tick count goes in the last slot, where Long Night and Black Water pass
        // 0.
        floor.setup(caster, power(level, caster), level, ticks(level));
        floor.arm(this, RADIUS);
        world.addFreshEntity(floor);
        super.onCast(world, level, caster, source, data);
    }
}
