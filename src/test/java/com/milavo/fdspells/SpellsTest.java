/*
 * Runs each spell end to end in a small world built by Host, with a caster looking along +z and
 * zombies of 20 health as foes. cast runs a spell at a given level, tick advances the world, and
 * tickUntilGone runs until no entity of a class is left and returns the ticks that took. The
 * assertions read health lost, effects, positions and the kinds of FlashEntity to pin down each
 * spell's timing, reach and shape. Every test builds its own world, so no state passes between
 * tests.
 */
package com.milavo.fdspells;

import static com.milavo.fdspells.Host.all;
import static com.milavo.fdspells.Host.cast;
import static com.milavo.fdspells.Host.caster;
import static com.milavo.fdspells.Host.stone;
import static com.milavo.fdspells.Host.tick;
import static com.milavo.fdspells.Host.tickUntilGone;
import static com.milavo.fdspells.Host.world;
import static com.milavo.fdspells.Host.zombie;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milavo.fdspells.entity.AurochsSpiritEntity;
import com.milavo.fdspells.entity.AuroraVeilEntity;
import com.milavo.fdspells.entity.BlackWaterEntity;
import com.milavo.fdspells.entity.FlashEntity;
import com.milavo.fdspells.entity.IceSpireEntity;
import com.milavo.fdspells.entity.LastDanceEntity;
import com.milavo.fdspells.entity.LongNightEntity;
import com.milavo.fdspells.entity.VerdictCrownEntity;
import com.milavo.fdspells.entity.VerdictStormEntity;
import com.milavo.fdspells.registry.FDSRegistry;

import io.redspace.ironsspellbooks.api.magic.MagicData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class SpellsTest {

    /**
     * Takes the first flash of the given kind; orElseThrow makes the test fail when the spell left
     * no such flash.
     */
    private static FlashEntity flash(Level level, byte kind) {
        return all(level, FlashEntity.class).stream().filter(f -> f.flashKind() == kind).findFirst().orElseThrow();
    }

    @Test
    void aurochsChargeGoresEachFoeInItsPathOnceAndEndsInAShatter() {
        Level level = world();
        ServerPlayer caster = caster(level);
        // The spirit runs along x 0, so this foe at x -0.5 stands in its path and the one at x 3
        // stands outside it.
        Zombie inPath = zombie(level, -0.5, 0, 6);
        Zombie aside = zombie(level, 3, 0, 6);
        cast("aurochs_charge", 1, caster);
        assertEquals(-1.6, all(level, AurochsSpiritEntity.class).get(0).getZ(), 1e-9);
        tickUntilGone(level, AurochsSpiritEntity.class, 100);

        // A single 9-point hit, checked only after the whole run, shows a foe in the path is
        // struck once and not on every step.
        assertEquals(20 - 9, inPath.getHealth(), 1e-6);
        assertTrue(inPath.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        // The foe stood at x -0.5, left of the line, and lands further left, past x -1.
        assertTrue(inPath.getX() < -1, "thrown to the side it was passed on");
        assertEquals(20, aside.getHealth());
        // 16 + 1.6 at 0.75 a tick takes 24 steps from z -1.6; the shatter shows 0.6 past the end, 1.2 up.
        FlashEntity end = flash(level, FlashEntity.SHATTER);
        // -1.6 + 24 × 0.75 = 16.4, and 16.4 + 0.6 = 17.0.
        assertEquals(17.0, end.getZ(), 1e-6);
        assertEquals(1.2, end.getY(), 1e-6);
    }

    @Test
    void aurochsSpiritClimbsOneBlockButEndsAtATallWallOrADeepDrop() {
        Level step = world();
        // A one-block step of stone under the path from z 4 on: the spirit climbs it, so the
        // shatter keeps z 17 but sits one block higher, at 1 + 1.2.
        for (int z = 4; z <= 30; z++) stone(step, 0, 0, z);
        cast("aurochs_charge", 1, caster(step));
        tickUntilGone(step, AurochsSpiritEntity.class, 100);
        assertEquals(17.0, flash(step, FlashEntity.SHATTER).getZ(), 1e-6);
        assertEquals(1 + 1.2, flash(step, FlashEntity.SHATTER).getY(), 1e-6);

        Level wall = world();
        // A wall two blocks high at z 5 is too tall to climb, so the run ends there.
        stone(wall, 0, 0, 5);
        stone(wall, 0, 1, 5);
        cast("aurochs_charge", 1, caster(wall));
        tickUntilGone(wall, AurochsSpiritEntity.class, 100);
        assertEquals(5.0, flash(wall, FlashEntity.SHATTER).getZ(), 1e-6);

        Level drop = world();
        for (int x = -30; x <= 30; x++) {
            // Clearing y -1 from z 5 onward opens a drop under the path; the run ends at its edge
            // instead of going down.
            for (int z = 5; z <= 30; z++) drop.setBlockAndUpdate(new BlockPos(x, -1, z), Blocks.AIR.defaultBlockState());
        }
        cast("aurochs_charge", 1, caster(drop));
        tickUntilGone(drop, AurochsSpiritEntity.class, 100);
        assertEquals(5.0, flash(drop, FlashEntity.SHATTER).getZ(), 1e-6);
    }

    @Test
    void auroraVeilFallsWhereTheCasterLooksAndStrikesFoesStandingInIt() {
        Level level = world();
        ServerPlayer caster = caster(level);
        // The veil lands on the ground at z 11.9, so this foe stands in it, while the one at z 8
        // stands short of it.
        Zombie inside = zombie(level, 2, 0, 11.9);
        Zombie short_ = zombie(level, 2, 0, 8);
        cast("aurora_veil", 1, caster);
        AuroraVeilEntity veil = all(level, AuroraVeilEntity.class).get(0);
        assertEquals(11.9, veil.getZ(), 1e-6);
        assertEquals(0, veil.getY(), 1e-9);

        // Nothing lands in the first 13 ticks; the first strike comes on tick 14 and the next on
        // tick 34, 20 ticks later, 6 damage each.
        tick(level, 13);
        assertEquals(20, inside.getHealth());
        tick(level, 1);
        assertEquals(20 - 6, inside.getHealth(), 1e-6);
        assertTrue(inside.hasEffect(MobEffects.MOVEMENT_SLOWDOWN) && inside.hasEffect(MobEffects.GLOWING));
        tick(level, 19);
        assertEquals(20 - 6, inside.getHealth(), 1e-6);
        tick(level, 1);
        assertEquals(20 - 12, inside.getHealth(), 1e-6);
        // 34 ticks have already run, so 126 more means the veil lasts 160 ticks from the cast.
        assertEquals(160 - 34, tickUntilGone(level, AuroraVeilEntity.class, 300));
        assertEquals(20, short_.getHealth());
    }

    @Test
    void auroraVeilStrikesAFoeCrossingItAndQuenchesOnlyStrangersProjectiles() {
        Level level = world();
        ServerPlayer caster = caster(level);
        // At z 10.5 the runner is 1.4 before the veil's plane at 11.9, outside it, so tick 14
        // leaves it unhurt.
        Zombie runner = zombie(level, 0, 0, 10.5);
        // One bolt has no owner and one belongs to the caster; both rest in the plane where the
        // veil falls.
        Bolt stranger = new Bolt(level, null);
        Bolt own = new Bolt(level, caster);
        cast("aurora_veil", 1, caster);
        tick(level, 14);
        assertEquals(20, runner.getHealth());
        assertTrue(stranger.isRemoved());
        assertFalse(own.isRemoved());

        // z 13.3 is as far past the plane as 10.5 was before it, so a hit on the very next tick,
        // long before the pulse due at tick 34, comes from crossing the veil and not from standing
        // in it.
        runner.setPos(0, 0, 13.3);
        tick(level, 1);
        assertEquals(20 - 6, runner.getHealth(), 1e-6);
    }

    /** A projectile resting in the veil's plane. */
    static final class Bolt extends Projectile {
        /**
         * The factory makes an ownerless bolt; only the test's own constructor sets an owner.
         */
        static final EntityType<Bolt> TYPE = EntityType.Builder.<Bolt>of((t, l) -> new Bolt(l, null), MobCategory.MISC)
                .sized(0.25F, 0.25F).build("bolt");

        /**
         * Building a bolt also places it at z 11.9 on the veil's plane and adds it to the level,
         * so both bolts exist when the veil comes down.
         */
        Bolt(Level level, ServerPlayer owner) {
            super(TYPE, level);
            setOwner(owner);
            moveTo(-1, 1.5, 11.9);
            level.addFreshEntity(this);
        }

        /**
         * The bolt needs no synced data and saves nothing, so these overrides stay empty.
         */
        @Override
        protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
        }

        @Override
        protected void readAdditionalSaveData(CompoundTag tag) {
        }

        @Override
        protected void addAdditionalSaveData(CompoundTag tag) {
        }
    }

    @Test
    void blackWaterPullsSeizesThenStrikesAndHoldsFoesNearItsCentre() {
        Level level = world();
        ServerPlayer caster = caster(level);
        // This foe stands 2.5 from the water's centre at z 19.9; the one at z 10 is 9.9 away.
        Zombie near = zombie(level, 0, 0, 17.4);
        Zombie far = zombie(level, 0, 0, 10);
        cast("black_water", 1, caster);
        BlackWaterEntity water = all(level, BlackWaterEntity.class).get(0);
        assertEquals(19.9, water.getZ(), 1e-6);

        // The water seizes nothing for 11 ticks and takes the near foe on tick 12.
        tick(level, 11);
        assertNull(water.grabbed());
        tick(level, 1);
        assertSame(near, water.grabbed());
        // By tick 60 the foe has taken 7 damage and been pulled strictly within 2.5 of the centre,
        // closer than where it started.
        tick(level, 48);
        assertEquals(20 - 7, near.getHealth(), 1e-6);
        assertTrue(near.distanceToSqr(0, near.getY(), 19.9) < 2.5 * 2.5, "pulled in");
        tick(level, 1);
        Vec3 held = near.position();
        // Once held, a jump gives no upward speed, and the foe's x and z stay fixed for the next
        // 39 ticks.
        near.jumpFromGround();
        assertEquals(0, near.getDeltaMovement().y, 1e-9, "no jumping while held");
        tick(level, 39);
        assertEquals(held.x, near.getX(), 1e-9);
        assertEquals(held.z, near.getZ(), 1e-9);
        // 11 + 1 + 48 + 1 + 39 = 100 ticks have run and 8 remain, so the water lasts 108 ticks.
        assertEquals(108 - 100, tickUntilGone(level, BlackWaterEntity.class, 50));
        assertEquals(20, far.getHealth());
        // The far foe is neither hurt nor pulled: its z is still exactly 10.
        assertEquals(10, far.getZ(), 1e-9);
    }

    @Test
    void blackWaterHoldsOnlyThoseNearItsCentreAndLevelWithIt() {
        Level level = world();
        ServerPlayer caster = caster(level);
        // This foe is level with the centre but 6.8 to the side of it.
        Zombie outside = zombie(level, 6.8, 0, 19.9);
        // A two-block pillar at z 19 lifts this foe to y 2, at the centre's z but two blocks above
        // the water.
        stone(level, 0, 0, 19);
        stone(level, 0, 1, 19);
        Zombie raised = zombie(level, 0, 2, 19.9);
        cast("black_water", 1, caster);
        tickUntilGone(level, BlackWaterEntity.class, 200);
        assertEquals(20, outside.getHealth());
        assertEquals(20, raised.getHealth());
    }

    @Test
    void crownsVerdictIsRefusedWithNoFoeInSightInFront() {
        Level level = world();
        ServerPlayer caster = caster(level);
        var spell = Host.spell("crowns_verdict");
        assertFalse(spell.checkPreCastConditions(level, 1, caster, new MagicData()));
        // A foe at z -6 is behind the caster, who looks along +z.
        zombie(level, 0, 0, -6);
        assertFalse(spell.checkPreCastConditions(level, 1, caster, new MagicData()), "behind");
        // A three-block column at x 0, z 4 hides the foe straight ahead at z 6.
        for (int y = 0; y < 3; y++) stone(level, 0, y, 4);
        zombie(level, 0, 0, 6);
        assertFalse(spell.checkPreCastConditions(level, 1, caster, new MagicData()), "out of sight");
        // The foe at (0, 23) is hidden by the same column, and the one at (6, 23.5) is √(36 +
        // 552.25) ≈ 24.25 away, just beyond 24.
        zombie(level, 0, 0, 23);
        zombie(level, 6, 0, 23.5);
        assertFalse(spell.checkPreCastConditions(level, 1, caster, new MagicData()), "past 24 blocks");
    }

    @Test
    void crownsVerdictCrownsTheNearestFoesAndStrikesThemInTurn() {
        Level level = world();
        ServerPlayer caster = caster(level);
        // Four foes at z 5, 8, 11 and 14: only the three nearest get crowns, and the one at 14 is
        // never struck.
        List<Zombie> foes = List.of(zombie(level, 0, 0, 5), zombie(level, 1, 0, 8), zombie(level, -1, 0, 11),
                zombie(level, 0, 0, 14));
        cast("crowns_verdict", 1, caster);
        assertEquals(3, all(level, VerdictCrownEntity.class).size());
        VerdictStormEntity storm = all(level, VerdictStormEntity.class).get(0);
        // The storm hangs 16 up at z 8, which equals the mean z of the three crowned foes, (5 + 8
        // + 11) / 3.
        assertEquals(16, storm.getY(), 1e-9);
        assertEquals(8, storm.getZ(), 1e-9);

        // Nothing lands for 19 ticks; the strikes then fall nearest first on ticks 20, 26 and 32,
        // 14 damage each.
        tick(level, 19);
        foes.forEach(z -> assertEquals(20, z.getHealth()));
        for (int i = 0; i < 3; i++) {
            tick(level, i == 0 ? 1 : 6);
            Zombie z = foes.get(i);
            assertEquals(20 - 14, z.getHealth(), 1e-6);
            assertTrue(z.hasEffect(MobEffects.MOVEMENT_SLOWDOWN) && z.hasEffect(MobEffects.WEAKNESS) && z.hasEffect(FDSRegistry.PINNED));
            // Weakness is read on the tick of the strike, so its full length is 30 ticks.
            assertEquals(30, z.getEffect(MobEffects.WEAKNESS).getDuration());
            z.jumpFromGround();
            assertEquals(0, z.getDeltaMovement().y, 1e-9, "no jumping");
            // The next foe is still whole, so each strike waits its own 6 ticks.
            if (i < 2) assertEquals(20, foes.get(i + 1).getHealth());
        }
        assertEquals(20, foes.get(3).getHealth());
    }

    @Test
    void lastDanceStrikesFoesAsSeatsPassWithACooldownAndNoneInTheBow() {
        Level level = world();
        ServerPlayer caster = caster(level);
        // On the seats' orbit (0.56 of the radius): seat 0 is on it at the start and again from tick 97, seat 1 from
        // tick 47 to 59.
        Vec3 spot = new Vec3(Math.cos(0.2) * 4.48, 0, Math.sin(0.2) * 4.48);
        // The spot lies at angle 0.2 and radius 4.48, which is 0.56 of an 8-block radius.
        Zombie foe = zombie(level, spot.x, 0, spot.z);
        // At 9 blocks from the caster this foe stands outside that 8-block radius.
        Zombie beyond = zombie(level, 0, 0, -9);
        cast("last_dance", 1, caster);
        List<Integer> hits = new ArrayList<>();
        float health = 20;
        // t counts ticks from the cast, and the loop ends once no Last Dance entity is left.
        for (int t = 1; all(level, LastDanceEntity.class).size() > 0; t++) {
            tick(level, 1);
            if (t == 1) {
                assertTrue(foe.getDeltaMovement().horizontalDistance() > 0, "swirled");
                assertTrue(foe.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
                assertTrue(caster.hasEffect(MobEffects.MOVEMENT_SPEED));
            }
            if (foe.getHealth() < health) hits.add(t);
            health = foe.getHealth();
            // The foe holds its ground.
            foe.setPos(spot.x, 0, spot.z);
            foe.setDeltaMovement(Vec3.ZERO);
            // Resetting health to 20 each tick makes every hit show as a drop on the tick it
            // lands, whatever its size.
            foe.setHealth(20);
            health = 20;
        }
        // Seat 1 covers the spot from tick 47 to 59 but strikes only at 47 and 59, 12 ticks apart,
        // with nothing between; seat 0 is back on the spot at 97, yet no hit is listed then.
        assertEquals(List.of(1, 47, 59), hits);
        assertEquals(20, beyond.getHealth());
    }

    @Test
    void longNightBlindsFoesPulsesSevenTimesThenStrikesInFull() {
        Level level = world();
        ServerPlayer caster = caster(level);
        Zombie foe = zombie(level, 0, 0, 4);
        // The foe is set to hunt the caster, so the test can see Long Night make it let go.
        foe.setTarget(caster);
        // A second player, 3 blocks from the caster, is checked for Darkness.
        ServerPlayer rival = new ServerPlayer(level);
        rival.moveTo(3, 0, 0);
        level.addFreshEntity(rival);
        Zombie away = zombie(level, 0, 0, 12);
        cast("long_night", 1, caster);

        tick(level, 10);
        assertTrue(foe.hasEffect(MobEffects.BLINDNESS) && foe.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertTrue(rival.hasEffect(MobEffects.DARKNESS));
        assertNull(foe.getTarget(), "a mob chasing the caster drops it");
        assertTrue(foe.getNavigation().isDone());
        // After 159 ticks, seven pulses of 1.5 have landed, 10.5 in all; the strike on tick 160
        // then kills the foe from 9.5 health.
        tick(level, 149);
        assertEquals(20 - 7 * 1.5, foe.getHealth(), 1e-5);
        tick(level, 1);
        assertFalse(foe.isAlive());
        // 160 ticks have run and 40 remain, so Long Night lasts 200 ticks.
        assertEquals(200 - 160, tickUntilGone(level, LongNightEntity.class, 100));
        assertEquals(20, away.getHealth());
    }

    @Test
    void rimeAscentLiftsAPlayerUnderARoofAndRefusesOtherwise() {
        Level level = world();
        ServerPlayer covered = caster(level);
        // A stone roof at y 4 over the caster: the lift sets the caster on top of it, at y 5.
        stone(level, 0, 4, 0);
        cast("rime_ascent", 1, covered);
        assertEquals(5, covered.getY(), 1e-9);

        var spell = Host.spell("rime_ascent");
        ServerPlayer open = caster(world());
        // Under the open sky the cast is refused, and the caster is shown the open-sky key as its
        // only message.
        assertFalse(spell.checkPreCastConditions(open.level(), 1, open, new MagicData()));
        assertEquals(List.of("message.frozenfortress.surface_lift.open_sky"),
                open.shown.stream().map(Component::getString).toList());
        Zombie zombie = zombie(level, 0, 0, 0);
        // A zombie caster is refused even under this roof.
        assertFalse(spell.checkPreCastConditions(level, 1, zombie, new MagicData()));
    }

    @Test
    void rimePathRaisesSpiresInALineThatStrikeTheFoeOnOne() {
        Level level = world();
        ServerPlayer caster = caster(level);
        // This foe stands 0.9 off the line at z 1.5, on the first spire; the one at x 2.5 is too
        // far aside.
        Zombie onFirst = zombie(level, 0.9, 0, 1.5);
        Zombie aside = zombie(level, 2.5, 0, 5);
        cast("rime_path", 1, caster);
        List<IceSpireEntity> spires = all(level, IceSpireEntity.class);
        assertEquals(9, spires.size());
        for (int k = 0; k < 9; k++) {
            assertEquals(1.5 + k, spires.get(k).getZ(), 1e-6);
            assertEquals(0, spires.get(k).getY(), 1e-9);
            // Spire k stands at z 1.5 + k and rises after 2 + k ticks, so the line goes up one
            // spire a tick, each spire with its own furrow flash.
            assertEquals(2 + k, spires.get(k).delay());
        }
        assertEquals(9, all(level, FlashEntity.class).stream().filter(f -> f.flashKind() == FlashEntity.FURROW).count());

        // The first spire's delay is 2, so the foe is unhurt after 1 tick and loses 4 after 2.
        tick(level, 1);
        assertEquals(20, onFirst.getHealth());
        tick(level, 1);
        assertEquals(20 - 4, onFirst.getHealth(), 1e-6);
        assertTrue(onFirst.getDeltaMovement().y > 0, "thrown up");
        tickUntilGone(level, IceSpireEntity.class, 100);
        // The foe has still lost only 4 once every spire is gone, so it is struck once.
        assertEquals(20 - 4, onFirst.getHealth(), 1e-6);
        assertEquals(20, aside.getHealth());
    }

    @Test
    void rimePathStopsWhereTheGroundRisesMoreThanTwoAndAHalf() {
        Level level = world();
        for (int x = -2; x <= 2; x++) {
            // A wall three high at z 6, from x -2 to 2: spires stop before it, at z 1.5 to 5.5,
            // five in all.
            for (int y = 0; y < 3; y++) stone(level, x, y, 6);
        }
        cast("rime_path", 1, caster(level));
        assertEquals(5, all(level, IceSpireEntity.class).size());
    }

    @Test
    void wintersSorrowRaisesRingsOfSpiresThatRiseInTurn() {
        Level level = world();
        ServerPlayer caster = caster(level);
        // This foe stands on the inner ring's radius, 3.3, at angle 0.35.
        Zombie onSpire = zombie(level, Math.cos(0.35) * 3.3, 0, Math.sin(0.35) * 3.3);
        cast("winters_sorrow", 4, caster);
        List<IceSpireEntity> spires = all(level, IceSpireEntity.class);
        assertEquals(9 + 12 + 15, spires.size());
        double[] radius = {3.3, 5.0, 6.7};
        for (int ring = 0; ring < 3; ring++) {
            // Ring r rises after 8 + 4r ticks at radius 3.3, 5.0 or 6.7, and each ring holds three
            // more spires than the one inside it.
            int delay = 8 + 4 * ring;
            List<IceSpireEntity> inRing = spires.stream().filter(s -> s.delay() == delay).toList();
            assertEquals(9 + 3 * ring, inRing.size());
            for (IceSpireEntity s : inRing) assertEquals(radius[ring], Math.hypot(s.getX(), s.getZ()), 1e-5);
        }
        // The sorrow flash carries the outer radius, 6.7.
        assertEquals(6.7f, flash(level, FlashEntity.SORROW).param(), 1e-5);

        // The inner ring's delay is 8, so the foe is unhurt after 7 ticks and loses 6 on tick 8.
        tick(level, 7);
        assertEquals(20, onSpire.getHealth());
        tick(level, 1);
        assertEquals(20 - 6, onSpire.getHealth(), 1e-6);

        Level one = world();
        cast("winters_sorrow", 1, caster(one));
        // At level 1 only the inner ring of 9 rises.
        assertEquals(9, all(one, IceSpireEntity.class).size());
    }
}
