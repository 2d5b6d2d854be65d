// Stand-in for the ragdoll mod's RagdollPartBlockEntity: one body part of a ragdoll, with the skin and the items it
// shows and the player grabbing it.
package dev.leo.sableplayerragdoll.block.entity;

import com.mojang.authlib.GameProfile;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public class RagdollPartBlockEntity extends BlockEntity {
    public enum BodyPart {
        HEAD, TORSO, LEFT_ARM, RIGHT_ARM, LEFT_LEG, RIGHT_LEG
    }

    private final BodyPart bodyPart;
    private final GameProfile skinProfile;
    private boolean corpse;
    private UUID grabbingPlayer;
    private final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);
    private final Map<String, List<ItemStack>> curioItems = new LinkedHashMap<>();
    private final Map<String, List<ItemStack>> curioCosmeticItems = new LinkedHashMap<>();
    private final Map<String, List<Boolean>> curioRenderOptions = new LinkedHashMap<>();
    private final Map<String, List<ItemStack>> accessoriesItems = new LinkedHashMap<>();
    private final Map<String, List<ItemStack>> accessoriesCosmeticItems = new LinkedHashMap<>();
    private final Map<String, List<Boolean>> accessoriesRenderOptions = new LinkedHashMap<>();

    public RagdollPartBlockEntity(BlockPos pos, BodyPart bodyPart, GameProfile skinProfile) {
        super(pos);
        this.bodyPart = bodyPart;
        this.skinProfile = skinProfile;
    }

    public BodyPart getBodyPart() {
        return bodyPart;
    }

    public GameProfile skinProfile() {
        return skinProfile;
    }

    public boolean isCorpse() {
        return corpse;
    }

    public void setCorpse(boolean corpse) {
        this.corpse = corpse;
    }

    public UUID getGrabbingPlayer() {
        return grabbingPlayer;
    }

    public void startGrab(UUID playerId) {
        grabbingPlayer = playerId;
    }

    public void stopGrab(UUID playerId) {
        if (playerId != null && playerId.equals(grabbingPlayer)) grabbingPlayer = null;
    }

    public ItemStack itemBySlot(EquipmentSlot slot) {
        return items.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemForSlot(EquipmentSlot slot, ItemStack stack) {
        items.put(slot, stack);
    }

    public Map<String, List<ItemStack>> getCurioItems() {
        return curioItems;
    }

    public Map<String, List<ItemStack>> getCurioCosmeticItems() {
        return curioCosmeticItems;
    }

    public Map<String, List<Boolean>> getCurioRenderOptions() {
        return curioRenderOptions;
    }

    public Map<String, List<ItemStack>> getAccessoriesItems() {
        return accessoriesItems;
    }

    public Map<String, List<ItemStack>> getAccessoriesCosmeticItems() {
        return accessoriesCosmeticItems;
    }

    public Map<String, List<Boolean>> getAccessoriesRenderOptions() {
        return accessoriesRenderOptions;
    }

    public void setCurioItems(String slotId, List<ItemStack> stacks) {
        curioItems.put(slotId, stacks);
    }

    public void setCurioCosmeticItems(String slotId, List<ItemStack> stacks) {
        curioCosmeticItems.put(slotId, stacks);
    }

    public void setCurioRenderOptions(String slotId, List<Boolean> options) {
        curioRenderOptions.put(slotId, options);
    }

    public void setAccessoriesItems(String slotId, List<ItemStack> stacks) {
        accessoriesItems.put(slotId, stacks);
    }

    public void setAccessoriesCosmeticItems(String slotId, List<ItemStack> stacks) {
        accessoriesCosmeticItems.put(slotId, stacks);
    }

    public void setAccessoriesRenderOptions(String slotId, List<Boolean> options) {
        accessoriesRenderOptions.put(slotId, options);
    }

    @Override
    public void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putBoolean("Corpse", corpse);
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        corpse = tag.getBoolean("Corpse");
    }
}
