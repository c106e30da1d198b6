/*
 * Checks what starting the mod registers. Each of the nine spell ids resolves to a FrostSpell
 * whose resource is that id in the mod's namespace, and the spell registry holds no other spells.
 * Each of the 20 entity types is in the game's entity registry and has a renderer provider that
 * builds a LightRenderer. Each of the 19 sounds is registered under its own id.
 */
package com.milavo.fdspells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.milavo.fdspells.client.LightRenderer;
import com.milavo.fdspells.registry.FDSRegistry;
import com.milavo.fdspells.spells.FrostSpell;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.List;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void theModRegistersItsSpellsEntitiesSoundsAndRenderers() {
        List<String> spells = List.of("aurochs_charge", "aurora_veil", "black_water", "crowns_verdict", "last_dance",
                "long_night", "rime_ascent", "rime_path", "winters_sorrow");
        for (String id : spells) {
            AbstractSpell spell = Host.spell(id);
            assertInstanceOf(FrostSpell.class, spell, id);
            assertEquals(FDSpells.id(id), spell.getSpellResource());
        }
        // Exactly nine keys means no spell beyond the listed ones is registered.
        assertEquals(9, Registry.of(SpellRegistry.SPELL_REGISTRY_KEY).keySet().size());

        Registry<EntityType<?>> types = Registry.of(Registries.ENTITY_TYPE);
        assertEquals(20, FDSRegistry.ENTITY_TYPES.getEntries().size());
        FDSRegistry.ENTITY_TYPES.getEntries().forEach(h -> {
            EntityType<?> type = types.get(h.getId());
            assertNotNull(type, h.getId().toString());
            // A type with no renderer leaves provider null, and the next line then fails with a
            // NullPointerException.
            EntityRendererProvider<?> provider = Host.RENDERERS.renderers().get(type);
            assertInstanceOf(LightRenderer.class, provider.create(new EntityRendererProvider.Context()), h.getId().toString());
        });
        assertEquals(19, FDSRegistry.SOUNDS.getEntries().size());
        FDSRegistry.SOUNDS.getEntries().forEach(h ->
                assertEquals(h.getId(), Registry.of(Registries.SOUND_EVENT).get(h.getId()).getLocation()));
    }
}
