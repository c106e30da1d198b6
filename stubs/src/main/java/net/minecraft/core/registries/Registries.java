// Stand-in for Minecraft's Registries, there so this mod runs here without the game.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;

/**
 * Only three registry keys in this stub; Minecraft's class declares many more.
 */
public final class Registries {
    public static final ResourceKey<Registry<EntityType<?>>> ENTITY_TYPE =
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("entity_type"));
    public static final ResourceKey<Registry<MobEffect>> MOB_EFFECT =
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("mob_effect"));
    public static final ResourceKey<Registry<SoundEvent>> SOUND_EVENT =
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("sound_event"));

    private Registries() {
    }
}
