// Stand-in for the ragdoll mod's RagdollPartBlockEntityRenderer: draws a ragdoll part as its limb of the player
// model in the skin texture, then the curios that belong to that part.
package dev.leo.sableplayerragdoll.neoforge.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.leo.sableplayerragdoll.block.entity.RagdollPartBlockEntity;
import dev.leo.sableplayerragdoll.block.entity.RagdollPartBlockEntity.BodyPart;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class RagdollPartBlockEntityRenderer {
    private static final ResourceLocation SKIN_TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png");

    private static PlayerModel<LivingEntity> activeModel;
    private static BodyPart activePart;

    private final PlayerModel<LivingEntity> model;
    private final RenderLayerParent<LivingEntity, PlayerModel<LivingEntity>> layerParent;
    private ResourceLocation currentTexture;
    /** The cape drawn with the torso; the stand-in's players wear none. */
    private ResourceLocation currentCapeTexture;

    public RagdollPartBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        model = new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false);
        layerParent = () -> model;
    }

    /** The model of the part being rendered, or null outside a render. */
    public static PlayerModel<?> currentModel() {
        return activeModel;
    }

    /** The body part being rendered, or null outside a render. */
    public static BodyPart activeBodyPart() {
        return activePart;
    }

    public void render(RagdollPartBlockEntity be, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int combinedLight, int combinedOverlay) {
        BodyPart part = be.getBodyPart();
        activeModel = model;
        activePart = part;
        LivingEntity entity = getRenderEntity(be);
        currentTexture = SKIN_TEXTURE;
        currentCapeTexture = null;
        renderLayers(be, part, entity, poseStack, buffer, combinedLight, partialTick);
        if (entity != null) {
            CuriosRenderHelper.render(part, entity, layerParent, poseStack, buffer, combinedLight, partialTick);
        } else {
            CuriosRenderHelper.renderFromStored(part, be, null, layerParent, poseStack, buffer, combinedLight, partialTick);
        }
        activeModel = null;
        activePart = null;
    }

    /** The live player whose skin the part shows, when that player is in the client level. */
    protected LivingEntity getRenderEntity(RagdollPartBlockEntity be) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || be.skinProfile() == null) return null;
        return minecraft.level.getPlayerByUUID(be.skinProfile().getId());
    }

    private void renderLayers(RagdollPartBlockEntity be, BodyPart part, LivingEntity entity, PoseStack poseStack, MultiBufferSource buffer, int combinedLight, float partialTick) {
        model.setAllVisible(false);
        for (ModelPart limb : switch (part) {
            case HEAD -> new ModelPart[]{model.head, model.hat};
            case TORSO -> new ModelPart[]{model.body, model.jacket};
            case LEFT_ARM -> new ModelPart[]{model.leftArm, model.leftSleeve};
            case RIGHT_ARM -> new ModelPart[]{model.rightArm, model.rightSleeve};
            case LEFT_LEG -> new ModelPart[]{model.leftLeg, model.leftPants};
            case RIGHT_LEG -> new ModelPart[]{model.rightLeg, model.rightPants};
        }) {
            limb.visible = true;
        }
        model.renderToBuffer(poseStack, buffer.getBuffer(RenderType.entityTranslucent(currentTexture)), combinedLight, 0);
    }
}
