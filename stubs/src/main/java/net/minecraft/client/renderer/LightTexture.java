// Stand-in for Minecraft's LightTexture, there so this mod runs here without the game.
package net.minecraft.client.renderer;

public final class LightTexture {
    /** Block and sky light both at 15, packed. */
    public static final int FULL_BRIGHT = 15728880;

    private LightTexture() {
    }
}
