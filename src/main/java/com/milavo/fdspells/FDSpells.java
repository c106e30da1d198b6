package com.milavo.fdspells;

import com.milavo.fdspells.registry.FDSRegistry;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

/** The mod's entry point: NeoForge constructs it with the mod bus. */
@Mod(FDSpells.MODID)
public class FDSpells {

    public static final String MODID = "frozen_dominion_spells";

    public FDSpells(IEventBus modBus) {
        FDSRegistry.register(modBus);
    }

    /** A resource location in this mod's namespace. */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }
}
