// Stand-in for Sable's ServerSubLevelContainer: creates and removes a server level's sub-levels, each with its own
// plot far from the world's blocks.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.joml.Vector3d;

public class ServerSubLevelContainer extends SubLevelContainer {
    private final ServerLevel level;
    private int plots;

    ServerSubLevelContainer(ServerLevel level) {
        this.level = level;
    }

    public ServerSubLevel allocate(Vector3d position) {
        BlockPos plotCenter = new BlockPos(1_000_000 + 16 * plots++, 64, 1_000_000);
        ServerSubLevel subLevel = new ServerSubLevel(UUID.randomUUID(), level, plotCenter, position);
        subLevels.put(subLevel.getId(), subLevel);
        return subLevel;
    }

    public void remove(UUID id) {
        SubLevel subLevel = subLevels.remove(id);
        if (subLevel != null) subLevel.markRemoved();
    }
}
