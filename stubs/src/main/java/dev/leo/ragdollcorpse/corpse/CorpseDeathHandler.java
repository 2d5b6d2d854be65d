// Stand-in for the ragdoll-corpse mod's CorpseDeathHandler: at a player's death, spawns the player's ragdoll as a
// corpse with grabbing off, and queues its root id and what the player wore for the corpse that follows.
package dev.leo.ragdollcorpse.corpse;

import dev.leo.sableplayerragdoll.api.RagdollAPI;
import dev.leo.sableplayerragdoll.api.RagdollEquipmentSnapshot;
import dev.leo.sableplayerragdoll.physics.RagdollAssemblyHelper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class CorpseDeathHandler {
    private static final Map<UUID, UUID> PENDING_CORPSES = new ConcurrentHashMap<>();
    private static final Map<UUID, RagdollEquipmentSnapshot> PENDING_EQUIPMENT = new ConcurrentHashMap<>();

    private CorpseDeathHandler() {
    }

    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        UUID rootId = RagdollAPI.spawnRagdoll(player, true);
        for (UUID part : RagdollAssemblyHelper.allParts(rootId)) RagdollAPI.setGrabDisabled(player.serverLevel(), part, true);
        PENDING_CORPSES.put(player.getUUID(), rootId);
        PENDING_EQUIPMENT.put(player.getUUID(), snapshotOf(player));
    }

    private static RagdollEquipmentSnapshot snapshotOf(ServerPlayer player) {
        Map<EquipmentSlot, ItemStack> vanilla = new EnumMap<>(EquipmentSlot.class);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (!player.getItemBySlot(slot).isEmpty()) vanilla.put(slot, player.getItemBySlot(slot).copy());
        }
        Map<String, List<ItemStack>> curios = new LinkedHashMap<>();
        Map<String, List<ItemStack>> cosmetics = new LinkedHashMap<>();
        CuriosApi.getCuriosInventory(player).ifPresent(inventory -> inventory.getCurios().forEach((slotId, handler) -> {
            copyFilled(slotId, handler.getStacks(), curios);
            copyFilled(slotId, handler.getCosmeticStacks(), cosmetics);
        }));
        return new RagdollEquipmentSnapshot(vanilla, curios, cosmetics, Map.of(), Map.of(), Map.of(), Map.of());
    }

    private static void copyFilled(String slotId, IDynamicStackHandler stacks, Map<String, List<ItemStack>> into) {
        List<ItemStack> copies = new ArrayList<>();
        for (int i = 0; i < stacks.getSlots(); i++) copies.add(stacks.getStackInSlot(i).copy());
        if (copies.stream().anyMatch(stack -> !stack.isEmpty())) into.put(slotId, copies);
    }

    public static UUID peekPendingCorpse(UUID playerId) {
        return PENDING_CORPSES.get(playerId);
    }

    public static UUID takePendingCorpse(UUID playerId) {
        return PENDING_CORPSES.remove(playerId);
    }

    public static RagdollEquipmentSnapshot takePendingEquipment(UUID playerId) {
        return PENDING_EQUIPMENT.remove(playerId);
    }
}
