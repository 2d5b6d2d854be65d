// Stand-in for the client's SkeletonModel: the humanoid model of the skeleton mob.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Mob;

public class SkeletonModel<T extends Mob> extends HumanoidModel<T> {
    public SkeletonModel(ModelPart root) {
        super(root);
    }
}
