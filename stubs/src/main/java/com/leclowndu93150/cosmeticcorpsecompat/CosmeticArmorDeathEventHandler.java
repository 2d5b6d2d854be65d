// Stand-in for the Cosmetic Armor corpse compat mod's data components, which mark cosmetic armour moved into a
// corpse: the marker, the cosmetic slot index and the hidden-armour flag.
package com.leclowndu93150.cosmeticcorpsecompat;

import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;

public final class CosmeticArmorDeathEventHandler {
    public static final Supplier<DataComponentType<Boolean>> COSMETIC_ARMOR_COMPONENT = register();
    public static final Supplier<DataComponentType<Integer>> SLOT_INDEX_COMPONENT = register();
    public static final Supplier<DataComponentType<Boolean>> SKIN_ARMOR_COMPONENT = register();

    private CosmeticArmorDeathEventHandler() {
    }

    private static <T> Supplier<DataComponentType<T>> register() {
        DataComponentType<T> type = new DataComponentType<>();
        return () -> type;
    }
}
