// Stand-in for Minecraft's MobEffect, there so this mod runs here without the game.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    private final Map<Holder<Attribute>, AttributeModifier> attributeModifiers = new LinkedHashMap<>();
    private String descriptionId;

    public MobEffect(String descriptionId) {
        this.descriptionId = descriptionId;
    }

    protected MobEffect(MobEffectCategory category, int color) {
    }

    public MobEffect addAttributeModifier(Holder<Attribute> attribute, ResourceLocation id, double amount,
                                          AttributeModifier.Operation operation) {
        attributeModifiers.put(attribute, new AttributeModifier(id, amount, operation));
        return this;
    }

    /** Hands on each attribute modifier, its amount times the effect's level (amplifier + 1). */
    public void createModifiers(int amplifier, BiConsumer<Holder<Attribute>, AttributeModifier> output) {
        attributeModifiers.forEach((attribute, m) ->
                output.accept(attribute, new AttributeModifier(m.id(), m.amount() * (amplifier + 1), m.operation())));
    }

    /** A registered effect's id is made from its registry name. */
    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation id = Registry.of(Registries.MOB_EFFECT).getKey(this);
            descriptionId = "effect." + id.getNamespace() + "." + id.getPath();
        }
        return descriptionId;
    }
}
