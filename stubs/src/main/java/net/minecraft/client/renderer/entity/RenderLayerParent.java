// Stand-in for the client's RenderLayerParent: what gives a render layer its parent model.
package net.minecraft.client.renderer.entity;

public interface RenderLayerParent<T, M> {
    M getModel();
}
