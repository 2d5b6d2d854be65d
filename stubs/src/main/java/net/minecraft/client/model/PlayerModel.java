// Stand-in for the client's PlayerModel: the humanoid model with the jacket, sleeve and pants overlays.
package net.minecraft.client.model;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart jacket;
    public final ModelPart leftSleeve;
    public final ModelPart rightSleeve;
    public final ModelPart leftPants;
    public final ModelPart rightPants;

    public PlayerModel(ModelPart root, boolean slim) {
        // The slim flag is ignored and no ear or cloak part is read; the game's player model keeps
        // slim and takes both parts.
        super(root);
        jacket = root.getChild("jacket");
        leftSleeve = root.getChild("left_sleeve");
        rightSleeve = root.getChild("right_sleeve");
        leftPants = root.getChild("left_pants");
        rightPants = root.getChild("right_pants");
    }

    @Override
    public void setAllVisible(boolean visible) {
        super.setAllVisible(visible);
        for (ModelPart part : List.of(jacket, leftSleeve, rightSleeve, leftPants, rightPants)) part.visible = visible;
    }

    @Override
    protected Iterable<ModelPart> bodyParts() {
        List<ModelPart> parts = new ArrayList<>();
        super.bodyParts().forEach(parts::add);
        parts.addAll(List.of(leftPants, rightPants, leftSleeve, rightSleeve, jacket));
        return parts;
    }
}
