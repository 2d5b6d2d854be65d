/*
 * Patches the ragdoll part block entity renderer in two ways. For corpse parts, when the Curios
 * fix setting is on, the entity used for rendering is swapped for a dummy player obtained from
 * ClientCuriosCompat. When skeleton transformation is on and the block entity reports itself as a
 * skeleton, renderLayers uses the vanilla skeleton texture, a cutout render type, and a skeleton
 * model showing only that part's limb in place of the player model. The current block entity and
 * body part are kept in fields so the redirects can read them. The return of render clears those
 * fields and pops the Curios mask.
 */
package dev.leo.ragdollcorpsecompat.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.leo.ragdollcorpsecompat.bridge.ClientCuriosCompat;
import dev.leo.ragdollcorpsecompat.bridge.SkeletonRagdollPart;
import dev.leo.ragdollcorpsecompat.config.RagdollCorpseCompatConfig;
import dev.leo.sableplayerragdoll.block.entity.RagdollPartBlockEntity;
import dev.leo.sableplayerragdoll.neoforge.client.RagdollPartBlockEntityRenderer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.SkeletonModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.AbstractSkeleton;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Renderer patches for ragdoll parts: corpses render through a dummy player
 * for Curios, and skeleton-transformed parts are drawn with the vanilla
 * skeleton model and texture instead of the player model.
 */
@Mixin(value = RagdollPartBlockEntityRenderer.class, remap = false)
public abstract class RagdollPartBlockEntityRendererMixin {

    /**
     * This is the vanilla skeleton texture path in the default namespace, shared by every renderer
     * instance.
     */
    @Unique
    private static final ResourceLocation SKELETON_TEXTURE =
        ResourceLocation.withDefaultNamespace("textures/entity/skeleton/skeleton.png");

    /**
     * This is a shadow of the target's own field, so assignments here write the renderer's real
     * texture field.
     */
    @Shadow(remap = false) private ResourceLocation currentTexture;

    @Shadow(remap = false) private ResourceLocation currentCapeTexture;

    /**
     * Baked once in the constructor and reused for every skeleton part this renderer draws.
     */
    @Unique
    private SkeletonModel<AbstractSkeleton> ragdollCorpseCompat$skeletonModel;

    /**
     * Set at the head of render and of renderLayers, and cleared at render's return. The redirects
     * read it.
     */
    @Unique
    private RagdollPartBlockEntity ragdollCorpseCompat$currentBe;

    /**
     * Set only in renderLayers, so it stays null for a render call until renderLayers runs.
     */
    @Unique
    private RagdollPartBlockEntity.BodyPart ragdollCorpseCompat$currentPart;

    @Inject(method = "<init>", at = @At("TAIL"), remap = false)
    private void ragdollCorpseCompat$onInit(
        BlockEntityRendererProvider.Context ctx,
        CallbackInfo ci
    ) {
        // Bakes the vanilla skeleton layer from the renderer context, so the skeleton model has
        // real geometry.
        final ModelPart root = ctx.bakeLayer(ModelLayers.SKELETON);
        this.ragdollCorpseCompat$skeletonModel = new SkeletonModel<>(root);
        this.ragdollCorpseCompat$skeletonModel.leftLeg.x = 1.9F;
        this.ragdollCorpseCompat$skeletonModel.rightLeg.x = -1.9F;
    }

    @Inject(method = "render(Ldev/leo/sableplayerragdoll/block/entity/RagdollPartBlockEntity;FLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;II)V", at = @At("HEAD"), remap = false)
    private void ragdollCorpseCompat$captureCurrentBe(
        RagdollPartBlockEntity be,
        float partialTick,
        PoseStack poseStack,
        MultiBufferSource buffer,
        int combinedLight,
        int combinedOverlay,
        CallbackInfo ci
    ) {
        // Captured here so the corpse and skeleton logic can read the block entity while the
        // original render runs.
        this.ragdollCorpseCompat$currentBe = be;
    }

    @Inject(method = "render(Ldev/leo/sableplayerragdoll/block/entity/RagdollPartBlockEntity;FLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;II)V", at = @At("RETURN"), remap = false)
    private void ragdollCorpseCompat$clearCurrentBe(
        RagdollPartBlockEntity be,
        float partialTick,
        PoseStack poseStack,
        MultiBufferSource buffer,
        int combinedLight,
        int combinedOverlay,
        CallbackInfo ci
    ) {
        // Clearing both fields stops a later call from reading a stale block entity or part. Then
        // the bridge pops a parent model mask and restores any masked models.
        this.ragdollCorpseCompat$currentBe = null;
        this.ragdollCorpseCompat$currentPart = null;
        ClientCuriosCompat.popParentModelMask();
        ClientCuriosCompat.restoreMaskedModels();
    }

    @Inject(method = "getRenderEntity", at = @At("HEAD"), cancellable = true, remap = false)
    private void ragdollCorpseCompat$useCorpseDummyPlayer(
        RagdollPartBlockEntity be,
        CallbackInfoReturnable<LivingEntity> cir
    ) {
        // Keeps the original entity lookup for a null block entity, a non-corpse part, or when the
        // Curios fix is off.
        if (be == null || !be.isCorpse() || !RagdollCorpseCompatConfig.isFixCuriosRendering()) {
            return;
        }

        final LivingEntity dummy = ClientCuriosCompat.getOrCreateCorpseRenderPlayer(be);
        // A null dummy also falls through to the original lookup.
        if (dummy != null) {
            cir.setReturnValue(dummy);
        }
    }

    @Inject(method = "renderLayers", at = @At("HEAD"), remap = false)
    private void ragdollCorpseCompat$overrideSkeletonTexture(
        RagdollPartBlockEntity be,
        RagdollPartBlockEntity.BodyPart part,
        LivingEntity entity,
        PoseStack poseStack,
        MultiBufferSource buffer,
        int combinedLight,
        float partialTick,
        CallbackInfo ci
    ) {
        // These are stored before the setting check, so the redirects below see this part even
        // when transformation is off.
        this.ragdollCorpseCompat$currentBe = be;
        this.ragdollCorpseCompat$currentPart = part;

        if (be == null || !RagdollCorpseCompatConfig.isEnableSkeletonTransformation()) {
            return;
        }

        // The cast requires the block entity to implement SkeletonRagdollPart; one that does not
        // would throw ClassCastException here.
        if (((SkeletonRagdollPart) be).ragdollCorpseCompat$isSkeleton()) {
            this.currentTexture = SKELETON_TEXTURE;
            // The cape texture is cleared together with the skin swap for skeleton parts.
            this.currentCapeTexture = null;
        }
    }

    @Redirect(
        method = "renderLayers",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/model/PlayerModel;renderToBuffer(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;II)V"
        ),
        remap = false
    )
    private void ragdollCorpseCompat$renderPartOrSkeleton(
        PlayerModel<?> playerModel,
        PoseStack poseStack,
        VertexConsumer vertexConsumer,
        int packedLight,
        int packedOverlay
    ) {
        // Reads the fields set by the HEAD injection on renderLayers, because a redirect only
        // receives the redirected call's receiver and arguments.
        final RagdollPartBlockEntity be = this.ragdollCorpseCompat$currentBe;
        final RagdollPartBlockEntity.BodyPart part = this.ragdollCorpseCompat$currentPart;

        // There are three fall-throughs that draw the player model exactly as the original call
        // would: no block entity or the setting is off, the part is not a skeleton, or there is no
        // baked model or no part.
        if (be == null || !RagdollCorpseCompatConfig.isEnableSkeletonTransformation()) {
            playerModel.renderToBuffer(poseStack, vertexConsumer, packedLight, packedOverlay);
            return;
        }

        if (!((SkeletonRagdollPart) be).ragdollCorpseCompat$isSkeleton()) {
            playerModel.renderToBuffer(poseStack, vertexConsumer, packedLight, packedOverlay);
            return;
        }

        if (this.ragdollCorpseCompat$skeletonModel == null || part == null) {
            playerModel.renderToBuffer(poseStack, vertexConsumer, packedLight, packedOverlay);
            return;
        }

        final SkeletonModel<AbstractSkeleton> skeleton = this.ragdollCorpseCompat$skeletonModel;

        // Only the limb belonging to this ragdoll part is drawn
        skeleton.setAllVisible(false);
        // Resets state left on the shared model by earlier use, so it does not carry into this
        // draw.
        skeleton.young = false;
        skeleton.crouching = false;

        // Example: LEFT_ARM makes only leftArm visible, while HEAD shows the head plus its hat
        // overlay. Any other part leaves everything hidden, so nothing is drawn.
        switch (part) {
            case HEAD:
                skeleton.head.visible = true;
                skeleton.hat.visible = true;
                break;
            case TORSO:
                skeleton.body.visible = true;
                break;
            case LEFT_ARM:
                skeleton.leftArm.visible = true;
                break;
            case RIGHT_ARM:
                skeleton.rightArm.visible = true;
                break;
            case LEFT_LEG:
                skeleton.leftLeg.visible = true;
                break;
            case RIGHT_LEG:
                skeleton.rightLeg.visible = true;
                break;
            default:
                break;
        }

        // The push and pop keep the arm offset from leaking into later draws on the same pose
        // stack.
        poseStack.pushPose();
        if (part == RagdollPartBlockEntity.BodyPart.LEFT_ARM) {
            // Shifts the arm by 0.0625, which is 1/16 of a block: the left arm moves toward +x and
            // the right arm toward -x.
            poseStack.translate(0.0625F, 0F, 0F);
        } else if (part == RagdollPartBlockEntity.BodyPart.RIGHT_ARM) {
            poseStack.translate(-0.0625F, 0F, 0F);
        }
        skeleton.renderToBuffer(poseStack, vertexConsumer, packedLight, packedOverlay);
        poseStack.popPose();
    }

    @Redirect(
        method = "renderLayers",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/RenderType;entityTranslucent(Lnet/minecraft/resources/ResourceLocation;)Lnet/minecraft/client/renderer/RenderType;"
        ),
        remap = false
    )
    private RenderType ragdollCorpseCompat$chooseSkeletonRenderType(ResourceLocation texture) {
        // Uses the same skeleton test as the renderToBuffer redirect, so texture, render type and
        // model switch together.
        final RagdollPartBlockEntity be = this.ragdollCorpseCompat$currentBe;

        if (be != null
            && RagdollCorpseCompatConfig.isEnableSkeletonTransformation()
            && ((SkeletonRagdollPart) be).ragdollCorpseCompat$isSkeleton()) {
            // Uses a cutout render type without culling in place of translucent. The texture
            // argument is ignored in favour of SKELETON_TEXTURE.
            return RenderType.entityCutoutNoCull(SKELETON_TEXTURE);
        }

        return RenderType.entityTranslucent(texture);
    }
}
