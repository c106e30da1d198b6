/*
 * Checks behaviour shared by the spell effects against Host's flat stone world: lifetimes, who
 * counts as a foe, where a strike's damage comes from, where a ground target lands, tooltip text,
 * and the timing of flashes and falling icicles. Each test builds its own world, so entities never
 * carry over between tests, while all share the mod started once in Host.
 */
package com.milavo.fdspells;

import static com.milavo.fdspells.Host.all;
import static com.milavo.fdspells.Host.cast;
import static com.milavo.fdspells.Host.caster;
import static com.milavo.fdspells.Host.stone;
import static com.milavo.fdspells.Host.tick;
import static com.milavo.fdspells.Host.world;
import static com.milavo.fdspells.Host.zombie;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milavo.fdspells.entity.AuroraVeilEntity;
import com.milavo.fdspells.entity.FallingIcicleEntity;
import com.milavo.fdspells.entity.FlashEntity;
import com.milavo.fdspells.entity.FxEntity;
import com.milavo.fdspells.entity.VerdictCrownEntity;
import com.milavo.fdspells.entity.VerdictStormEntity;
import com.milavo.fdspells.registry.FDSRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import org.junit.jupiter.api.Test;

class BaseTest {

    @Test
    void anEffectExpiresWhenItsLifeRunsOutAndNotWithoutOne() {
        Level level = world();
        ServerPlayer caster = caster(level);
        VerdictStormEntity lasting = new VerdictStormEntity(FDSRegistry.VERDICT_STORM.get(), level);
        // The last setup argument acts as the life in ticks. With 5 the storm is still there after
        // four ticks and gone on the fifth; with 0, below, it outlasts 305 ticks.
        lasting.setup(caster, 0, 1, 5);
        VerdictStormEntity endless = new VerdictStormEntity(FDSRegistry.VERDICT_STORM.get(), level);
        endless.setup(caster, 0, 1, 0);
        level.addFreshEntity(lasting);
        level.addFreshEntity(endless);
        tick(level, 4);
        assertFalse(lasting.isRemoved());
        tick(level, 1);
        assertTrue(lasting.isRemoved());
        tick(level, 300);
        assertFalse(endless.isRemoved());
    }

    @Test
    void aFoeIsNeitherTheCasterNorAnAllyEitherWay() {
        Level level = world();
        Zombie plain = zombie(level, 1, 0, 1);
        List<Entity> liked = new ArrayList<>();
        // This caster counts as allied only to what is in liked, so favourite is an ally seen from
        // the caster's side.
        Zombie caster = new Zombie(level) {
            @Override
            public boolean isAlliedTo(Entity other) {
                return liked.contains(other);
            }
        };
        // friend names the caster as its ally but the caster does not name friend; isFoe must
        // check both ways to exclude it.
        Zombie friend = new Zombie(level) {
            @Override
            public boolean isAlliedTo(Entity other) {
                return other == caster;
            }
        };
        Zombie favourite = zombie(level, 2, 0, 2);
        liked.add(favourite);
        assertTrue(FxEntity.isFoe(caster, plain));
        assertFalse(FxEntity.isFoe(caster, caster));
        assertFalse(FxEntity.isFoe(caster, friend));
        assertFalse(FxEntity.isFoe(caster, favourite));
    }

    @Test
    void aStrikeComesDirectlyFromTheEffectAndIsCausedByTheCaster() {
        Level level = world();
        ServerPlayer caster = caster(level);
        Zombie victim = zombie(level, 0, 0, 5);
        List<DamageSource> seen = new ArrayList<>();
        // A listener on the global bus stays for the whole run, so it records only damage to this
        // victim and ignores every other test's hits.
        NeoForge.EVENT_BUS.addListener(LivingIncomingDamageEvent.class, e -> {
            if (e.getEntity() == victim) seen.add(e.getSource());
        });
        VerdictCrownEntity crown = new VerdictCrownEntity(FDSRegistry.VERDICT_CROWN.get(), level);
        crown.setup(caster, 3, 1, 0);
        crown.judge(Host.spell("crowns_verdict"), victim, 1);
        level.addFreshEntity(crown);
        tick(level, 1);
        assertEquals(1, seen.size());
        // The direct entity must be the crown and the causing entity the caster, so kill credit
        // and on-hit reactions reach the player.
        assertSame(crown, seen.get(0).getDirectEntity());
        assertSame(caster, seen.get(0).getEntity());
    }

    @Test
    void groundTargetStopsAtAWallAndSettlesOnTheGround() {
        Level walled = world();
        // A stone wall three high across x -3..3 at z 6; the caster at the origin faces +Z, so the
        // look ray meets the wall's face at z 6 and the 0.1 step back leaves 5.9.
        for (int x = -3; x <= 3; x++) {
            for (int y = 0; y < 3; y++) stone(walled, x, y, 6);
        }
        cast("aurora_veil", 1, caster(walled));
        Vec3 atWall = all(walled, AuroraVeilEntity.class).get(0).position();
        assertEquals(5.9, atWall.z, 0.05);
        assertEquals(0, atWall.y, 1e-9);

        Level open = world();
        ServerPlayer looking = caster(open);
        // Pitch 30 looks down; from eye height 1.62 the ray meets the floor 1.62 / tan 30 ≈ 2.81
        // ahead, less the 0.1 step back along the look (about 0.09 of z), well inside the 0.15
        // tolerance.
        looking.setXRot(30);
        cast("aurora_veil", 1, looking);
        Vec3 onFloor = all(open, AuroraVeilEntity.class).get(0).position();
        assertEquals(1.62 / Math.tan(Math.toRadians(30)), onFloor.z, 0.15);
        assertEquals(0, onFloor.y, 1e-9);
    }

    @Test
    void tooltipLinesResolveThroughTheLangFile() {
        Level level = world();
        ServerPlayer caster = caster(level);
        // Durations go through FrostSpell.seconds, which strips trailing zeros: 160 ticks read 8,
        // not 8.0, and 110 ticks read 5.5, while line keeps one decimal, as in 6.0.
        assertEquals(List.of("6.0 Damage", "6.0 Block Radius", "8s Duration"),
                Host.spell("aurora_veil").getUniqueInfo(1, caster).stream().map(Component::getString).toList());
        assertEquals("5.5s Duration", Host.spell("last_dance").getUniqueInfo(1, caster).get(2).getString());
    }

    @Test
    void eachFlashKindLivesItsOwnTimeAfterItsDelay() {
        int[] lives = {10, 16, 40, 34, 30, 36};
        for (byte kind = 0; kind <= 5; kind++) {
            Level level = world();
            FlashEntity.spawn(level, kind, Vec3.ZERO, new Vec3(0, 1, 0), 4.25f, 3);
            // Each kind waits out the delay of 3 and then its own life, so kind 0 is gone after 3
            // + 10 = 13 ticks; the cap of 100 makes a flash that never ends fail instead of
            // hanging.
            assertEquals(3 + lives[kind], Host.tickUntilGone(level, FlashEntity.class, 100), "kind " + kind);
        }
    }

    @Test
    void aFallingIcicleMarksTheTickItLandsAndEndsTenTicksLater() {
        Level level = world();
        FallingIcicleEntity icicle = new FallingIcicleEntity(FDSRegistry.FALLING_ICICLE.get(), level);
        icicle.moveTo(0.5, 3, 0.5);
        level.addFreshEntity(icicle);
        int t = 0;
        // landed() stays negative while the icicle falls, so the loop counts the ticks of the fall
        // and checks it stays above the floor until it lands.
        while (icicle.landed() < 0) {
            assertTrue(icicle.getY() > 0);
            tick(level, 1);
            t++;
        }
        // landed() reports the same tick count the loop reached, and the icicle rests on the floor
        // top at y 0.
        assertEquals(t, icicle.landed());
        assertEquals(0, icicle.getY(), 1e-9);
        // Still present nine ticks after landing, gone on the tenth.
        tick(level, 9);
        assertFalse(icicle.isRemoved());
        tick(level, 1);
        assertTrue(icicle.isRemoved());
    }
}
