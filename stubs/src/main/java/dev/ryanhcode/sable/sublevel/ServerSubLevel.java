// Stand-in for Sable's ServerSubLevel: a sub-level on the server.
package dev.ryanhcode.sable.sublevel;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.joml.Vector3d;

public class ServerSubLevel extends SubLevel {
    public ServerSubLevel(UUID id, Level level, BlockPos plotCenter, Vector3d position) {
        super(id, level, plotCenter, position);
    }
}
