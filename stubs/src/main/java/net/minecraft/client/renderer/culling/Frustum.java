// Stand-in for Minecraft's Frustum, there so this mod runs here without the game.
package net.minecraft.client.renderer.culling;

public class Frustum {
}
