// Stand-in for Iron's Spells' MobEffectRegistry, there so this mod runs here without the game.
package io.redspace.ironsspellbooks.registries;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;

public final class MobEffectRegistry {
    public static final Holder<MobEffect> CHILLED = Holder.direct(new MobEffect("effect.irons_spellbooks.chilled"));

    private MobEffectRegistry() {
    }
}
