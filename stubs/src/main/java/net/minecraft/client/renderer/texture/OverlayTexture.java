// Stand-in for Minecraft's OverlayTexture, there so this mod runs here without the game.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    public static final int NO_OVERLAY = 655360;

    private OverlayTexture() {
    }
}
