// Stand-in for Minecraft's BlockEntity: data held at a block position of a level.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public abstract class BlockEntity {
    private final BlockPos worldPosition;
    private Level level;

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

    /** Marks the block entity to be saved with its chunk; the stand-in keeps no chunks to save. */
    public void setChanged() {
    }

    public void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }

    public void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }
}
