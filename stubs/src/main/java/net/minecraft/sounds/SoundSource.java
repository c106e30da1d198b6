// Stand-in for Minecraft's SoundSource, there so this mod runs here without the game.
package net.minecraft.sounds;

public enum SoundSource {
    PLAYERS
}
