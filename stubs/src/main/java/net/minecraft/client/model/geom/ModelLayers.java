// Stand-in for the client's ModelLayers: the two layers the mod and the ragdoll renderer bake.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public final class ModelLayers {
    public static final ModelLayerLocation PLAYER = new ModelLayerLocation(ResourceLocation.withDefaultNamespace("player"), "main");
    public static final ModelLayerLocation SKELETON = new ModelLayerLocation(ResourceLocation.withDefaultNamespace("skeleton"), "main");

    private ModelLayers() {
    }
}
