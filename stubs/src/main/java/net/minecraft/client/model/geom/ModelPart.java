// Stand-in for the client's ModelPart: a pivot offset (in pixels), visibility and children; rendering adds one
// vertex at the part's pivot for each visible part.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;

public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public boolean visible = true;
    private final Map<String, ModelPart> children;

    public ModelPart(float x, float y, float z, Map<String, ModelPart> children) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        return children.get(name);
    }

    public void copyFrom(ModelPart other) {
        x = other.x;
        y = other.y;
        z = other.z;
    }

    public void render(PoseStack poseStack, VertexConsumer consumer, int light, int overlay) {
        if (!visible) return;
        poseStack.pushPose();
        poseStack.translate(x / 16F, y / 16F, z / 16F);
        float[] t = poseStack.last();
        consumer.addVertex(t[0], t[1], t[2]);
        for (ModelPart child : children.values()) child.render(poseStack, consumer, light, overlay);
        poseStack.popPose();
    }
}
