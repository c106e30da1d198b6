/*
 * Centres a night zone of fixed radius 10 on the caster for the Long Night spell. Neither the
 * radius nor the listed length changes with level; level only goes to setup along with the
 * caster's power. The entity is configured, then added, then FrostSpell's onCast runs.
 */
package com.milavo.fdspells.spells;

import com.milavo.fdspells.entity.LongNightEntity;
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

public class LongNightSpell extends FrostSpell {

    /**
     * Used for both the tooltip's radius line and arm, so they always match.
     */
    public static final float RADIUS = 10;

    public LongNightSpell() {
        super("long_night", SpellRarity.EPIC, 3, 50, CastType.LONG, 100, 10, 10, 2, 30);
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int level, LivingEntity caster) {
        // The listed night is fixed for every level, and setup below is given 0.
        return List.of(line("damage", power(level, caster)), line("radius", RADIUS), seconds(LongNightEntity.NIGHT));
    }

    @Override
    public AnimationHolder getCastStartAnimation() {
        return SpellAnimations.CAST_KNEELING_PRAYER;
    }

    @Override
    public AnimationHolder getCastFinishAnimation() {
        return SpellAnimations.SELF_CAST_ANIMATION;
    }

    @Override
    public void onCast(Level world, int level, LivingEntity caster, CastSource source, MagicData data) {
        LongNightEntity night = new LongNightEntity(FDSRegistry.LONG_NIGHT.get(), world);
        // Centred on the caster's feet; unlike Aurora Veil and Black Water it takes no ground
        // target.
        night.moveTo(caster.getX(), caster.getY(), caster.getZ());
        night.setup(caster, power(level, caster), level, 0);
        // arm takes this spell and the fixed radius.
        night.arm(this, RADIUS);
        world.addFreshEntity(night);
        super.onCast(world, level, caster, source, data);
    }
}
