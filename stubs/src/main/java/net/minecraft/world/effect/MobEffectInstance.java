// Stand-in for Minecraft's MobEffectInstance, there so this mod runs here without the game.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.util.Mth;

public class MobEffectInstance {
    private final Holder<MobEffect> effect;
    private int duration;
    private final int amplifier;

    public MobEffectInstance(Holder<MobEffect> effect, int duration) {
        this(effect, duration, 0);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true, true);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible,
                             boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        // Never negative: a level past 127 no longer wraps round as a byte.
        this.amplifier = Mth.clamp(amplifier, 0, 255);
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    /** Counts one tick down; false once it has run out. */
    public boolean tick() {
        return --duration > 0;
    }
}
