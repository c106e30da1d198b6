package com.milavo.fdspells.spells;

import com.milavo.fdspells.FDSpells;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.Utils;

import java.math.BigDecimal;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** An ice-school spell of this mod: its config, its tooltip lines and where it lands. */
public abstract class FrostSpell extends AbstractSpell {

    private static final String UI = "ui." + FDSpells.MODID + ".";

    private final ResourceLocation resource;
    private final DefaultConfig config;
    private final CastType castType;

    protected FrostSpell(String id, SpellRarity minRarity, int maxLevel, double cooldownSeconds, CastType castType,
                         int castTime, int manaCostPerLevel, int baseSpellPower, int spellPowerPerLevel,
                         int baseManaCost) {
        this.resource = FDSpells.id(id);
        this.config = new DefaultConfig()
                .setMinRarity(minRarity)
                .setSchoolResource(SchoolRegistry.ICE_RESOURCE)
                .setMaxLevel(maxLevel)
                .setCooldownSeconds(cooldownSeconds)
                .build();
        this.castType = castType;
        this.castTime = castTime;
        this.manaCostPerLevel = manaCostPerLevel;
        this.baseSpellPower = baseSpellPower;
        this.spellPowerPerLevel = spellPowerPerLevel;
        this.baseManaCost = baseManaCost;
    }

    @Override
    public ResourceLocation getSpellResource() {
        return resource;
    }

    @Override
    public DefaultConfig getDefaultConfig() {
        return config;
    }

    @Override
    public CastType getCastType() {
        return castType;
    }

    protected float power(int level, LivingEntity caster) {
        return getSpellPower(level, caster);
    }

    /** A tooltip line with its value to one decimal. */
    protected static MutableComponent line(String key, double value) {
        return Component.translatable(UI + key, String.format(Locale.ROOT, "%.1f", value));
    }

    /** The duration line, the ticks shown as seconds. */
    protected static MutableComponent seconds(int ticks) {
        return Component.translatable(UI + "duration",
                BigDecimal.valueOf(ticks / 20.0).stripTrailingZeros().toPlainString());
    }

    /** The ground where the caster looks: the first solid block within reach, or the reach's end, settled. */
    protected static Vec3 groundTarget(Level level, LivingEntity caster, double reach) {
        Vec3 eye = caster.getEyePosition();
        Vec3 look = caster.getLookAngle();
        // Stepped back off the block that was hit, so the point settles in front of a wall, not on it.
        Vec3 hit = Utils.raycastForBlock(level, eye, eye.add(look.scale(reach)), ClipContext.Fluid.NONE)
                .getLocation().subtract(look.scale(0.1));
        return Utils.moveToRelativeGroundLevel(level, hit, (int) Math.ceil(reach));
    }
}
