// Stand-in for Mojang's VertexConsumer, there so this mod runs here without the game: a consumer here takes the
// vertices' positions, and the rest of each vertex is passed over unless it wants it.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface VertexConsumer {

    VertexConsumer addVertex(float x, float y, float z);

    default VertexConsumer setColor(float r, float g, float b, float a) {
        return this;
    }

    default VertexConsumer setUv(float u, float v) {
        return this;
    }

    default VertexConsumer setOverlay(int overlay) {
        return this;
    }

    default VertexConsumer setLight(int light) {
        return this;
    }

    default VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }

    /** A vertex at the point moved by the pose. */
    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        Vector3f at = pose.transformPosition(x, y, z, new Vector3f());
        return addVertex(at.x(), at.y(), at.z());
    }
}
