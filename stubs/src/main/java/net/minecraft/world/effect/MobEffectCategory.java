// Stand-in for Minecraft's MobEffectCategory, there so this mod runs here without the game.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    HARMFUL
}
