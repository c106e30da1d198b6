/*
 * Declares the mod's four deferred registers (entity types, sounds, mob effects, spells) and a
 * holder for every entry, each registered while the class initialises. Holders only resolve after
 * register(modBus) has attached the registers to the mod bus and that bus has posted its
 * registration event. Entity and sound entries go through two small helpers, so each holder's name
 * string is also its registry path under the mod's namespace. The register fields must stay above
 * the holder fields: static fields initialise in textual order, and a holder built before its
 * register would call register on null.
 */
package com.milavo.fdspells.registry;

import com.milavo.fdspells.FDSpells;
import com.milavo.fdspells.entity.AurochsSpiritEntity;
import com.milavo.fdspells.entity.AuroraVeilEntity;
import com.milavo.fdspells.entity.AvalancheWaveEntity;
import com.milavo.fdspells.entity.BlackWaterEntity;
import com.milavo.fdspells.entity.FallingIcicleEntity;
import com.milavo.fdspells.entity.FlashEntity;
import com.milavo.fdspells.entity.FrostHeartEntity;
import com.milavo.fdspells.entity.FrostJavelinEntity;
import com.milavo.fdspells.entity.FrostRingEntity;
import com.milavo.fdspells.entity.FrostShacklesEntity;
import com.milavo.fdspells.entity.FrostShellEntity;
import com.milavo.fdspells.entity.IcePillarEntity;
import com.milavo.fdspells.entity.IceShardEntity;
import com.milavo.fdspells.entity.IceSpireEntity;
import com.milavo.fdspells.entity.IcicleShadowEntity;
import com.milavo.fdspells.entity.LastDanceEntity;
import com.milavo.fdspells.entity.LitanyRuneEntity;
import com.milavo.fdspells.entity.LongNightEntity;
import com.milavo.fdspells.entity.VerdictCrownEntity;
import com.milavo.fdspells.entity.VerdictStormEntity;
import com.milavo.fdspells.spells.AurochsChargeSpell;
import com.milavo.fdspells.spells.AuroraVeilSpell;
import com.milavo.fdspells.spells.BlackWaterSpell;
import com.milavo.fdspells.spells.CrownsVerdictSpell;
import com.milavo.fdspells.spells.LastDanceSpell;
import com.milavo.fdspells.spells.LongNightSpell;
import com.milavo.fdspells.spells.RimeAscentSpell;
import com.milavo.fdspells.spells.RimePathSpell;
import com.milavo.fdspells.spells.WintersSorrowSpell;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's entity types, sounds, mob effect and spells. */
public final class FDSRegistry {

    /**
     * Besides registration, the drawing checks walk this register's getEntries() to render every
     * entity type it holds.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, FDSpells.MODID);
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, FDSpells.MODID);
    public static final DeferredRegister<MobEffect> MOB_EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, FDSpells.MODID);
    /**
     * Keyed by Iron's spell registry rather than a vanilla one, so spells are looked up through
     * SpellRegistry.getSpell with FDSpells.id(path), as Host.spell does.
     */
    public static final DeferredRegister<AbstractSpell> SPELLS =
            DeferredRegister.create(SpellRegistry.SPELL_REGISTRY_KEY, FDSpells.MODID);

    /**
     * The two floats are hitbox width then height in blocks: this spirit is 1.4 wide and 1.9 tall.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AurochsSpiritEntity>> AUROCHS_SPIRIT =
            entity("aurochs_spirit", AurochsSpiritEntity::new, 1.4F, 1.9F);
    public static final DeferredHolder<EntityType<?>, EntityType<AuroraVeilEntity>> AURORA_VEIL =
            entity("aurora_veil", AuroraVeilEntity::new, 1.0F, 1.0F);
    /**
     * Ground effects such as this one, last dance, frost ring, frost shackles and icicle shadow
     * are a full block wide but only 0.2 tall, a thin slab on the floor.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BlackWaterEntity>> BLACK_WATER =
            entity("black_water", BlackWaterEntity::new, 1.0F, 0.2F);
    public static final DeferredHolder<EntityType<?>, EntityType<FlashEntity>> FLASH =
            entity("flash", FlashEntity::new, 0.5F, 0.5F);
    public static final DeferredHolder<EntityType<?>, EntityType<LastDanceEntity>> LAST_DANCE =
            entity("last_dance", LastDanceEntity::new, 1.0F, 0.2F);
    public static final DeferredHolder<EntityType<?>, EntityType<LongNightEntity>> LONG_NIGHT =
            entity("long_night", LongNightEntity::new, 1.0F, 1.0F);
    public static final DeferredHolder<EntityType<?>, EntityType<VerdictCrownEntity>> VERDICT_CROWN =
            entity("verdict_crown", VerdictCrownEntity::new, 0.8F, 0.5F);
    public static final DeferredHolder<EntityType<?>, EntityType<VerdictStormEntity>> VERDICT_STORM =
            entity("verdict_storm", VerdictStormEntity::new, 1.0F, 1.0F);
    public static final DeferredHolder<EntityType<?>, EntityType<LitanyRuneEntity>> LITANY_RUNE =
            entity("litany_rune", LitanyRuneEntity::new, 0.4F, 0.4F);
    public static final DeferredHolder<EntityType<?>, EntityType<IceSpireEntity>> ICE_SPIRE =
            entity("ice_spire", IceSpireEntity::new, 0.8F, 1.4F);
    public static final DeferredHolder<EntityType<?>, EntityType<FrostShellEntity>> FROST_SHELL =
            entity("frost_shell", FrostShellEntity::new, 1.0F, 2.0F);
    public static final DeferredHolder<EntityType<?>, EntityType<AvalancheWaveEntity>> AVALANCHE_WAVE =
            entity("avalanche_wave", AvalancheWaveEntity::new, 1.0F, 1.0F);
    public static final DeferredHolder<EntityType<?>, EntityType<FallingIcicleEntity>> FALLING_ICICLE =
            entity("falling_icicle", FallingIcicleEntity::new, 0.4F, 1.5F);
    public static final DeferredHolder<EntityType<?>, EntityType<FrostHeartEntity>> FROST_HEART =
            entity("frost_heart", FrostHeartEntity::new, 0.8F, 1.6F);
    public static final DeferredHolder<EntityType<?>, EntityType<FrostJavelinEntity>> FROST_JAVELIN =
            entity("frost_javelin", FrostJavelinEntity::new, 0.4F, 0.4F);
    public static final DeferredHolder<EntityType<?>, EntityType<FrostRingEntity>> FROST_RING =
            entity("frost_ring", FrostRingEntity::new, 1.0F, 0.2F);
    public static final DeferredHolder<EntityType<?>, EntityType<FrostShacklesEntity>> FROST_SHACKLES =
            entity("frost_shackles", FrostShacklesEntity::new, 1.0F, 0.2F);
    /**
     * At 2.7 blocks the pillar is the tallest hitbox here, narrower than a block at 0.8.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<IcePillarEntity>> ICE_PILLAR =
            entity("ice_pillar", IcePillarEntity::new, 0.8F, 2.7F);
    public static final DeferredHolder<EntityType<?>, EntityType<IceShardEntity>> ICE_SHARD =
            entity("ice_shard", IceShardEntity::new, 0.25F, 0.25F);
    public static final DeferredHolder<EntityType<?>, EntityType<IcicleShadowEntity>> ICICLE_SHADOW =
            entity("icicle_shadow", IcicleShadowEntity::new, 1.0F, 0.2F);

    /**
     * Each sound's id is FDSpells.id(name), so "aurochs_bellow" must match an entry in the mod's
     * sounds definitions to be heard.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> AUROCHS_BELLOW = sound("aurochs_bellow");
    public static final DeferredHolder<SoundEvent, SoundEvent> AUROCHS_GALLOP = sound("aurochs_gallop");
    public static final DeferredHolder<SoundEvent, SoundEvent> AUROCHS_HIT = sound("aurochs_hit");
    public static final DeferredHolder<SoundEvent, SoundEvent> ICE_SHATTER = sound("ice_shatter");
    public static final DeferredHolder<SoundEvent, SoundEvent> AURORA_HUM = sound("aurora_hum");
    public static final DeferredHolder<SoundEvent, SoundEvent> AURORA_QUENCH = sound("aurora_quench");
    public static final DeferredHolder<SoundEvent, SoundEvent> WATER_OPEN = sound("water_open");
    public static final DeferredHolder<SoundEvent, SoundEvent> WATER_CHURN = sound("water_churn");
    public static final DeferredHolder<SoundEvent, SoundEvent> WATER_GRASP = sound("water_grasp");
    public static final DeferredHolder<SoundEvent, SoundEvent> WATER_CLOSE = sound("water_close");
    public static final DeferredHolder<SoundEvent, SoundEvent> DANCE_WALTZ = sound("dance_waltz");
    public static final DeferredHolder<SoundEvent, SoundEvent> DANCE_CUT = sound("dance_cut");
    public static final DeferredHolder<SoundEvent, SoundEvent> RUNE_FIRE = sound("rune_fire");
    public static final DeferredHolder<SoundEvent, SoundEvent> RUNE_FORM = sound("rune_form");
    public static final DeferredHolder<SoundEvent, SoundEvent> RUNE_HIT = sound("rune_hit");
    public static final DeferredHolder<SoundEvent, SoundEvent> NIGHT_FALL = sound("night_fall");
    public static final DeferredHolder<SoundEvent, SoundEvent> NIGHT_DAWN = sound("night_dawn");
    public static final DeferredHolder<SoundEvent, SoundEvent> VERDICT_CROWNS = sound("verdict_crowns");
    public static final DeferredHolder<SoundEvent, SoundEvent> VERDICT_THUNDER = sound("verdict_thunder");

    /** No jumping while it lasts: jump strength times zero. Jump Boost can't do it, its level is never negative. */
    public static final DeferredHolder<MobEffect, MobEffect> PINNED = MOB_EFFECTS.register("pinned",
            () -> new MobEffect(MobEffectCategory.HARMFUL, 0x9FD8FF) {
            }.addAttributeModifier(Attributes.JUMP_STRENGTH, FDSpells.id("pinned"), -1.0,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    /**
     * Spell paths live in the spell registry, apart from entity types.
     */
    public static final DeferredHolder<AbstractSpell, AurochsChargeSpell> AUROCHS_CHARGE =
            SPELLS.register("aurochs_charge", AurochsChargeSpell::new);
    /**
     * Shares the path "aurora_veil" with the AURORA_VEIL entity type; no clash, because the two
     * sit in different registries.
     */
    public static final DeferredHolder<AbstractSpell, AuroraVeilSpell> AURORA_VEIL_SPELL =
            SPELLS.register("aurora_veil", AuroraVeilSpell::new);
    public static final DeferredHolder<AbstractSpell, BlackWaterSpell> BLACK_WATER_SPELL =
            SPELLS.register("black_water", BlackWaterSpell::new);
    public static final DeferredHolder<AbstractSpell, CrownsVerdictSpell> CROWNS_VERDICT =
            SPELLS.register("crowns_verdict", CrownsVerdictSpell::new);
    public static final DeferredHolder<AbstractSpell, LastDanceSpell> LAST_DANCE_SPELL =
            SPELLS.register("last_dance", LastDanceSpell::new);
    public static final DeferredHolder<AbstractSpell, LongNightSpell> LONG_NIGHT_SPELL =
            SPELLS.register("long_night", LongNightSpell::new);
    public static final DeferredHolder<AbstractSpell, RimeAscentSpell> RIME_ASCENT =
            SPELLS.register("rime_ascent", RimeAscentSpell::new);
    public static final DeferredHolder<AbstractSpell, RimePathSpell> RIME_PATH =
            SPELLS.register("rime_path", RimePathSpell::new);
    public static final DeferredHolder<AbstractSpell, WintersSorrowSpell> WINTERS_SORROW =
            SPELLS.register("winters_sorrow", WintersSorrowSpell::new);

    /**
     * Holds only static registrations and is never instantiated.
     */
    private FDSRegistry() {
    }

    /**
     * Attaches the registers to the mod bus; it must run before that bus posts RegisterEvent, as
     * Host's static block arranges, or every holder's get() has nothing to return. The four calls
     * touch separate registries.
     */
    public static void register(IEventBus modBus) {
        ENTITY_TYPES.register(modBus);
        SOUNDS.register(modBus);
        MOB_EFFECTS.register(modBus);
        SPELLS.register(modBus);
    }

    /**
     * The supplier defers building the EntityType until registration; all types here use
     * MobCategory.MISC. For example entity("flash", FlashEntity::new, 0.5F, 0.5F) yields a
     * half-block cube registered at path flash, and build(name) receives that same path.
     */
    private static <T extends Entity> DeferredHolder<EntityType<?>, EntityType<T>> entity(
            String name, EntityType.EntityFactory<T> factory, float width, float height) {
        return ENTITY_TYPES.register(name,
                () -> EntityType.Builder.of(factory, MobCategory.MISC).sized(width, height).build(name));
    }

    /**
     * A variable-range event, so how far the sound carries follows the volume it is played at
     * rather than a fixed range.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> sound(String name) {
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(FDSpells.id(name)));
    }
}
