// Stand-in for NeoForge's ModConfigSpec: typed config values built by a Builder; a value can be read only once its
// config is loaded.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.neoforged.fml.config.ModConfig;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /**
     * Returns a flat List of the values, whereas NeoForge's getValues returns a nested config
     * keyed by path.
     */
    public List<ConfigValue<?>> getValues() {
        return values;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment = "";
        private String translation;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder translation(String key) {
            translation = key;
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue, comment, translation));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, defaultValue, min, max, comment, translation));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = "";
            translation = null;
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final T defaultValue;
        private final String comment;
        private final String translationKey;
        private final Predicate<Object> valid;
        private ModConfig config;
        private T value;

        ConfigValue(String path, T defaultValue, String comment, String translationKey, Predicate<Object> valid) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.translationKey = translationKey;
            this.valid = valid;
        }

        @Override
        public T get() {
            if (config == null) throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            return value;
        }

        /**
         * Stores the value only in this object, whereas NeoForge's set writes it into the loaded
         * config, which save() then writes out.
         */
        public void set(T value) {
            this.value = value;
        }

        /**
         * The path is a single String here, whereas NeoForge's getPath returns the path as a List
         * of strings.
         */
        public String getPath() {
            return path;
        }

        public T getDefault() {
            return defaultValue;
        }

        public String getComment() {
            return comment;
        }

        public String getTranslationKey() {
            return translationKey;
        }

        public T getRaw() {
            return value;
        }

        public boolean accepts(Object raw) {
            return valid.test(raw);
        }

        @SuppressWarnings("unchecked")
        public void load(ModConfig config, Object raw) {
            this.config = config;
            this.value = raw instanceof Number n && defaultValue instanceof Integer ? (T) (Integer) n.intValue() : (T) raw;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue, String comment, String translationKey) {
            super(path, defaultValue, comment, translationKey, raw -> raw instanceof Boolean);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int defaultValue, int min, int max, String comment, String translationKey) {
            super(path, defaultValue, comment, translationKey,
                    raw -> raw instanceof Number n && n.longValue() >= min && n.longValue() <= max);
        }
    }
}
