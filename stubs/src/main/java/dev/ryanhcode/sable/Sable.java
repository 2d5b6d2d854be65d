// Stand-in for the Sable physics engine's entry class: its helper maps points inside a sub-level's plot to the world.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

public final class Sable {
    public static final Helper HELPER = new Helper();

    private Sable() {
    }

    public static final class Helper {
        /**
         * A point inside a sub-level's plot is placed at the sub-level's pose, offset from the centre of the plot's
         * centre block as it is in the plot; any other point stays where it is.
         */
        public Vec3 projectOutOfSubLevel(Level level, Vec3 point) {
            if (!(level instanceof ServerLevel serverLevel)) return point;
            BlockPos block = new BlockPos((int) Math.floor(point.x), (int) Math.floor(point.y), (int) Math.floor(point.z));
            for (SubLevel subLevel : SubLevelContainer.getContainer(serverLevel).getAllSubLevels()) {
                if (!subLevel.getPlot().contains(block)) continue;
                Vec3 centre = Vec3.atCenterOf(subLevel.getPlot().getCenterBlock());
                Vector3d pose = subLevel.logicalPose().position();
                return new Vec3(pose.x + point.x - centre.x, pose.y + point.y - centre.y, pose.z + point.z - centre.z);
            }
            return point;
        }
    }
}
