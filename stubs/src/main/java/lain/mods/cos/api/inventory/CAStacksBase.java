// Stand-in for Cosmetic Armor Reworked's CAStacksBase: four cosmetic armour slots (feet to head), each with a flag
// that hides the armour in that slot.
package lain.mods.cos.api.inventory;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class CAStacksBase {
    private final ItemStack[] stacks = new ItemStack[4];
    private final boolean[] skinArmor = new boolean[4];

    public CAStacksBase() {
        Arrays.fill(stacks, ItemStack.EMPTY);
    }

    public int getSlots() {
        return stacks.length;
    }

    public ItemStack getStackInSlot(int slot) {
        return stacks[slot];
    }

    public void setStackInSlot(int slot, ItemStack stack) {
        stacks[slot] = stack;
    }

    public boolean isSkinArmor(int slot) {
        return skinArmor[slot];
    }

    public void setSkinArmor(int slot, boolean hidden) {
        skinArmor[slot] = hidden;
    }
}
