// Stand-in for Minecraft's BlockEntity: data held at a block position of a level.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public abstract class BlockEntity {
    private final BlockPos worldPosition;
    private Level level;
    /** How often the block entity was marked as changed (to be saved). */
    public int changes;

    public BlockEntity(BlockPos pos) {
        this.worldPosition = pos;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public void setChanged() {
        changes++;
    }

    public void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }

    public void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }
}
