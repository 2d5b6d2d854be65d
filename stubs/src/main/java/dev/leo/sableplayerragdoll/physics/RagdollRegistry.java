// Stand-in for the ragdoll mod's RagdollRegistry: where grabbing is turned off.
package dev.leo.sableplayerragdoll.physics;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class RagdollRegistry {
    /** Sub-levels whose grabbing is turned off. */
    public static final Set<UUID> GRAB_DISABLED = ConcurrentHashMap.newKeySet();

    private RagdollRegistry() {
    }

    /** True when the position lies in the plot of a sub-level whose grabbing is turned off. */
    public static boolean isGrabDisabledAt(ServerLevel level, BlockPos pos) {
        for (SubLevel subLevel : SubLevelContainer.getContainer(level).getAllSubLevels()) {
            if (subLevel.getPlot().contains(pos)) return GRAB_DISABLED.contains(subLevel.getId());
        }
        return false;
    }
}
