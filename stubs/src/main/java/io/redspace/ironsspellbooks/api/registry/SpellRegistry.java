// Stand-in for Iron's Spells' SpellRegistry, there so this mod runs here without the game.
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import javax.annotation.Nullable;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class SpellRegistry {
    public static final ResourceKey<Registry<AbstractSpell>> SPELL_REGISTRY_KEY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "spells"));

    private SpellRegistry() {
    }

    /** The spell registered under that id, or null with none. */
    @Nullable
    public static AbstractSpell getSpell(ResourceLocation id) {
        return Registry.of(SPELL_REGISTRY_KEY).get(id);
    }
}
