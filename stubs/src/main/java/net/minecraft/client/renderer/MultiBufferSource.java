// Stand-in for Minecraft's MultiBufferSource, there so this mod runs here without the game.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {

    VertexConsumer getBuffer(RenderType type);
}
