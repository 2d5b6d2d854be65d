/*
 * Hooks three static methods of the ragdoll mod's client Curios render helper. Slot-to-part
 * lookups are offered first to ClientCuriosCompat, and a non-null answer replaces the helper's own
 * result. Both render entry points, the stored-part path and the live path, push a parent model
 * mask for the body part at their head. At their return they pop that mask and restore masked
 * models, so each call brackets its work with a matched push and pop.
 */
package dev.leo.ragdollcorpsecompat.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.leo.ragdollcorpsecompat.bridge.ClientCuriosCompat;
import dev.leo.sableplayerragdoll.block.entity.RagdollPartBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Curios-side compat patches for {@code sableplayerragdoll}'s render helper:
 *
 * <ol>
 *   <li>{@code slotBelongsToPart} asks {@link ClientCuriosCompat} which body
 *       part a Curios slot maps to, and overrides the result when it gives
 *       an answer.</li>
 *   <li>{@code renderFromStored}/{@code render} are bracketed with a per-part
 *       parent model mask push, then pop and restore of the masked models.</li>
 * </ol>
 */
@Mixin(targets = "dev.leo.sableplayerragdoll.neoforge.client.CuriosRenderHelper", remap = false)
public abstract class CuriosRenderHelperMixin {

    /**
     * Runs before the original body. Setting a return value on cir skips the original, which is
     * why the injection is declared cancellable.
     */
    @Inject(method = "slotBelongsToPart", at = @At("HEAD"), cancellable = true, remap = false)
    private static void ragdollCorpseCompat$onSlotBelongsToPart(
        String slotId,
        RagdollPartBlockEntity.BodyPart part,
        CallbackInfoReturnable<Boolean> cir
    ) {
        // The boxed Boolean gives three outcomes: true or false override the helper, and null
        // means the bridge has no mapping for this slot. Example: a null result leaves cir
        // untouched, so the helper's own check decides.
        final Boolean result = ClientCuriosCompat.slotBelongsToPart(slotId, part);
        if (result != null) {
            cir.setReturnValue(result);
        }
    }

    /**
     * Pushing at HEAD means everything the original draws for this part runs with the mask for
     * this part in place.
     */
    @Inject(method = "renderFromStored", at = @At("HEAD"), remap = false)
    private static void ragdollCorpseCompat$beforeRenderFromStored(
        RagdollPartBlockEntity.BodyPart part,
        RagdollPartBlockEntity be,
        LivingEntity livingEntity,
        RenderLayerParent<?, ?> layerParent,
        PoseStack poseStack,
        MultiBufferSource buffer,
        int light,
        float partialTick,
        CallbackInfo ci
    ) {
        ClientCuriosCompat.pushParentModelMask(part);
    }

    @Inject(method = "renderFromStored", at = @At("RETURN"), remap = false)
    private static void ragdollCorpseCompat$afterRenderFromStored(
        RagdollPartBlockEntity.BodyPart part,
        RagdollPartBlockEntity be,
        LivingEntity livingEntity,
        RenderLayerParent<?, ?> layerParent,
        PoseStack poseStack,
        MultiBufferSource buffer,
        int light,
        float partialTick,
        CallbackInfo ci
    ) {
        // Undoes the push made at HEAD, then asks the bridge to put back any models it masked
        // during the call. This fires at each return instruction of the target method.
        ClientCuriosCompat.popParentModelMask();
        ClientCuriosCompat.restoreMaskedModels();
    }

    /**
     * Uses the same bracket as the stored path, for the live render, which takes no block entity.
     */
    @Inject(method = "render", at = @At("HEAD"), remap = false)
    private static void ragdollCorpseCompat$beforeRenderLive(
        RagdollPartBlockEntity.BodyPart part,
        LivingEntity livingEntity,
        RenderLayerParent<?, ?> layerParent,
        PoseStack poseStack,
        MultiBufferSource buffer,
        int light,
        float partialTick,
        CallbackInfo ci
    ) {
        ClientCuriosCompat.pushParentModelMask(part);
    }

    @Inject(method = "render", at = @At("RETURN"), remap = false)
    private static void ragdollCorpseCompat$afterRenderLive(
        RagdollPartBlockEntity.BodyPart part,
        LivingEntity livingEntity,
        RenderLayerParent<?, ?> layerParent,
        PoseStack poseStack,
        MultiBufferSource buffer,
        int light,
        float partialTick,
        CallbackInfo ci
    ) {
        // Balances the push from the HEAD injection above for the live path.
        ClientCuriosCompat.popParentModelMask();
        ClientCuriosCompat.restoreMaskedModels();
    }
}
