// Stand-in for Minecraft's MobCategory, there so this mod runs here without the game.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER,
    MISC
}
