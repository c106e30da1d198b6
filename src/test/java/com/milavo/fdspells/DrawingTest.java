/*
 * Checks the client drawing path: every registered entity type yields vertices through the
 * renderer registered for it, every flash kind draws, a verdict crown is drawn shifted onto its
 * target, and the LightFx shape helpers keep their ends and lengths. Vertices come from Host.draw,
 * which records positions instead of drawing.
 */
package com.milavo.fdspells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milavo.fdspells.client.LightFx;
import com.milavo.fdspells.entity.FlashEntity;
import com.milavo.fdspells.entity.FxEntity;
import com.milavo.fdspells.entity.VerdictCrownEntity;
import com.milavo.fdspells.registry.FDSRegistry;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class DrawingTest {

    @Test
    void everyEntityTypeIsDrawnThroughItsRegisteredPass() {
        ClientLevel client = new ClientLevel();
        ServerPlayer caster = new ServerPlayer(client);
        client.addFreshEntity(caster);
        // Each type is created from the registry by its id, so the check covers exactly what
        // ENTITY_TYPES holds.
        FDSRegistry.ENTITY_TYPES.getEntries().forEach(h -> {
            Entity e = Registry.of(Registries.ENTITY_TYPE).get(h.getId()).create(client);
            e.moveTo(2, 0, 3, 30, 0);
            // Effect entities get an owner, a value, a life of 100 ticks and a param, so each has
            // something to draw after the five ticks below.
            if (e instanceof FxEntity fx) {
                fx.setup(caster, 5, 1, 100);
                fx.setParam(3);
            }
            client.addFreshEntity(e);
            Host.tick(client, 5);
            assertFalse(Host.draw(e).isEmpty(), h.getId().toString());
        });
    }

    @Test
    void eachFlashKindDraws() {
        Level level = Host.world();
        for (byte kind = 0; kind <= 5; kind++) {
            // All six kinds with no delay; after two ticks every one is still alive, since the
            // shortest life, kind 0's, is 10 ticks.
            FlashEntity.spawn(level, kind, Vec3.ZERO, new Vec3(1, 0, 2), 2f, 0);
        }
        Host.tick(level, 2);
        List<FlashEntity> flashes = Host.all(level, FlashEntity.class);
        assertEquals(6, flashes.size());
        for (FlashEntity f : flashes) assertFalse(Host.draw(f).isEmpty(), "kind " + f.flashKind());
    }

    @Test
    void aCrownIsDrawnOntoItsTargetByItsDrawShift() {
        Level level = Host.world();
        ServerPlayer caster = Host.caster(level);
        Zombie target = Host.zombie(level, 4, 0, 4);
        VerdictCrownEntity crown = new VerdictCrownEntity(FDSRegistry.VERDICT_CROWN.get(), level);
        crown.moveTo(0, 0, 0);
        crown.setup(caster, 5, 1, 0);
        crown.judge(Host.spell("crowns_verdict"), target, 20);
        level.addFreshEntity(crown);
        Host.tick(level, 3);
        // The renderer draws in the frame of the entity's position; the shift carries the crown to the target.
        Vec3 shift = crown.drawShift(0.5f);
        // Moving the target after the first shift shows that drawShift follows the target's
        // current position rather than one stored when judged.
        target.setPos(9, 0, 9);
        Vec3 moved = crown.drawShift(0.5f);
        assertTrue(moved.x > shift.x && moved.z > shift.z);
        double meanX = Host.draw(crown).stream().mapToDouble(v -> v.x).average().orElseThrow();
        // The vertices' mean x lands near the target's offset from the crown, within 5 blocks.
        assertEquals(target.getX() - crown.getX(), meanX, 5.0);
    }

    @Test
    void shapeHelpersKeepTheirEnds() {
        Vec3 a = new Vec3(1, 2, 3), b = new Vec3(6, 0, -2);
        // Twelve segments give 13 points, the last repeating the first to close the loop, each 2
        // from the centre.
        Vec3[] loop = LightFx.circle(a, 2, 12);
        assertEquals(13, loop.length);
        assertTrue(loop[0].distanceTo(loop[12]) < 1e-9);
        assertTrue(Math.abs(loop[5].distanceTo(a) - 2) < 1e-9);

        // Five widths from 1 down to 0, the middle one 0.5; a length of 1 still returns one width.
        float[] w = LightFx.taper(5, 1, 0);
        assertEquals(1f, w[0]);
        assertEquals(0.5f, w[2], 1e-6);
        assertEquals(0f, w[4]);
        assertEquals(1, LightFx.taper(1, 0.3f, 0).length);

        // Both zigzag helpers, with seed 42, start exactly at a and end exactly at b, while their
        // middle point sits off the straight line between them.
        for (Vec3[] line : List.of(LightFx.jagged(a, b, 6, 42L, 0.5), LightFx.bolt(a, b, 9, 42L, 0.5))) {
            assertTrue(line[0].distanceTo(a) < 1e-9);
            assertTrue(line[line.length - 1].distanceTo(b) < 1e-9);
            assertTrue(line[line.length / 2].distanceTo(a.lerp(b, (double) (line.length / 2) / (line.length - 1))) > 0);
        }
    }
}
