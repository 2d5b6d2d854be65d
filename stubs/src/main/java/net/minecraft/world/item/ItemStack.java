// Stand-in for Minecraft's ItemStack: an item, a count and data components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.component.DataComponentType;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private final int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /**
     * Gives null for EMPTY and the stored item for a zero count, where the game's stack gives air
     * whenever it is empty.
     */
    public Item getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }

    public boolean isEmpty() {
        return item == null || count <= 0;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        return (T) components.get(type);
    }

    public <T> void set(DataComponentType<T> type, T value) {
        components.put(type, value);
    }

    public void remove(DataComponentType<?> type) {
        components.remove(type);
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.item == b.item;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.item == b.item && Objects.equals(a.components, b.components);
    }

    @Override
    public String toString() {
        return isEmpty() ? "empty" : count + " " + item;
    }
}
