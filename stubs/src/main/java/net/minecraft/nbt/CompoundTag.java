// Stand-in for Minecraft's CompoundTag, there so this mod runs here without the game (nothing is saved here).
package net.minecraft.nbt;

public class CompoundTag {
}
