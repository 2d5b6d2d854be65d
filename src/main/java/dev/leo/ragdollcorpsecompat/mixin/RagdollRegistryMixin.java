/*
 * Forces the ragdoll registry's grab-disabled check to return false for every level and position.
 * Setting the result at HEAD skips the original method entirely, so that check never blocks a
 * grab, whichever part of a ragdoll is targeted.
 */
package dev.leo.ragdollcorpsecompat.mixin;

import dev.leo.sableplayerragdoll.physics.RagdollRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = RagdollRegistry.class, remap = false)
public abstract class RagdollRegistryMixin {
    @Inject(
            method = "isGrabDisabledAt",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private static void ragdollCorpseCompat$allowGrabbingAllParts(
            ServerLevel level, BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        // 取消拖拽限制，使所有部位都可拖拽。
        cir.setReturnValue(false);
    }
}
