// Stand-in for the Corpse mod's DummyPlayer: a client-side player that wears given equipment, for rendering.
package de.maxhenkel.corpse.entities;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class DummyPlayer extends Player {
    /** The equipment list is indexed by EquipmentSlot ordinal; the byte holds the skin's visible layers. */
    public DummyPlayer(ClientLevel level, GameProfile profile, NonNullList<ItemStack> equipment, byte model) {
        super(level, profile);
        for (EquipmentSlot slot : EquipmentSlot.values()) setItemSlot(slot, equipment.get(slot.ordinal()));
    }
}
