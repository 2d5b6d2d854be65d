// Stand-in for Minecraft's CompoundTag: keyed values held in memory (nothing is encoded).
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag {
    private final Map<String, Object> values = new HashMap<>();

    public void putUUID(String key, UUID value) {
        values.put(key, value);
    }

    /**
     * A missing key gives null here; the game's tag throws instead.
     */
    public UUID getUUID(String key) {
        return (UUID) values.get(key);
    }

    public boolean hasUUID(String key) {
        return values.get(key) instanceof UUID;
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public boolean getBoolean(String key) {
        return values.get(key) instanceof Boolean b && b;
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public Set<String> getAllKeys() {
        return values.keySet();
    }
}
