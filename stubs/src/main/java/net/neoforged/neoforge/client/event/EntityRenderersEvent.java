// Stand-in for NeoForge's EntityRenderersEvent, there so this mod runs here without the game: it keeps each
// entity type's renderer provider for the host.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.Event;

public abstract class EntityRenderersEvent extends Event {

    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRendererProvider<?>> renderers = new LinkedHashMap<>();

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type,
                                                              EntityRendererProvider<T> provider) {
            renderers.put(type, provider);
        }

        /** The renderer providers registered, by entity type. */
        public Map<EntityType<?>, EntityRendererProvider<?>> renderers() {
            return renderers;
        }
    }
}
