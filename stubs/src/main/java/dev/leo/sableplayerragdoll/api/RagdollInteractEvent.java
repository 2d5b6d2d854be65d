// Stand-in for the ragdoll mod's RagdollInteractEvent: a player right-clicks a part of a ragdoll.
package dev.leo.sableplayerragdoll.api;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class RagdollInteractEvent extends Event implements ICancellableEvent {
    private final ServerPlayer player;
    private final ServerLevel level;
    private final UUID rootId;
    private final BlockPos pos;

    public RagdollInteractEvent(ServerPlayer player, ServerLevel level, UUID rootId, BlockPos pos) {
        this.player = player;
        this.level = level;
        this.rootId = rootId;
        this.pos = pos;
    }

    public ServerPlayer player() {
        return player;
    }

    public ServerLevel level() {
        return level;
    }

    public UUID rootId() {
        return rootId;
    }

    public BlockPos pos() {
        return pos;
    }
}
