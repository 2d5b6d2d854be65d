// Stand-in for the client's MultiBufferSource: gives the buffer to draw a render type into.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);
}
