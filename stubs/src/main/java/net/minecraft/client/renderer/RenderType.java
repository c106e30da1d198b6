// Stand-in for Minecraft's RenderType, there so this mod runs here without the game: which texture and how it
// is blended.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public record RenderType(String name, ResourceLocation texture) {

    /** Added onto what is behind it, unlit. */
    public static RenderType eyes(ResourceLocation texture) {
        return new RenderType("eyes", texture);
    }

    /** Alpha-blended, unlit. */
    public static RenderType entityTranslucentEmissive(ResourceLocation texture) {
        return new RenderType("entity_translucent_emissive", texture);
    }

    /** Alpha-blended, lit. */
    public static RenderType entityTranslucent(ResourceLocation texture) {
        return new RenderType("entity_translucent", texture);
    }
}
