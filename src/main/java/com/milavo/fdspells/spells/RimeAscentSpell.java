/*
 * The lift lives in another mod and is reached through two static methods looked up by reflection,
 * so this mod builds and runs without that jar. find resolves them once and caches the outcome.
 * checkPreCastConditions asks canStart for a refusal key and shows it to the player, and onCast
 * calls start. A reflection failure is logged, or turned into the needs_fd message, and never
 * thrown out of the spell.
 */
package com.milavo.fdspells.spells;

import com.mojang.logging.LogUtils;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellAnimations;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;

import java.lang.reflect.Method;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Rime Ascent hands the lift over to Frozen Dominion's {@code SurfaceLift}, reached by reflection. When that class
 * can't be found, the cast is refused with a message to the player.
 */
public class RimeAscentSpell extends FrostSpell {

    /**
     * Fully qualified class name, resolved at runtime by Class.forName.
     */
    private static final String LIFT = "com.milavo.frozenfortress.event.SurfaceLift";

    /**
     * Both handles stay null until find succeeds. They are static, so every instance of the spell
     * shares them.
     */
    private static @Nullable Method canStart;

    private static @Nullable Method start;

    /**
     * Set on the first call whatever the outcome, so a failed lookup is not retried.
     */
    private static boolean looked;

    public RimeAscentSpell() {
        super("rime_ascent", SpellRarity.RARE, 1, 60, CastType.LONG, 60, 0, 0, 0, 20);
    }

    /** The lift's methods, looked up once by name so this mod doesn't depend on the other's jar. */
    private static boolean find() {
        if (!looked) {
            looked = true;
            try {
                // Catching Throwable covers a missing class, missing methods and linkage errors
                // alike, and leaves both handles null.
                Class<?> c = Class.forName(LIFT);
                canStart = c.getMethod("canStart", ServerPlayer.class);
                start = c.getMethod("start", ServerPlayer.class);
            } catch (Throwable t) {
                canStart = null;
                start = null;
            }
        }
        // True only when both methods resolved.
        return canStart != null && start != null;
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int level, LivingEntity caster) {
        return List.of(Component.translatable("ui.frozen_dominion_spells.rime_ascent_info"));
    }

    @Override
    public AnimationHolder getCastStartAnimation() {
        return SpellAnimations.CHARGE_RAISED_HAND;
    }

    @Override
    public AnimationHolder getCastFinishAnimation() {
        return SpellAnimations.SELF_CAST_TWO_HANDS;
    }

    @Override
    public boolean checkPreCastConditions(Level world, int level, LivingEntity caster, MagicData data) {
        // Only a server player can start the lift. A client-side player passes this check and a
        // mob is refused.
        if (!(caster instanceof ServerPlayer p)) {
            return caster instanceof Player;
        }
        String why;
        if (!find()) {
            why = "message.frozen_dominion_spells.rime_ascent_needs_fd";
        } else {
            try {
                // canStart is invoked as a static method with a null receiver. It returns null to
                // allow the cast or a translation key naming the reason. A non-String result fails
                // the cast and lands in the catch.
                why = (String) canStart.invoke(null, p);
            } catch (Throwable t) {
                LogUtils.getLogger().warn("Rime Ascent: Frozen Dominion's SurfaceLift failed", t);
                why = "message.frozen_dominion_spells.rime_ascent_needs_fd";
            }
        }
        if (why != null) {
            // Passing true shows the message above the hotbar instead of in chat.
            p.displayClientMessage(Component.translatable(why), true);
            return false;
        }
        return true;
    }

    @Override
    public void onCast(Level world, int level, LivingEntity caster, CastSource source, MagicData data) {
        if (caster instanceof ServerPlayer p && find()) {
            try {
                start.invoke(null, p);
            } catch (Throwable t) {
                // A failed start is only logged; FrostSpell's onCast below still runs.
                LogUtils.getLogger().warn("Rime Ascent: Frozen Dominion's SurfaceLift failed", t);
            }
        }
        super.onCast(world, level, caster, source, data);
    }
}
