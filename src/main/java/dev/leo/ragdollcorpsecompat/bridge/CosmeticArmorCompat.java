/*
 * Captures cosmetic armor as a four-slot snapshot indexed FEET=0, LEGS=1, CHEST=2, HEAD=3, the
 * same order as ARMOR_SLOTS. A snapshot is read either live from the cosmetic armor API by player
 * UUID or rebuilt from corpse stacks that carry marker data components. Every failure path returns
 * an empty snapshot, never null.
 */
package dev.leo.ragdollcorpsecompat.bridge;

import com.leclowndu93150.cosmeticcorpsecompat.CosmeticArmorDeathEventHandler;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import lain.mods.cos.api.CosArmorAPI;
import lain.mods.cos.api.inventory.CAStacksBase;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public final class CosmeticArmorCompat {

    public static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.FEET, EquipmentSlot.LEGS,
            EquipmentSlot.CHEST, EquipmentSlot.HEAD
    };

    /**
     * Both arrays have length 4. isEmpty is true only when no slot has a skin-armor flag and no
     * slot has a non-empty stack.
     */
    public record CosArmorSnapshot(ItemStack[] stacks, boolean[] skinArmor) {

        public static CosArmorSnapshot empty() {
            ItemStack[] s = new ItemStack[4];
            Arrays.fill(s, ItemStack.EMPTY);
            return new CosArmorSnapshot(s, new boolean[4]);
        }

        public boolean isEmpty() {
            for (int i = 0; i < 4; i++) {
                if (skinArmor[i]) return false;
                if (stacks[i] != null && !stacks[i].isEmpty()) return false;
            }
            return true;
        }

        /**
         * Returns -1 for slots outside the four armor slots, such as hands.
         */
        public int slotIndexFor(EquipmentSlot slot) {
            return switch (slot) {
                case FEET  -> 0;
                case LEGS  -> 1;
                case CHEST -> 2;
                case HEAD  -> 3;
                default    -> -1;
            };
        }
    }

    private CosmeticArmorCompat() {}

    /**
     * Reads at most four slots and copies the non-empty stacks. If the API reports fewer slots,
     * for example 2, then indices 2 and 3 become EMPTY and their flags stay false.
     */
    public static CosArmorSnapshot captureFromPlayer(UUID playerUuid) {
        if (playerUuid == null) return CosArmorSnapshot.empty();
        try {
            CAStacksBase caStacks = CosArmorAPI.getCAStacks(playerUuid);
            if (caStacks == null) return CosArmorSnapshot.empty();

            ItemStack[] stacks = new ItemStack[4];
            boolean[] skinArmor = new boolean[4];

            int slots = Math.min(4, caStacks.getSlots());
            for (int idx = 0; idx < slots; idx++) {
                ItemStack stack = caStacks.getStackInSlot(idx);
                stacks[idx] = (stack != null && !stack.isEmpty()) ? stack.copy() : ItemStack.EMPTY;
                skinArmor[idx] = caStacks.isSkinArmor(idx);
            }
            for (int idx = slots; idx < 4; idx++) stacks[idx] = ItemStack.EMPTY;

            return new CosArmorSnapshot(stacks, skinArmor);
        } catch (Throwable t) {
            return CosArmorSnapshot.empty();
        }
    }

    /**
     * Only stacks marked cosmetic=true with a slot index of 0 to 3 are taken. Each is copied with
     * the marker components removed before storing. A later stack with the same index replaces an
     * earlier one. A list with no marked stacks gives the empty snapshot.
     */
    public static CosArmorSnapshot extractFromCorpseItems(List<ItemStack> corpseItems) {
        if (corpseItems == null || corpseItems.isEmpty()) return CosArmorSnapshot.empty();

        try {
            DataComponentType<Boolean> cosmeticType =
                    CosmeticArmorDeathEventHandler.COSMETIC_ARMOR_COMPONENT.get();
            DataComponentType<Integer> slotIndexType =
                    CosmeticArmorDeathEventHandler.SLOT_INDEX_COMPONENT.get();
            DataComponentType<Boolean> skinArmorType =
                    CosmeticArmorDeathEventHandler.SKIN_ARMOR_COMPONENT.get();

            // The skin-armor type is optional. Without it, all skin flags stay false.
            if (cosmeticType == null || slotIndexType == null) {
                return CosArmorSnapshot.empty();
            }

            ItemStack[] stacks = {
                    ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY
            };
            boolean[] skinArmor = new boolean[4];
            boolean foundAny = false;

            for (ItemStack item : corpseItems) {
                if (item == null || item.isEmpty()) continue;

                Boolean isCosmetic = item.get(cosmeticType);
                if (isCosmetic == null || !isCosmetic) continue;

                Integer slotIndexObj = item.get(slotIndexType);
                int slotIdx = slotIndexObj != null ? slotIndexObj : -1;
                if (slotIdx < 0 || slotIdx >= 4) continue;

                ItemStack copy = item.copy();
                copy.remove(cosmeticType);
                copy.remove(slotIndexType);
                if (skinArmorType != null) {
                    Boolean skinObj = item.get(skinArmorType);
                    if (skinObj != null) skinArmor[slotIdx] = skinObj;
                    copy.remove(skinArmorType);
                }

                stacks[slotIdx] = copy;
                foundAny = true;
            }

            return foundAny ? new CosArmorSnapshot(stacks, skinArmor) : CosArmorSnapshot.empty();
        } catch (Throwable t) {
            return CosArmorSnapshot.empty();
        }
    }
}
