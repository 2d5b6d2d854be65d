// Stand-in for the ragdoll mod's RagdollEquipmentSnapshot: what a ragdoll wears, by vanilla slot and by curio and
// accessory slot type.
package dev.leo.sableplayerragdoll.api;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public record RagdollEquipmentSnapshot(Map<EquipmentSlot, ItemStack> vanillaItems,
                                       Map<String, List<ItemStack>> curioItems,
                                       Map<String, List<ItemStack>> curioCosmeticItems,
                                       Map<String, List<Boolean>> curioRenderOptions,
                                       Map<String, List<ItemStack>> accessoriesItems,
                                       Map<String, List<ItemStack>> accessoriesCosmeticItems,
                                       Map<String, List<Boolean>> accessoriesRenderOptions) {

    public static RagdollEquipmentSnapshot empty() {
        return new RagdollEquipmentSnapshot(Map.of(), Map.of(), Map.of(), Map.of(), Map.of(), Map.of(), Map.of());
    }

    /** True when no slot holds an item. */
    public boolean isEmpty() {
        return vanillaItems.values().stream().allMatch(ItemStack::isEmpty)
                && List.of(curioItems, curioCosmeticItems, accessoriesItems, accessoriesCosmeticItems).stream()
                .allMatch(map -> map.values().stream().flatMap(List::stream).allMatch(ItemStack::isEmpty));
    }
}
