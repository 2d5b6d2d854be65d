// Stand-in for Sable's SubLevelContainer: a level's sub-levels by id.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;

public class SubLevelContainer {
    private static final Map<ServerLevel, ServerSubLevelContainer> CONTAINERS = new WeakHashMap<>();

    protected final Map<UUID, SubLevel> subLevels = new LinkedHashMap<>();

    public static ServerSubLevelContainer getContainer(ServerLevel level) {
        return CONTAINERS.computeIfAbsent(level, l -> new ServerSubLevelContainer(l));
    }

    public SubLevel getSubLevel(UUID id) {
        return subLevels.get(id);
    }

    public Collection<SubLevel> getAllSubLevels() {
        return subLevels.values();
    }
}
