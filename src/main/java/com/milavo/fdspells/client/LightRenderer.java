/*
 * Hands each entity's drawing to the painter given at construction, skipping frustum culling and
 * shadows. For an Fx entity the paint call runs inside a pushed pose translated by that entity's
 * draw shift for the partial tick; any other entity is painted in the pose as passed in.
 */
package com.milavo.fdspells.client;

import com.milavo.fdspells.entity.Fx;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Renderer for fx entities: paints the spell's light through the supplied
 * {@link SpellLight.Painter}. Always rendered, and casts no shadow.
 */
public class LightRenderer<T extends Entity> extends EntityRenderer<T> {

    private final SpellLight.Painter<T> painter;

    public LightRenderer(EntityRendererProvider.Context pCtx, SpellLight.Painter<T> painter) {
        super(pCtx);
        this.painter = painter;
        this.shadowRadius = 0;
    }

    @Override
    public boolean shouldRender(T pLivingEntity, Frustum pCamera, double pCamX, double pCamY, double pCamZ) {
        // Returning true draws the entity even when its bounding box lies outside the view
        // frustum.
        return true;
    }

    @Override
    public void render(T pEntity, float pEntityYaw, float pPartialTick, PoseStack pPoseStack, MultiBufferSource pBuffer, int pPackedLight) {
        // fx entities are painted offset by their draw shift for this partial tick
        if (pEntity instanceof Fx fx) {
            Vec3 shift = fx.drawShift(pPartialTick);
            // The push/pop pair keeps the shift out of later rendering, and the return stops a
            // second, unshifted paint below.
            pPoseStack.pushPose();
            pPoseStack.translate(shift.x, shift.y, shift.z);
            painter.paint(pEntity, pPartialTick, pPoseStack, pBuffer);
            pPoseStack.popPose();
            return;
        }
        painter.paint(pEntity, pPartialTick, pPoseStack, pBuffer);
    }

    @Override
    public ResourceLocation getTextureLocation(T pEntity) {
        // Only reported here; the painter picks its own buffers and textures.
        return LightFx.GLOW;
    }
}
