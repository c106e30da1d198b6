// Stand-in for Mojang's VertexConsumer, there so this mod runs here without the game.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface VertexConsumer {

    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(float r, float g, float b, float a);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setOverlay(int overlay);

    VertexConsumer setLight(int light);

    VertexConsumer setNormal(float x, float y, float z);

    /** A vertex at the point moved by the pose. */
    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        Vector3f at = pose.transformPosition(x, y, z, new Vector3f());
        return addVertex(at.x(), at.y(), at.z());
    }
}
