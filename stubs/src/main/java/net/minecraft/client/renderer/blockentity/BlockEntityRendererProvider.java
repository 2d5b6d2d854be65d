// Stand-in for the client's BlockEntityRendererProvider: its Context bakes model layers into part trees.
package net.minecraft.client.renderer.blockentity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;

public interface BlockEntityRendererProvider {
    class Context {
        /** A fresh humanoid part tree, pivots in pixels, with the player's overlay parts. */
        public ModelPart bakeLayer(ModelLayerLocation layer) {
            Map<String, ModelPart> parts = new LinkedHashMap<>();
            for (String name : new String[]{"head", "hat", "body", "jacket"}) parts.put(name, part(0, 0));
            parts.put("right_arm", part(-5, 2));
            parts.put("right_sleeve", part(-5, 2));
            parts.put("left_arm", part(5, 2));
            parts.put("left_sleeve", part(5, 2));
            parts.put("right_leg", part(-1.9F, 12));
            parts.put("right_pants", part(-1.9F, 12));
            parts.put("left_leg", part(1.9F, 12));
            parts.put("left_pants", part(1.9F, 12));
            return new ModelPart(0, 0, 0, parts);
        }

        private static ModelPart part(float x, float y) {
            return new ModelPart(x, y, 0, Map.of());
        }
    }
}
