// Stand-in for the ragdoll mod's CuriosRenderHelper: draws the curios that belong to a body part, each as a
// humanoid model posed like the part's model, the way curio renderers do.
package dev.leo.sableplayerragdoll.neoforge.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.leo.sableplayerragdoll.block.entity.RagdollPartBlockEntity;
import dev.leo.sableplayerragdoll.block.entity.RagdollPartBlockEntity.BodyPart;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

final class CuriosRenderHelper {
    private CuriosRenderHelper() {
    }

    /** Head curios go on the head, every other curio on the torso. */
    static boolean slotBelongsToPart(String slotId, BodyPart part) {
        return "head".equals(slotId) ? part == BodyPart.HEAD : part == BodyPart.TORSO;
    }

    /** Draws the live entity's curios of the part. */
    static void render(BodyPart part, LivingEntity livingEntity, RenderLayerParent<?, ?> layerParent, PoseStack poseStack, MultiBufferSource buffer, int light, float partialTick) {
        CuriosApi.getCuriosInventory(livingEntity).ifPresent(inventory -> inventory.getCurios().forEach((slotId, handler) -> {
            IDynamicStackHandler stacks = handler.getStacks();
            for (int i = 0; i < stacks.getSlots(); i++) {
                if (slotBelongsToPart(slotId, part)) renderCurio(stacks.getStackInSlot(i), livingEntity, layerParent, poseStack, buffer, light);
            }
        }));
    }

    /** Draws the curios stored on the part. */
    static void renderFromStored(BodyPart part, RagdollPartBlockEntity be, LivingEntity livingEntity, RenderLayerParent<?, ?> layerParent, PoseStack poseStack, MultiBufferSource buffer, int light, float partialTick) {
        be.getCurioItems().forEach((slotId, stacks) -> {
            for (ItemStack stack : stacks) {
                if (slotBelongsToPart(slotId, part)) renderCurio(stack, livingEntity, layerParent, poseStack, buffer, light);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static void renderCurio(ItemStack stack, LivingEntity entity, RenderLayerParent<?, ?> layerParent, PoseStack poseStack, MultiBufferSource buffer, int light) {
        if (stack.isEmpty()) return;
        HumanoidModel<LivingEntity> curioModel = new HumanoidModel<>(new BlockEntityRendererProvider.Context().bakeLayer(ModelLayers.PLAYER));
        ((HumanoidModel<LivingEntity>) layerParent.getModel()).copyPropertiesTo(curioModel);
        if (entity != null) curioModel.setupAnim(entity, 0F, 0F, 0F, 0F, 0F);
        ResourceLocation texture = ResourceLocation.withDefaultNamespace("textures/curio/" + stack.getItem() + ".png");
        curioModel.renderToBuffer(poseStack, buffer.getBuffer(RenderType.entityTranslucent(texture)), light, 0);
    }
}
