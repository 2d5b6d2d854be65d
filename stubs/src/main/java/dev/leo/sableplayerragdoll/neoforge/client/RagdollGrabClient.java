// Stand-in for the ragdoll mod's RagdollGrabClient: the client's grab of the ragdoll part under the crosshair.
package dev.leo.sableplayerragdoll.neoforge.client;

import dev.leo.sableplayerragdoll.block.entity.RagdollPartBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

public final class RagdollGrabClient {
    private static BlockPos grabbedPart;

    private RagdollGrabClient() {
    }

    public static boolean isGrabbing() {
        return grabbedPart != null;
    }

    /** The ragdoll part under the crosshair, or null. */
    public static BlockPos targetedPart(Minecraft minecraft) {
        BlockPos pos = minecraft.crosshairBlock;
        if (pos == null || minecraft.level == null) return null;
        return minecraft.level.getBlockEntity(pos) instanceof RagdollPartBlockEntity ? pos : null;
    }

    /** Starts a grab while the use key is down on a target with an empty main hand, and ends it when released. */
    public static void onClientTick() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || !minecraft.options.keyUse.isDown()) {
            grabbedPart = null;
            return;
        }
        if (grabbedPart != null) return;
        BlockPos target = targetedPart(minecraft);
        if (target != null && minecraft.player.getMainHandItem().isEmpty()) grabbedPart = target;
    }
}
