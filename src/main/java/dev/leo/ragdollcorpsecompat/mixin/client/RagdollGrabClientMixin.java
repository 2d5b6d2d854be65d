package dev.leo.ragdollcorpsecompat.mixin.client;

import dev.leo.ragdollcorpsecompat.bridge.ClientGrabHelper;
import dev.leo.ragdollcorpsecompat.config.RagdollCorpseCompatConfig;
import dev.leo.sableplayerragdoll.block.entity.RagdollPartBlockEntity;
import dev.leo.sableplayerragdoll.neoforge.client.RagdollGrabClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Client-side patches to {@link RagdollGrabClient}:
 *
 * <ol>
 *   <li>{@code targetedPart} drops a corpse target unless the sneak state
 *       matches the shift-to-grab setting.</li>
 *   <li>{@code onClientTick} sees an empty main hand when grabbing with an
 *       item in hand is allowed, so the held-item gate no longer applies.</li>
 * </ol>
 */
@Mixin(value = RagdollGrabClient.class, remap = false)
public abstract class RagdollGrabClientMixin {

    // -------------------------------------------------------------------
    // Shift-gate the crosshair target search

    @Inject(method = "targetedPart", at = @At("RETURN"), cancellable = true, remap = false)
    private static void ragdollCorpseCompat$filterCorpseGrabTarget(
        Minecraft minecraft,
        CallbackInfoReturnable<BlockPos> cir
    ) {
        final BlockPos hit = cir.getReturnValue();
        // Misses, and ticks without a level or player, keep the original result.
        if (hit == null || minecraft == null || minecraft.level == null || minecraft.player == null) {
            return;
        }

        final BlockEntity be = minecraft.level.getBlockEntity(hit);
        // Non-corpse ragdoll parts are never filtered, whatever the sneak state.
        if (!(be instanceof RagdollPartBlockEntity ragdollBe) || !ragdollBe.isCorpse()) {
            return;
        }

        final boolean sneaking = ClientGrabHelper.isClientSneaking(minecraft);
        // With shift-to-grab on, corpses are grabbable only while sneaking. With it off, only
        // while not sneaking, so sneaking never grabs a corpse.
        final boolean allow = RagdollCorpseCompatConfig.isShiftToGrab()
            ? sneaking
            : !sneaking;

        if (!allow) {
            // A null target means no corpse is grabbed this tick.
            cir.setReturnValue(null);
        }
    }

    // -------------------------------------------------------------------
    // Allow-grab-with-item-in-hand: drop the held-item gate

    @Redirect(
        method = "onClientTick",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/player/LocalPlayer;getMainHandItem()Lnet/minecraft/world/item/ItemStack;"
        ),
        remap = false
    )
    private static ItemStack ragdollCorpseCompat$allowGrabWithItemInHand(LocalPlayer player) {
        // This redirect replaces every getMainHandItem call in onClientTick, so while the setting
        // is on, all of them see an empty hand.
        if (RagdollCorpseCompatConfig.isAllowGrabWithItemInHand()) {
            return ItemStack.EMPTY;
        }
        // With the setting off, the real held item is returned unchanged.
        return player.getMainHandItem();
    }
}
