// Stand-in for Cosmetic Armor Reworked's CosArmorAPI: each player's cosmetic armour slots by player id.
package lain.mods.cos.api;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lain.mods.cos.api.inventory.CAStacksBase;

public final class CosArmorAPI {
    private static final Map<UUID, CAStacksBase> STACKS = new ConcurrentHashMap<>();

    private CosArmorAPI() {
    }

    public static CAStacksBase getCAStacks(UUID playerId) {
        return STACKS.computeIfAbsent(playerId, id -> new CAStacksBase());
    }
}
