// Stand-in for the client's HumanoidModel: the seven humanoid parts, drawn as head parts then body parts.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> {
    public final ModelPart head;
    public final ModelPart hat;
    public final ModelPart body;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;
    public boolean young;
    public boolean crouching;

    public HumanoidModel(ModelPart root) {
        head = root.getChild("head");
        hat = root.getChild("hat");
        body = root.getChild("body");
        rightArm = root.getChild("right_arm");
        leftArm = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
    }

    public void setAllVisible(boolean visible) {
        for (ModelPart part : List.of(head, hat, body, rightArm, leftArm, rightLeg, leftLeg)) part.visible = visible;
    }

    /**
     * Only records crouching and copies the head's offset onto the hat, ignoring every angle
     * argument; the game's model also turns the head by yaw and pitch and swings the limbs.
     */
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        crouching = entity.isCrouching();
        hat.copyFrom(head);
    }

    /** Copies the pose (not the visibility) of every part onto the other model. */
    public void copyPropertiesTo(HumanoidModel<T> other) {
        other.young = young;
        other.crouching = crouching;
        other.head.copyFrom(head);
        other.hat.copyFrom(hat);
        other.body.copyFrom(body);
        other.rightArm.copyFrom(rightArm);
        other.leftArm.copyFrom(leftArm);
        other.rightLeg.copyFrom(rightLeg);
        other.leftLeg.copyFrom(leftLeg);
    }

    protected Iterable<ModelPart> headParts() {
        return List.of(head);
    }

    protected Iterable<ModelPart> bodyParts() {
        return List.of(body, rightArm, leftArm, rightLeg, leftLeg, hat);
    }

    public void renderToBuffer(PoseStack poseStack, VertexConsumer consumer, int light, int overlay) {
        headParts().forEach(part -> part.render(poseStack, consumer, light, overlay));
        bodyParts().forEach(part -> part.render(poseStack, consumer, light, overlay));
    }
}
