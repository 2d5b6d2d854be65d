// Stand-in for FML's ModContainer: a loaded mod's id, its configs and its extension points.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final List<ModConfig> configs = new ArrayList<>();
    private final Map<Class<?>, Object> extensionPoints = new HashMap<>();

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public String getModId() {
        return modId;
    }

    /** Builds the config and loads it from the config folder at once. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        ModConfig config = new ModConfig(type, spec, this);
        configs.add(config);
        config.load();
    }

    public List<ModConfig> getConfigs() {
        return configs;
    }

    public <T> void registerExtensionPoint(Class<T> point, T extension) {
        extensionPoints.put(point, extension);
    }

    public <T> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(point.cast(extensionPoints.get(point)));
    }
}
