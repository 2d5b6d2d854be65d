// Stand-in for Minecraft's VertexConsumer: what a model part is drawn into, one vertex at the part's pivot.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    void addVertex(float x, float y, float z);
}
