// Stand-in for NeoForge's ConfigurationScreen: one entry per option of the mod's configs, labelled from the mod's
// assets/<modid>/lang/en_us.json (read with night-config's JSON format); setting an entry saves its config file.
package net.neoforged.neoforge.client.gui;

import com.electronwill.nightconfig.json.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ConfigurationScreen extends Screen {
    /** One option on the screen: its label, its value and the config it is saved in. */
    public record Entry(String label, ModConfigSpec.ConfigValue<?> value, ModConfig config) {
        @SuppressWarnings("unchecked")
        public void set(Object newValue) {
            ((ModConfigSpec.ConfigValue<Object>) value).set(newValue);
            config.save();
        }
    }

    public final List<Entry> entries = new ArrayList<>();

    public ConfigurationScreen(ModContainer mod, Screen parent) {
        Map<String, Object> lang = Map.of();
        try (InputStream in = ConfigurationScreen.class.getClassLoader().getResourceAsStream("assets/" + mod.getModId() + "/lang/en_us.json")) {
            if (in != null) lang = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).valueMap();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (ModConfig config : mod.getConfigs()) {
            for (ModConfigSpec.ConfigValue<?> value : config.getSpec().getValues()) {
                String key = value.getTranslationKey();
                entries.add(new Entry(String.valueOf(lang.getOrDefault(key, key)), value, config));
            }
        }
    }
}
