// Stand-in for the Corpse mod's Death: who died and the items they left, by inventory part.
package de.maxhenkel.corpse.corelib.death;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Death {
    private final UUID playerUUID;
    private final String playerName;
    private final NonNullList<ItemStack> mainInventory;
    private final NonNullList<ItemStack> armorInventory;
    private final NonNullList<ItemStack> offHandInventory;
    private final NonNullList<ItemStack> additionalItems;

    public Death(UUID playerUUID, String playerName, NonNullList<ItemStack> mainInventory, NonNullList<ItemStack> armorInventory,
                 NonNullList<ItemStack> offHandInventory, NonNullList<ItemStack> additionalItems) {
        this.playerUUID = playerUUID;
        this.playerName = playerName;
        this.mainInventory = mainInventory;
        this.armorInventory = armorInventory;
        this.offHandInventory = offHandInventory;
        this.additionalItems = additionalItems;
    }

    /** What a player leaves: the main hand, the armour from feet to head and the off-hand. */
    public static Death fromPlayer(Player player) {
        // Only the held main-hand item goes into the main inventory here, whereas the Corpse mod's
        // Death records the player's whole main inventory.
        NonNullList<ItemStack> main = NonNullList.withSize(1, player.getMainHandItem().copy());
        NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
        EquipmentSlot[] armorSlots = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};
        for (int i = 0; i < 4; i++) armor.set(i, player.getItemBySlot(armorSlots[i]).copy());
        NonNullList<ItemStack> offHand = NonNullList.withSize(1, player.getItemBySlot(EquipmentSlot.OFFHAND).copy());
        return new Death(player.getUUID(), player.getGameProfile().getName(), main, armor, offHand, NonNullList.withSize(0, ItemStack.EMPTY));
    }

    public String getPlayerName() {
        return playerName;
    }

    public NonNullList<ItemStack> getArmorInventory() {
        return armorInventory;
    }

    public NonNullList<ItemStack> getOffHandInventory() {
        return offHandInventory;
    }

    public List<ItemStack> getAllItems() {
        List<ItemStack> all = new ArrayList<>(mainInventory);
        all.addAll(armorInventory);
        all.addAll(offHandInventory);
        all.addAll(additionalItems);
        return all;
    }
}
