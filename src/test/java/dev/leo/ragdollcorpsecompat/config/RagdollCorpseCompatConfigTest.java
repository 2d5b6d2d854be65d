/*
 * Walks the seven options through four states in one test. Before any load, the raw value throws
 * but every is-getter answers with its default. A file that switches two booleans off and gives a
 * negative tick count shows that a bad tick value falls back to 72000. A file that holds only a
 * valid tick count shows that omitted booleans read as true again. Once the file is deleted,
 * loading writes a fresh one with the defaults and the tick comment. The steps rewrite and reload
 * the same file, so their order matters.
 */
package dev.leo.ragdollcorpsecompat.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.leo.ragdollcorpsecompat.RagdollCorpseCompat;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;

import org.junit.jupiter.api.Test;

/** J3: the seven options, read from the mod's common config file. */
class RagdollCorpseCompatConfigTest {
    private static final Path FILE = Path.of("config", "ragdoll_corpse_compat-common.toml");

    private static void load() {
        // A new container is made on every call, and the test relies on each registration reading
        // FILE anew.
        new ModContainer(RagdollCorpseCompat.MOD_ID).registerConfig(ModConfig.Type.COMMON, RagdollCorpseCompatConfig.SPEC);
    }

    @Test
    void optionsComeFromTheFileWithDefaultsBeforeLoadAndForBadValues() throws Exception {
        // No file has been registered yet, so reading the spec value directly throws, while the
        // is-getters below still give defaults.
        assertThrows(IllegalStateException.class, RagdollCorpseCompatConfig.SHIFT_TO_GRAB::get);
        assertTrue(RagdollCorpseCompatConfig.isShiftToGrab());
        assertTrue(RagdollCorpseCompatConfig.isPreventInteractWhileGrabbing());
        assertTrue(RagdollCorpseCompatConfig.isAllowGrabWithItemInHand());
        assertTrue(RagdollCorpseCompatConfig.isRenderCosmeticArmor());
        assertTrue(RagdollCorpseCompatConfig.isFixCuriosRendering());
        assertTrue(RagdollCorpseCompatConfig.isEnableSkeletonTransformation());
        assertEquals(72000, RagdollCorpseCompatConfig.getSkeletonTransitionTicks());

        Files.createDirectories(FILE.getParent());
        // -5 is outside what the tick option accepts, so its getter falls back to 72000, while the
        // two booleans take the file's false and the untouched curios option stays true.
        Files.writeString(FILE, "shiftToGrab = false\nrenderCosmeticArmor = false\nskeletonTransitionTicks = -5\n");
        load();
        assertFalse(RagdollCorpseCompatConfig.isShiftToGrab());
        assertFalse(RagdollCorpseCompatConfig.isRenderCosmeticArmor());
        assertTrue(RagdollCorpseCompatConfig.isFixCuriosRendering());
        assertEquals(72000, RagdollCorpseCompatConfig.getSkeletonTransitionTicks());

        // Only the tick count is in this file, so shiftToGrab must read true again rather than
        // keep the false from the previous load.
        Files.writeString(FILE, "skeletonTransitionTicks = 1200\n");
        load();
        assertEquals(1200, RagdollCorpseCompatConfig.getSkeletonTransitionTicks());
        assertTrue(RagdollCorpseCompatConfig.isShiftToGrab());

        // With the file gone, registering writes a new one holding every default, with the tick
        // option's comment above it.
        Files.delete(FILE);
        load();
        String written = Files.readString(FILE);
        assertTrue(written.contains("shiftToGrab = true"));
        assertTrue(written.contains("skeletonTransitionTicks = 72000"));
        assertTrue(written.contains("#Time in ticks before a ragdoll corpse turns into a skeleton"));
    }
}
