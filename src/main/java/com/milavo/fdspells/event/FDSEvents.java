package com.milavo.fdspells.event;

import com.milavo.fdspells.entity.FrostShellEntity;
import com.milavo.fdspells.entity.LitanyRuneEntity;

import java.util.Comparator;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber(modid = "frozen_dominion_spells")
public final class FDSEvents {

    private FDSEvents() {
    }

    /**
     * While the victim still has absorption, every Frost Shell it owns nearby is told where the hit came from.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onHurt(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        // Only the server reacts, and only to positive damage; a zero or negative hit neither
        // wakes shells nor steers runes.
        if (victim.level().isClientSide || event.getAmount() <= 0) {
            return;
        }
        if (victim.getAbsorptionAmount() > 0.0F) {
            // Only shells owned by the victim and within 2 blocks of its box are told.
            for (FrostShellEntity shell : victim.level().getEntitiesOfClass(FrostShellEntity.class,
                    victim.getBoundingBox().inflate(2.0), s -> s.ownedBy(victim))) {
                shell.struck(event.getSource().getSourcePosition());
            }
        }

        // When the attacker hits a foe with anything but a rune, the nearest of its orbiting runes seeks that foe.
        Entity source = event.getSource().getDirectEntity();
        // A hit made by a rune never sends another rune. Self-damage and hits with no living
        // attacker are ignored as well.
        if (source instanceof LitanyRuneEntity
                || !(event.getSource().getEntity() instanceof LivingEntity caster) || caster == victim) {
            return;
        }
        // Runes are gathered around the attacker, within 4 blocks, not around the victim.
        List<LitanyRuneEntity> ring = victim.level().getEntitiesOfClass(LitanyRuneEntity.class,
                caster.getBoundingBox().inflate(4.0), r -> r.orbiting() && r.ownedBy(caster));
        if (ring.isEmpty() || !LitanyRuneEntity.isFoe(caster, victim)) {
            return;
        }
        // Only one rune seeks per hit: the one nearest the victim.
        ring.stream().min(Comparator.comparingDouble(r -> r.distanceToSqr(victim))).ifPresent(r -> r.seek(victim));
    }
}
