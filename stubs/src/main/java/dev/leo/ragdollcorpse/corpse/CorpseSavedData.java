// Stand-in for the ragdoll-corpse mod's CorpseSavedData: per level, the corpse ragdolls it keeps (owner, items,
// position, what they wear), when they were made and when they are to be released.
package dev.leo.ragdollcorpse.corpse;

import dev.leo.sableplayerragdoll.api.RagdollAPI;
import dev.leo.sableplayerragdoll.api.RagdollEquipmentSnapshot;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class CorpseSavedData {
    /** Ticks from markForRelease to the release. */
    public static final long RELEASE_DELAY_TICKS = 100;
    /** Ticks after which a corpse ragdoll is released whatever it holds. */
    public static final long TIMEOUT_TICKS = 24000;

    private static final Map<ServerLevel, CorpseSavedData> BY_LEVEL = new WeakHashMap<>();

    private final Map<UUID, String> ownerNames = new HashMap<>();
    private final Map<UUID, UUID> ownerIds = new HashMap<>();
    private final Map<UUID, List<ItemStack>> items = new HashMap<>();
    private final Map<UUID, BlockPos> positions = new HashMap<>();
    private final Map<UUID, RagdollEquipmentSnapshot> equipmentSnapshots = new HashMap<>();
    private final Map<UUID, Long> createdAtTicks = new HashMap<>();
    private final Map<UUID, Long> releaseAtTicks = new HashMap<>();
    private ServerLevel level;

    public static CorpseSavedData get(ServerLevel level) {
        return BY_LEVEL.computeIfAbsent(level, l -> {
            CorpseSavedData data = new CorpseSavedData();
            data.level = l;
            return data;
        });
    }

    public void store(UUID corpseId, List<ItemStack> mainItems, List<ItemStack> extraItems, String ownerName, UUID ownerId, BlockPos pos, RagdollEquipmentSnapshot snapshot) {
        List<ItemStack> all = new ArrayList<>(mainItems);
        all.addAll(extraItems);
        items.put(corpseId, all);
        ownerNames.put(corpseId, ownerName);
        ownerIds.put(corpseId, ownerId);
        positions.put(corpseId, pos);
        equipmentSnapshots.put(corpseId, snapshot);
        createdAtTicks.put(corpseId, level.getGameTime());
    }

    public String getOwnerName(UUID corpseId) {
        return ownerNames.get(corpseId);
    }

    /** Keeps in the stored snapshot only the items the container still holds, and dresses the ragdoll in it. */
    public void syncVisualsToAvailableItems(UUID corpseId, Container container) {
        RagdollEquipmentSnapshot snapshot = equipmentSnapshots.get(corpseId);
        if (snapshot == null) return;
        List<ItemStack> available = new ArrayList<>();
        for (int i = 0; i < container.getContainerSize(); i++) available.add(container.getItem(i));
        Map<EquipmentSlot, ItemStack> vanilla = new EnumMap<>(EquipmentSlot.class);
        snapshot.vanillaItems().forEach((slot, stack) -> {
            if (available.stream().anyMatch(a -> !a.isEmpty() && ItemStack.isSameItem(a, stack))) vanilla.put(slot, stack);
        });
        Map<String, List<ItemStack>> curios = new LinkedHashMap<>();
        snapshot.curioItems().forEach((slotId, stacks) -> {
            List<ItemStack> kept = stacks.stream()
                    .map(s -> available.stream().anyMatch(a -> !a.isEmpty() && ItemStack.isSameItem(a, s)) ? s : ItemStack.EMPTY).toList();
            if (kept.stream().anyMatch(s -> !s.isEmpty())) curios.put(slotId, kept);
        });
        RagdollEquipmentSnapshot stripped = new RagdollEquipmentSnapshot(vanilla, curios, Map.of(), Map.of(), Map.of(), Map.of(), Map.of());
        equipmentSnapshots.put(corpseId, stripped);
        RagdollAPI.dress(level, corpseId, stripped);
    }

    public void markForRelease(UUID corpseId) {
        releaseAtTicks.put(corpseId, level.getGameTime() + RELEASE_DELAY_TICKS);
    }

    public void releaseEmptyCorpseNow(UUID corpseId, ServerLevel level) {
        if (items.getOrDefault(corpseId, List.of()).stream().allMatch(ItemStack::isEmpty)) releaseCorpseNow(corpseId, level);
    }

    /** Removes the ragdoll and forgets the entry. */
    public void releaseCorpseNow(UUID corpseId, ServerLevel level) {
        RagdollAPI.removeRagdoll(level, corpseId);
        for (Map<UUID, ?> map : List.of(ownerNames, ownerIds, items, positions, equipmentSnapshots, createdAtTicks, releaseAtTicks)) {
            map.remove(corpseId);
        }
    }

    /** Releases the entries whose release time has come or that outlived the timeout. */
    public void tickLoadedCorpses(ServerLevel level) {
        long now = level.getGameTime();
        for (UUID corpseId : new ArrayList<>(createdAtTicks.keySet())) {
            Long releaseAt = releaseAtTicks.get(corpseId);
            if ((releaseAt != null && now >= releaseAt) || now - createdAtTicks.get(corpseId) >= TIMEOUT_TICKS) {
                releaseCorpseNow(corpseId, level);
            }
        }
    }

    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        for (UUID corpseId : createdAtTicks.keySet()) {
            CompoundTag entry = new CompoundTag();
            entry.put("Owner", ownerNames.get(corpseId));
            entry.putUUID("OwnerId", ownerIds.get(corpseId));
            entry.put("Items", items.get(corpseId));
            entry.put("Pos", positions.get(corpseId));
            entry.put("Equipment", equipmentSnapshots.get(corpseId));
            entry.put("CreatedAt", createdAtTicks.get(corpseId));
            tag.put(corpseId.toString(), entry);
        }
        return tag;
    }

    @SuppressWarnings("unchecked")
    public static CorpseSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        CorpseSavedData data = new CorpseSavedData();
        for (String key : tag.getAllKeys()) {
            UUID corpseId = UUID.fromString(key);
            CompoundTag entry = (CompoundTag) tag.get(key);
            data.ownerNames.put(corpseId, (String) entry.get("Owner"));
            data.ownerIds.put(corpseId, entry.getUUID("OwnerId"));
            data.items.put(corpseId, (List<ItemStack>) entry.get("Items"));
            data.positions.put(corpseId, (BlockPos) entry.get("Pos"));
            data.equipmentSnapshots.put(corpseId, (RagdollEquipmentSnapshot) entry.get("Equipment"));
            data.createdAtTicks.put(corpseId, (Long) entry.get("CreatedAt"));
        }
        return data;
    }
}
