/*
 * Checks what FDSEvents does around a frost shell and litany runes: a hit on a shelled owner with
 * absorption spawns one hit flash placed toward the attacker, the shell keeps to its owner's feet,
 * and a caster's hit sends the nearest orbiting rune after the foe. Each test uses its own world;
 * the shell helper is shared.
 */
package com.milavo.fdspells;

import static com.milavo.fdspells.Host.all;
import static com.milavo.fdspells.Host.caster;
import static com.milavo.fdspells.Host.tick;
import static com.milavo.fdspells.Host.world;
import static com.milavo.fdspells.Host.zombie;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milavo.fdspells.entity.FlashEntity;
import com.milavo.fdspells.entity.FrostShellEntity;
import com.milavo.fdspells.entity.LitanyRuneEntity;
import com.milavo.fdspells.registry.FDSRegistry;

import io.redspace.ironsspellbooks.registries.MobEffectRegistry;

import java.util.Comparator;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class EventsTest {

    /**
     * Places a shell on the owner with a life of 100 ticks and param 1.2, the distance from the
     * owner at which the checks below expect the hit flash.
     */
    private static FrostShellEntity shell(Level level, LivingEntity owner) {
        FrostShellEntity shell = new FrostShellEntity(FDSRegistry.FROST_SHELL.get(), level);
        shell.moveTo(owner.getX(), owner.getY(), owner.getZ());
        shell.setup(owner, 0, 1, 100);
        shell.setParam(1.2f);
        level.addFreshEntity(shell);
        return shell;
    }

    @Test
    void aFrostShellFlashesTowardTheHitWhileItsOwnerHasAbsorption() {
        Level level = world();
        // Victim at the origin and foe 3 along +X: the flash is expected 1.2 toward the foe at
        // half the zombie's 1.95 height, its vector pointing along +X.
        Zombie victim = zombie(level, 0, 0, 0);
        Zombie foe = zombie(level, 3, 0, 0);
        shell(level, victim);
        victim.setAbsorptionAmount(4);
        victim.hurt(new DamageSource(foe, foe), 2);
        List<FlashEntity> flashes = all(level, FlashEntity.class);
        assertEquals(1, flashes.size());
        FlashEntity hit = flashes.get(0);
        assertEquals(FlashEntity.HIT, hit.flashKind());
        assertEquals(1.2, hit.getX(), 1e-6);
        assertEquals(1.95 / 2, hit.getY(), 1e-6);
        assertEquals(1, hit.vec().x, 1e-6);

        // A hit with no attacker has no direction, so the flash sits on top of the owner, at x 0
        // and the full height 1.95.
        victim.hurt(new DamageSource(null, null), 1);
        FlashEntity top = all(level, FlashEntity.class).get(1);
        assertEquals(0, top.getX(), 1e-6);
        assertEquals(1.95, top.getY(), 1e-6);

        // A zero-damage hit and a hit once absorption is gone add no flash, so the count stays at
        // 2.
        victim.hurt(new DamageSource(foe, foe), 0);
        victim.setAbsorptionAmount(0);
        victim.hurt(new DamageSource(foe, foe), 2);
        assertEquals(2, all(level, FlashEntity.class).size());

        // On a client level a shelled hit still passes through the events, but no sound is played
        // there.
        ClientLevel client = new ClientLevel();
        Zombie seen = zombie(client, 0, 0, 0);
        shell(client, seen);
        seen.setAbsorptionAmount(4);
        seen.hurt(new DamageSource(foe, foe), 2);
        assertTrue(client.sounds.isEmpty());
    }

    @Test
    void aFrostShellStaysAtItsOwnersFeetUntilTheOwnerIsGone() {
        Level level = world();
        Zombie owner = zombie(level, 0, 0, 0);
        FrostShellEntity shell = shell(level, owner);
        // The owner moves and the shell catches up on the next tick; once the owner is discarded
        // the shell removes itself.
        owner.setPos(2, 0, 3);
        tick(level, 1);
        assertEquals(2, shell.getX(), 1e-9);
        assertEquals(3, shell.getZ(), 1e-9);
        owner.discard();
        tick(level, 1);
        assertTrue(shell.isRemoved());
    }

    @Test
    void theRuneNearestTheFoeSeeksItWhenTheCasterHitsIt() {
        Level level = world();
        ServerPlayer caster = caster(level);
        // Three runes share orbit slots 0..2 of 3; one tick places them on the orbit before the
        // foe appears.
        List<LitanyRuneEntity> runes = IntStream.range(0, 3).mapToObj(slot -> {
            LitanyRuneEntity rune = new LitanyRuneEntity(FDSRegistry.LITANY_RUNE.get(), level);
            rune.setup(caster, 5, 1, 0);
            rune.orbit(Host.spell("rime_path"), slot, 3);
            level.addFreshEntity(rune);
            return rune;
        }).toList();
        tick(level, 1);
        Zombie foe = zombie(level, 3, 0, 0);
        LitanyRuneEntity nearest = runes.stream().min(Comparator.comparingDouble(r -> r.distanceToSqr(foe))).orElseThrow();

        foe.hurt(new DamageSource(caster, caster), 1);
        assertFalse(nearest.orbiting());
        assertEquals(2, runes.stream().filter(LitanyRuneEntity::orbiting).count());
        // Up to 60 ticks for the seeking rune to reach the foe and vanish on impact.
        for (int t = 0; t < 60 && !nearest.isRemoved(); t++) tick(level, 1);
        assertTrue(nearest.isRemoved());
        // 20 health less the caster's 1 and the rune's 5; the rune also leaves chill, slowness and
        // a freeze at least 80 ticks past the freezing threshold.
        assertEquals(20 - 1 - 5, foe.getHealth(), 1e-6);
        assertTrue(foe.hasEffect(MobEffectRegistry.CHILLED) && foe.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertTrue(foe.getTicksFrozen() >= foe.getTicksRequiredToFreeze() + 80);

        LitanyRuneEntity other = runes.stream().filter(r -> r != nearest).findFirst().orElseThrow();
        // This hit comes directly from a rune rather than from the caster, so no further rune
        // leaves its orbit.
        foe.hurt(new DamageSource(other, caster), 1);
        assertTrue(runes.stream().filter(r -> r != nearest).allMatch(LitanyRuneEntity::orbiting));
    }
}
