/*
 * Summons a charging spirit bull for the Aurochs Charge spell. onCast builds the entity, places it
 * at the caster, configures it with the caster's power and level, and launches it over
 * distance(level) plus the spawn offset. Only then is it added to the world and FrostSpell's cast
 * handling run. getUniqueInfo shows the same power and distance in the tooltip.
 */
package com.milavo.fdspells.spells;

import com.milavo.fdspells.entity.AurochsSpiritEntity;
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

public class AurochsChargeSpell extends FrostSpell {

    public AurochsChargeSpell() {
        super("aurochs_charge", SpellRarity.UNCOMMON, 5, 18, CastType.LONG, 45, 5, 9, 2, 15);
    }

    /**
     * Travel grows two blocks per level from 14: level 3 gives 14 + 6 = 20.
     */
    public static float distance(int level) {
        return 14F + 2F * level;
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int level, LivingEntity caster) {
        return List.of(line("damage", power(level, caster)), line("distance", distance(level)));
    }

    @Override
    public AnimationHolder getCastStartAnimation() {
        return SpellAnimations.CHARGE_ANIMATION;
    }

    @Override
    public AnimationHolder getCastFinishAnimation() {
        return SpellAnimations.ONE_HANDED_HORIZONTAL_SWING_ANIMATION;
    }

    @Override
    public void onCast(Level world, int level, LivingEntity caster, CastSource source, MagicData data) {
        AurochsSpiritEntity bull = new AurochsSpiritEntity(FDSRegistry.AUROCHS_SPIRIT.get(), world);
        float yaw = caster.getYRot();
        double r = Math.toRadians(yaw);
        // Under Minecraft's yaw convention facing is (-sin, cos), so adding (+sin, -cos) times 1.6
        // puts the bull 1.6 blocks behind the caster, at pitch 0.
        bull.moveTo(caster.getX() + Math.sin(r) * 1.6, caster.getY(), caster.getZ() - Math.cos(r) * 1.6, yaw, 0);
        // Fixed 200 in the last slot, where Aurora Veil and Last Dance pass their level-based tick
        // counts.
        bull.setup(caster, power(level, caster), level, 200);
        // The extra 1.6 matches the spawn offset, so the reach measured from the caster stays
        // distance(level).
        bull.launch(this, distance(level) + 1.6F);
        world.addFreshEntity(bull);
        super.onCast(world, level, caster, source, data);
    }
}
