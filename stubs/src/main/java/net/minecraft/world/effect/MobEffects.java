// Stand-in for Minecraft's MobEffects, there so this mod runs here without the game.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SPEED = effect("speed");
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = effect("slowness");
    public static final Holder<MobEffect> JUMP = effect("jump_boost");
    public static final Holder<MobEffect> WEAKNESS = effect("weakness");
    public static final Holder<MobEffect> BLINDNESS = effect("blindness");
    public static final Holder<MobEffect> GLOWING = effect("glowing");
    public static final Holder<MobEffect> DARKNESS = effect("darkness");

    private MobEffects() {
    }

    /**
     * Unregistered holders without Minecraft's attribute modifiers, so speed, slowness and
     * weakness carry none.
     */
    private static Holder<MobEffect> effect(String name) {
        return Holder.direct(new MobEffect("effect.minecraft." + name));
    }
}
