/*
 * Rebuilds per-slot-type curio lists from corpse stacks that carry curio slot data and were marked
 * as equipped. Normal and cosmetic stacks go into separate maps, keyed by slot type in the order
 * first seen.
 */
package dev.leo.ragdollcorpsecompat.bridge;

import com.leclowndu93150.corpsecurioscompat.data.CuriosSlotDataComponent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;

public final class CuriosCorpseCompatHelper {

    public record ReconstructedCurios(Map<String, List<ItemStack>> curioItems,
                                      Map<String, List<ItemStack>> curioCosmeticItems) {

        public boolean isEmpty() {
            return curioItems.isEmpty() && curioCosmeticItems.isEmpty();
        }
    }

    private CuriosCorpseCompatHelper() {
    }

    /**
     * Always returns non-null maps. Null or empty input, a missing component type, or a throwable
     * all yield whatever has been collected, which may be nothing.
     */
    public static ReconstructedCurios extractFromCorpseItems(List<ItemStack> corpseItems) {
        Map<String, List<ItemStack>> curioItems = new LinkedHashMap<>();
        Map<String, List<ItemStack>> curioCosmeticItems = new LinkedHashMap<>();

        if (corpseItems == null || corpseItems.isEmpty()) {
            return new ReconstructedCurios(curioItems, curioCosmeticItems);
        }

        try {
            DataComponentType<CuriosSlotDataComponent.CurioSlotData> curioDataType =
                    CuriosSlotDataComponent.CURIO_SLOT_DATA.get();
            if (curioDataType == null) {
                return new ReconstructedCurios(curioItems, curioCosmeticItems);
            }

            for (ItemStack item : corpseItems) {
                if (item == null || item.isEmpty()) {
                    continue;
                }

                CuriosSlotDataComponent.CurioSlotData curioData = item.get(curioDataType);
                if (curioData == null || !curioData.wasEquipped()) {
                    continue;
                }

                String slotType = curioData.slotType();
                if (slotType == null || slotType.isEmpty()) {
                    continue;
                }

                Map<String, List<ItemStack>> target =
                        curioData.isCosmetic() ? curioCosmeticItems : curioItems;

                List<ItemStack> slotList = target.computeIfAbsent(slotType, ignored -> new ArrayList<>());

                // Negative indices clamp to 0, and the list is padded with EMPTY up to the index.
                // For example, index 2 on an empty list gives [EMPTY, EMPTY, item]. A repeated
                // index keeps the last stack.
                int slotIndex = Math.max(0, curioData.slotIndex());
                while (slotList.size() <= slotIndex) {
                    slotList.add(ItemStack.EMPTY);
                }

                ItemStack cleanCopy = item.copy();
                cleanCopy.remove(curioDataType);
                slotList.set(slotIndex, cleanCopy);
            }
        } catch (Throwable t) {
        }

        return new ReconstructedCurios(curioItems, curioCosmeticItems);
    }
}
