// Stand-in for Iron's Spells' AbstractSpell, there so this mod runs here without the game.
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;
import io.redspace.ironsspellbooks.damage.SpellDamageSource;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class AbstractSpell {
    protected int baseSpellPower;
    protected int spellPowerPerLevel;
    protected int castTime;
    protected int baseManaCost;
    protected int manaCostPerLevel;

    public abstract ResourceLocation getSpellResource();

    public abstract DefaultConfig getDefaultConfig();

    public abstract CastType getCastType();

    public int getMaxLevel() {
        return getDefaultConfig().maxLevel;
    }

    public int getCastTime(int spellLevel) {
        return castTime;
    }

    /** The base power, and the power per level for each level past the first. */
    public float getSpellPower(int spellLevel, @Nullable Entity sourceEntity) {
        // sourceEntity is ignored here, so power never grows with the caster's attributes. Iron's
        // Spells instead multiplies this sum by a living caster's spell power and school power and
        // by a configured power multiplier.
        return baseSpellPower + spellPowerPerLevel * (spellLevel - 1);
    }

    public SpellDamageSource getDamageSource(@Nullable Entity projectile, @Nullable Entity attacker) {
        return SpellDamageSource.source(projectile, attacker, this);
    }

    public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity entity, MagicData playerMagicData) {
        return true;
    }

    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
    }

    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return List.of();
    }

    public AnimationHolder getCastStartAnimation() {
        return AnimationHolder.none();
    }

    public AnimationHolder getCastFinishAnimation() {
        return AnimationHolder.none();
    }
}
