// Stand-in for Iron's Spells' SpellDamageSource, there so this mod runs here without the game.
package io.redspace.ironsspellbooks.damage;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

public class SpellDamageSource extends DamageSource {
    protected SpellDamageSource(@Nullable Entity directEntity, @Nullable Entity causingEntity, AbstractSpell spell) {
        super(directEntity, causingEntity);
    }

    public static SpellDamageSource source(@Nullable Entity directEntity, @Nullable Entity causingEntity, AbstractSpell spell) {
        return new SpellDamageSource(directEntity, causingEntity, spell);
    }
}
