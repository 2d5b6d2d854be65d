// Stand-in for the ragdoll mod's RagdollAssemblyHelper: which sub-levels make up each ragdoll.
package dev.leo.sableplayerragdoll.physics;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class RagdollAssemblyHelper {
    private static final Map<UUID, List<UUID>> PARTS_BY_ROOT = new ConcurrentHashMap<>();

    private RagdollAssemblyHelper() {
    }

    /** Records the parts of one ragdoll in body part order; the first is its root. */
    public static void assemble(List<UUID> parts) {
        PARTS_BY_ROOT.put(parts.get(0), List.copyOf(parts));
    }

    public static List<UUID> allParts(UUID rootId) {
        return PARTS_BY_ROOT.get(rootId);
    }

    /** The ragdoll's parts other than its root, or null for an unknown root. */
    public static List<UUID> linkedParts(UUID rootId) {
        List<UUID> parts = PARTS_BY_ROOT.get(rootId);
        return parts == null ? null : parts.subList(1, parts.size());
    }
}
