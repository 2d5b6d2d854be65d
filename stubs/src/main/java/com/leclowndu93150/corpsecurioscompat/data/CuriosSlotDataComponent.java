// Stand-in for the Curios corpse compat mod's data component, which records the curio slot an item in a corpse came
// from.
package com.leclowndu93150.corpsecurioscompat.data;

import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;

public final class CuriosSlotDataComponent {
    public record CurioSlotData(String slotType, int slotIndex, boolean isCosmetic, boolean wasEquipped) {
    }

    private static final DataComponentType<CurioSlotData> TYPE = new DataComponentType<>();
    public static final Supplier<DataComponentType<CurioSlotData>> CURIO_SLOT_DATA = () -> TYPE;

    private CuriosSlotDataComponent() {
    }
}
