// Stand-in for Minecraft's AttributeModifier, there so this mod runs here without the game.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;

public record AttributeModifier(ResourceLocation id, double amount, Operation operation) {

    public enum Operation {
        /** The value, after all the rest, times (1 + amount). */
        ADD_MULTIPLIED_TOTAL
    }
}
