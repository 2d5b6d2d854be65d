// Stand-in for the Curios API: every living entity gets its own curio inventory with a fixed set of slot types.
package top.theillusivec4.curios.api;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class CuriosApi {
    /** The slot types and how many slots each has. */
    private static final Map<String, Integer> SLOT_TYPES = new LinkedHashMap<>();
    private static final Map<LivingEntity, ICuriosItemHandler> INVENTORIES = new WeakHashMap<>();

    static {
        for (String type : new String[]{"head", "necklace", "back", "body", "belt", "hands", "bracelet", "charm", "feet"}) SLOT_TYPES.put(type, 1);
        SLOT_TYPES.put("ring", 2);
    }

    private CuriosApi() {
    }

    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        // Always returns a present inventory, made on first call with fixed slot types, whereas
        // the Curios API can return empty for an entity without curios and takes slot types from
        // data.
        return Optional.of(INVENTORIES.computeIfAbsent(entity, e -> {
            Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();
            SLOT_TYPES.forEach((type, slots) -> curios.put(type, new StacksHandler(new Stacks(slots), new Stacks(slots))));
            return () -> curios;
        }));
    }

    private record StacksHandler(IDynamicStackHandler getStacks, IDynamicStackHandler getCosmeticStacks) implements ICurioStacksHandler {
    }

    private record Stacks(ItemStack[] stacks) implements IDynamicStackHandler {
        Stacks(int slots) {
            this(new ItemStack[slots]);
            Arrays.fill(stacks, ItemStack.EMPTY);
        }

        @Override
        public int getSlots() {
            return stacks.length;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return stacks[slot];
        }

        @Override
        public void setStackInSlot(int slot, ItemStack stack) {
            stacks[slot] = stack;
        }
    }
}
