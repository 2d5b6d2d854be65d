// Stand-in for the ragdoll mod's RagdollAPI: spawns a player's ragdoll (one Sable sub-level per body part, the part's
// block entity at its plot's centre), dresses and removes it, and turns grabbing off or on per sub-level.
package dev.leo.sableplayerragdoll.api;

import dev.leo.sableplayerragdoll.block.entity.RagdollPartBlockEntity;
import dev.leo.sableplayerragdoll.block.entity.RagdollPartBlockEntity.BodyPart;
import dev.leo.sableplayerragdoll.physics.RagdollAssemblyHelper;
import dev.leo.sableplayerragdoll.physics.RagdollRegistry;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3d;

public final class RagdollAPI {
    private RagdollAPI() {
    }

    /** Returns the root id: the sub-level of the first body part, HEAD. */
    public static UUID spawnRagdoll(ServerPlayer player, boolean corpse) {
        ServerLevel level = player.serverLevel();
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        List<UUID> parts = new ArrayList<>();
        for (BodyPart bodyPart : BodyPart.values()) {
            ServerSubLevel subLevel = container.allocate(new Vector3d(player.getX(), player.getY(), player.getZ()));
            RagdollPartBlockEntity part = new RagdollPartBlockEntity(subLevel.getPlot().getCenterBlock(), bodyPart, player.getGameProfile());
            part.setCorpse(corpse);
            for (EquipmentSlot slot : EquipmentSlot.values()) part.setItemForSlot(slot, player.getItemBySlot(slot).copy());
            level.setBlockEntity(part);
            parts.add(subLevel.getId());
        }
        RagdollAssemblyHelper.assemble(parts);
        return parts.get(0);
    }

    public static UUID torsoSubLevelId(UUID rootId) {
        List<UUID> parts = RagdollAssemblyHelper.allParts(rootId);
        return parts == null ? null : parts.get(BodyPart.TORSO.ordinal());
    }

    public static void setGrabDisabled(ServerLevel level, UUID subLevelId, boolean disabled) {
        if (disabled) RagdollRegistry.GRAB_DISABLED.add(subLevelId);
        else RagdollRegistry.GRAB_DISABLED.remove(subLevelId);
    }

    /** Puts the snapshot's vanilla items and curios on every part of the ragdoll. */
    public static void dress(ServerLevel level, UUID rootId, RagdollEquipmentSnapshot snapshot) {
        for (UUID id : RagdollAssemblyHelper.allParts(rootId)) {
            ServerSubLevel subLevel = (ServerSubLevel) SubLevelContainer.getContainer(level).getSubLevel(id);
            if (subLevel == null || !(level.getBlockEntity(subLevel.getPlot().getCenterBlock()) instanceof RagdollPartBlockEntity part)) continue;
            for (EquipmentSlot slot : EquipmentSlot.values()) part.setItemForSlot(slot, snapshot.vanillaItems().getOrDefault(slot, ItemStack.EMPTY));
            part.getCurioItems().clear();
            snapshot.curioItems().forEach(part::setCurioItems);
        }
    }

    public static void removeRagdoll(ServerLevel level, UUID rootId) {
        List<UUID> parts = RagdollAssemblyHelper.allParts(rootId);
        if (parts != null) parts.forEach(SubLevelContainer.getContainer(level)::remove);
    }
}
