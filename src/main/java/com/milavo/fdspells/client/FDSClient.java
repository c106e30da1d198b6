/*
 * Registers a renderer for each effect entity type when the mod bus posts RegisterRenderers, on
 * the client side only. Each type is paired with a painter from SpellLight or WinterLight. light
 * then registers a factory that wraps that painter in a new LightRenderer for whatever context the
 * event supplies.
 */
package com.milavo.fdspells.client;

import com.milavo.fdspells.registry.FDSRegistry;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Gives every effect entity a light renderer with its pass. */
@EventBusSubscriber(modid = "frozen_dominion_spells", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class FDSClient {

    private FDSClient() {
    }

    /**
     * Picked up through the class annotation on the mod bus. The get calls read FDSRegistry's
     * entries, so this must run after registration; CastSpell posts RegisterEvent first for that
     * reason.
     */
    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        light(event, FDSRegistry.FLASH.get(), SpellLight::flash);
        light(event, FDSRegistry.ICE_SPIRE.get(), SpellLight::spire);
        light(event, FDSRegistry.LITANY_RUNE.get(), SpellLight::rune);
        light(event, FDSRegistry.FROST_SHELL.get(), SpellLight::shell);
        light(event, FDSRegistry.AVALANCHE_WAVE.get(), SpellLight::avalanche);
        light(event, FDSRegistry.ICICLE_SHADOW.get(), SpellLight::icicleShadow);
        light(event, FDSRegistry.FALLING_ICICLE.get(), SpellLight::icicle);
        light(event, FDSRegistry.FROST_JAVELIN.get(), SpellLight::javelin);
        light(event, FDSRegistry.ICE_PILLAR.get(), SpellLight::pillar);
        light(event, FDSRegistry.FROST_SHACKLES.get(), SpellLight::shackles);
        light(event, FDSRegistry.FROST_HEART.get(), SpellLight::heart);
        light(event, FDSRegistry.FROST_RING.get(), SpellLight::ring);
        light(event, FDSRegistry.ICE_SHARD.get(), SpellLight::shard);
        // The last seven types take their painters from WinterLight instead of SpellLight.
        light(event, FDSRegistry.AURORA_VEIL.get(), WinterLight::aurora);
        light(event, FDSRegistry.VERDICT_CROWN.get(), WinterLight::crown);
        light(event, FDSRegistry.VERDICT_STORM.get(), WinterLight::storm);
        light(event, FDSRegistry.AUROCHS_SPIRIT.get(), WinterLight::aurochs);
        light(event, FDSRegistry.BLACK_WATER.get(), WinterLight::blackWater);
        light(event, FDSRegistry.LAST_DANCE.get(), WinterLight::dance);
        light(event, FDSRegistry.LONG_NIGHT.get(), WinterLight::night);
    }

    /**
     * T ties the painter to the same entity class as the type, so a painter paired with the wrong
     * type fails to compile.
     */
    private static <T extends Entity> void light(EntityRenderersEvent.RegisterRenderers event, EntityType<T> type,
                                                 SpellLight.Painter<T> painter) {
        // The factory runs each time a renderer is made, building a new LightRenderer around the
        // same painter.
        event.registerEntityRenderer(type, context -> new LightRenderer<>(context, painter));
    }
}
