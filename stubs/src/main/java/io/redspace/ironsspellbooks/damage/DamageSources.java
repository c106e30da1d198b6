// Stand-in for Iron's Spells' DamageSources, there so this mod runs here without the game.
package io.redspace.ironsspellbooks.damage;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class DamageSources {

    private DamageSources() {
    }

    /** Hurts a living target; says whether the damage landed. */
    public static boolean applyDamage(Entity target, float amount, DamageSource source) {
        return target instanceof LivingEntity living && living.hurt(source, amount);
    }
}
