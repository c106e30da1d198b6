// Stand-in for Iron's Spells' SchoolRegistry, there so this mod runs here without the game.
package io.redspace.ironsspellbooks.api.registry;

import net.minecraft.resources.ResourceLocation;

public final class SchoolRegistry {
    public static final ResourceLocation ICE_RESOURCE = ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "ice");

    private SchoolRegistry() {
    }
}
