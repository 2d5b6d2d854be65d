/*
 * Intercepts server-side handling of ragdoll grab packets and splits them into inventory clicks
 * and grabs, recording each player's grabbing state in RagdollCorpseBridge. A release packet
 * always clears the state and lets the original handler run. A grab on a corpse part with the
 * "open inventory" sneak state is cancelled before the original handler can start dragging.
 */
package dev.leo.ragdollcorpsecompat.mixin;

import dev.leo.ragdollcorpsecompat.bridge.RagdollCorpseBridge;
import dev.leo.ragdollcorpsecompat.config.RagdollCorpseCompatConfig;
import dev.leo.sableplayerragdoll.block.entity.RagdollPartBlockEntity;
import dev.leo.sableplayerragdoll.neoforge.network.RagdollGrabPacket;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = RagdollGrabPacket.class, remap = false)
public abstract class RagdollGrabPacketMixin {
    @Inject(
            method = "handle",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private static void ragdollCorpseCompat$onHandleGrabPacket(RagdollGrabPacket packet, IPayloadContext context, CallbackInfo ci) {
        if (context == null || packet == null) {
            return;
        }
        Player player = context.player();
        if (player == null) {
            return;
        }

        // Release is handled first, so releasing never depends on what sits at the packet
        // position.
        if (packet.release()) {
            RagdollCorpseBridge.setPlayerGrabbing(player.getUUID(), false);
            return;
        }

        // 检查是否是右键而非拖拽
        boolean isRightClick = false;
        // Only corpse parts are split. A packet aimed at a non-corpse part, or at a position with
        // no part block entity, is always treated as a grab.
        if (player.level() != null && packet.pos() != null && player.level().getBlockEntity(packet.pos()) instanceof RagdollPartBlockEntity be && be.isCorpse()) {
            boolean isSneaking = RagdollCorpseBridge.isPlayerSneaking(player);
            // Example: with shiftToGrab true, a player who is not sneaking sets isRightClick to
            // true and the grab is cancelled, while a sneaking player grabs. With false, the two
            // roles swap.
            if (RagdollCorpseCompatConfig.isShiftToGrab()) {
                // 不按住 Shift (未下蹲) 即为右键
                if (!isSneaking) {
                    isRightClick = true;
                }
            } else {
                // 按住 Shift (下蹲) 即为右键
                if (isSneaking) {
                    isRightClick = true;
                }
            }
        }

        // Cancelling at HEAD means the original handler does not run for this packet at all.
        if (isRightClick) {
            // 标记玩家未在拖拽
            RagdollCorpseBridge.setPlayerGrabbing(player.getUUID(), false);
            // 取消 sablePlayerRagdoll 对该数据包的拖拽处理
            ci.cancel();
        } else {
            // 标记玩家正在拖拽尸体
            RagdollCorpseBridge.setPlayerGrabbing(player.getUUID(), true);
        }
    }
}
