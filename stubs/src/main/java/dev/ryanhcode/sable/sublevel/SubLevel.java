// Stand-in for Sable's SubLevel: a physics body with a plot of blocks in its level and a pose in the world.
package dev.ryanhcode.sable.sublevel;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.joml.Vector3d;

public class SubLevel {
    /** The sub-level's place in the world; the physics moves its position. */
    public record Pose(Vector3d position) {
    }

    /** The region of the level that holds the sub-level's blocks: 16 blocks around its centre block. */
    public record Plot(BlockPos getCenterBlock) {
        public boolean contains(BlockPos pos) {
            return Math.abs(pos.getX() - getCenterBlock.getX()) < 8 && Math.abs(pos.getY() - getCenterBlock.getY()) < 8
                    && Math.abs(pos.getZ() - getCenterBlock.getZ()) < 8;
        }
    }

    private final UUID id;
    private final Level level;
    private final Plot plot;
    private final Pose pose;
    private boolean removed;

    public SubLevel(UUID id, Level level, BlockPos plotCenter, Vector3d position) {
        this.id = id;
        this.level = level;
        this.plot = new Plot(plotCenter);
        this.pose = new Pose(position);
    }

    public UUID getId() {
        return id;
    }

    public Level getLevel() {
        return level;
    }

    public Plot getPlot() {
        return plot;
    }

    public Pose logicalPose() {
        return pose;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void markRemoved() {
        removed = true;
    }
}
