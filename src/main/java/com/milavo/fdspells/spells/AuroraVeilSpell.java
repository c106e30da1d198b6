/*
 * Raises an aurora veil at the ground point that groundTarget picks with a range argument of 12,
 * for the Aurora Veil spell. Its width and lifetime both grow with level. onCast feeds the entity
 * the same figures that getUniqueInfo shows in the tooltip, adds it, plays a hum and then defers
 * to FrostSpell's cast handling.
 */
package com.milavo.fdspells.spells;

import com.milavo.fdspells.entity.AuroraVeilEntity;
import com.milavo.fdspells.registry.FDSRegistry;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellAnimations;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;

import java.util.List;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class AuroraVeilSpell extends FrostSpell {

    public AuroraVeilSpell() {
        super("aurora_veil", SpellRarity.RARE, 5, 30, CastType.LONG, 60, 6, 6, 1, 20);
    }

    /**
     * Five blocks plus one per level: level 5 gives 10. The tooltip lists this value under the
     * radius label.
     */
    public static float halfWidth(int level) {
        return 5F + level;
    }

    /**
     * Lifetime in ticks, 140 plus 20 per level: level 1 gives 160 ticks, eight seconds at 20 ticks
     * per second.
     */
    public static int ticks(int level) {
        return 140 + 20 * level;
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int level, LivingEntity caster) {
        return List.of(line("damage", power(level, caster)), line("radius", halfWidth(level)),
                seconds(ticks(level)));
    }

    @Override
    public AnimationHolder getCastStartAnimation() {
        return SpellAnimations.CHARGE_RAISED_HAND;
    }

    @Override
    public AnimationHolder getCastFinishAnimation() {
        return SpellAnimations.ONE_HANDED_VERTICAL_UPSWING_ANIMATION;
    }

    @Override
    public void onCast(Level world, int level, LivingEntity caster, CastSource source, MagicData data) {
        Vec3 at = groundTarget(world, caster, 12);
        AuroraVeilEntity veil = new AuroraVeilEntity(FDSRegistry.AURORA_VEIL.get(), world);
        // The veil takes the caster's yaw, with pitch 0.
        veil.moveTo(at.x, at.y, at.z, caster.getYRot(), 0);
        veil.setup(caster, power(level, caster), level, ticks(level));
        veil.arm(this, halfWidth(level));
        world.addFreshEntity(veil);
        // A null player sends the sound to every nearby player, the caster included. It plays 4
        // blocks above the point at volume 2, which widens how far it carries.
        world.playSound(null, at.x, at.y + 4, at.z, FDSRegistry.AURORA_HUM.get(), SoundSource.PLAYERS, 2F, 1F);
        super.onCast(world, level, caster, source, data);
    }
}
