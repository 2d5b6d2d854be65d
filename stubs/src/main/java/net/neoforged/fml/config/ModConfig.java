// Stand-in for FML's ModConfig: a mod's config file in config/, read with night-config's TOML format. Missing or
// invalid values are written back with their defaults and comments.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER, STARTUP
    }

    private final Type type;
    private final ModConfigSpec spec;
    private final Path path;
    private CommentedConfig data;

    public ModConfig(Type type, ModConfigSpec spec, ModContainer container) {
        this.type = type;
        this.spec = spec;
        // Every type goes under config/ here; the game keeps SERVER configs in each world's
        // serverconfig folder.
        this.path = Path.of("config", container.getModId() + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml");
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    public void load() {
        data = Files.exists(path) ? new TomlParser().parse(path, FileNotFoundAction.READ_NOTHING) : TomlFormat.newConfig(java.util.LinkedHashMap::new);
        boolean corrected = false;
        for (ModConfigSpec.ConfigValue<?> value : spec.getValues()) {
            if (!value.accepts(data.get(value.getPath()))) {
                data.set(value.getPath(), value.getDefault());
                corrected = true;
            }
            value.load(this, data.get(value.getPath()));
        }
        if (corrected) save();
    }

    /** Writes every value with its comment to the file. */
    public void save() {
        for (ModConfigSpec.ConfigValue<?> value : spec.getValues()) {
            data.set(value.getPath(), value.getRaw());
            data.setComment(value.getPath(), value.getComment());
        }
        try {
            Files.createDirectories(path.getParent());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        new TomlWriter().write(data, path, WritingMode.REPLACE);
    }
}
