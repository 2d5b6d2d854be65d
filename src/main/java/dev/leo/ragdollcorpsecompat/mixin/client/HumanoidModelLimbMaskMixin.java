/*
 * Re-applies per-limb visibility on every HumanoidModel whenever its pose or part state may have
 * been rewritten. After copyPropertiesTo the hook runs on the child model that received the copied
 * state. After setupAnim, and before headParts and bodyParts, it runs on the model itself. The
 * hook therefore sees each model after posing and just before the part lists used for drawing are
 * read.
 */
package dev.leo.ragdollcorpsecompat.mixin.client;

import dev.leo.ragdollcorpsecompat.bridge.ClientCuriosCompat;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Fires {@link ClientCuriosCompat#onHumanoidModelHook} after
 * {@code copyPropertiesTo} and {@code setupAnim}, and before the
 * {@code headParts}/{@code bodyParts} accessors of any {@link HumanoidModel},
 * so per-limb visibility is re-asserted after the model's pose is written.
 */
@Mixin(value = HumanoidModel.class, remap = false)
public abstract class HumanoidModelLimbMaskMixin<T extends LivingEntity> {

    /**
     * This passes the child rather than this model, because copyPropertiesTo writes into the child
     * and this model is only the source.
     */
    @Inject(method = "copyPropertiesTo", at = @At("RETURN"), remap = false)
    private void ragdollCorpseCompat$onCopyPropertiesTo(
        HumanoidModel<T> childModel,
        CallbackInfo ci
    ) {
        ClientCuriosCompat.onHumanoidModelHook(childModel);
    }

    /**
     * The full descriptor selects the LivingEntity overload of setupAnim.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("RETURN"), remap = false)
    private void ragdollCorpseCompat$onSetupAnim(
        T livingEntity,
        float limbSwing,
        float limbSwingAmount,
        float ageInTicks,
        float netHeadYaw,
        float headPitch,
        CallbackInfo ci
    ) {
        // The double cast through Object is needed because the mixin class is not a HumanoidModel
        // at compile time.
        ClientCuriosCompat.onHumanoidModelHook((HumanoidModel<?>) (Object) this);
    }

    /**
     * At HEAD the hook runs before the part list is built and returned to the caller.
     */
    @Inject(method = "headParts", at = @At("HEAD"), remap = false)
    private void ragdollCorpseCompat$onHeadParts(
        CallbackInfoReturnable<Iterable<ModelPart>> cir
    ) {
        ClientCuriosCompat.onHumanoidModelHook((HumanoidModel<?>) (Object) this);
    }

    @Inject(method = "bodyParts", at = @At("HEAD"), remap = false)
    private void ragdollCorpseCompat$onBodyParts(
        CallbackInfoReturnable<Iterable<ModelPart>> cir
    ) {
        ClientCuriosCompat.onHumanoidModelHook((HumanoidModel<?>) (Object) this);
    }
}
