// Stand-in for the ragdoll mod's RagdollGrabPacket: a client asks to start or stop grabbing the part at a position.
package dev.leo.sableplayerragdoll.neoforge.network;

import dev.leo.sableplayerragdoll.block.entity.RagdollPartBlockEntity;
import dev.leo.sableplayerragdoll.physics.RagdollRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RagdollGrabPacket(BlockPos pos, boolean release) {
    public static void handle(RagdollGrabPacket packet, IPayloadContext context) {
        Player player = context.player();
        if (!(player.level() instanceof ServerLevel level) || !(level.getBlockEntity(packet.pos()) instanceof RagdollPartBlockEntity part)) return;
        if (packet.release()) part.stopGrab(player.getUUID());
        else if (!RagdollRegistry.isGrabDisabledAt(level, packet.pos())) part.startGrab(player.getUUID());
    }
}
