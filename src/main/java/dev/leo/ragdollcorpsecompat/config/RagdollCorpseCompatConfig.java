/*
 * Declares all of the mod's settings in one ModConfigSpec, built in a static initializer, and
 * exposes each value through a static getter. Each getter reads the live config value. If the read
 * throws, for example when it runs before the config has loaded, the getter returns the same
 * default the spec declares: true for the flags and 72000 ticks for the timer. The values only
 * become readable once SPEC is registered and loaded. The translation keys label each entry in the
 * config screen.
 */
package dev.leo.ragdollcorpsecompat.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class RagdollCorpseCompatConfig {
    /**
     * Built last from the same builder that defined every value below, so it describes all of
     * them.
     */
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue SHIFT_TO_GRAB;
    public static final ModConfigSpec.BooleanValue PREVENT_INTERACT_WHILE_GRABBING;
    public static final ModConfigSpec.BooleanValue ALLOW_GRAB_WITH_ITEM_IN_HAND;
    public static final ModConfigSpec.BooleanValue RENDER_COSMETIC_ARMOR;
    public static final ModConfigSpec.BooleanValue FIX_CURIOS_RENDERING;
    public static final ModConfigSpec.BooleanValue ENABLE_SKELETON_TRANSFORMATION;
    /**
     * Its defineInRange default must match the 72000 fallback in getSkeletonTransitionTicks, or
     * the two could disagree.
     */
    public static final ModConfigSpec.IntValue SKELETON_TRANSITION_TICKS;

    static {
        // Each comment, translation and define chain adds one entry, and its comment lines become
        // comments in the generated TOML file.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // The grab packet mixin and the block entity mixin both read this through isShiftToGrab
        // and apply the same sneak rule.
        SHIFT_TO_GRAB = builder.comment(
                "If true (default): Right-Click without Sneak (Shift) on ANY part of the corpse opens its inventory, and Sneak (Shift) + Right-Click on ANY part grabs/drags the corpse.",
                "If false: Right-Click without Sneak (Shift) on ANY part grabs/drags the corpse, and Sneak (Shift) + Right-Click on ANY part opens its inventory."
        )
                .translation("ragdoll_corpse_compat.configuration.shiftToGrab")
                .define("shiftToGrab", true);

        PREVENT_INTERACT_WHILE_GRABBING = builder.comment(
                "Prevents opening chests, barrels, doors, or other blocks/entities (and prevents dropping the corpse) while dragging a ragdoll corpse."
        )
                .translation("ragdoll_corpse_compat.configuration.preventInteractWhileGrabbing")
                .define("preventInteractWhileGrabbing", true);

        ALLOW_GRAB_WITH_ITEM_IN_HAND = builder.comment(
                "Allows grabbing and dragging a ragdoll corpse even when holding an item or tool in your main hand."
        )
                .translation("ragdoll_corpse_compat.configuration.allowGrabWithItemInHand")
                .define("allowGrabWithItemInHand", true);

        RENDER_COSMETIC_ARMOR = builder.comment(
                "Renders armor from Cosmetic Armor Reworked (and respects hidden armor slots) on physical ragdoll corpses until looted."
        )
                .translation("ragdoll_corpse_compat.configuration.renderCosmeticArmor")
                .define("renderCosmeticArmor", true);

        FIX_CURIOS_RENDERING = builder.comment(
                "Fixes Curios rendering on ragdoll corpses (renders footwear like Bunny Slippers on each leg separately, renders back mantles/capes like Glitchy Mantle across torso and shoulders, and provides a Player context for Curio renderers)."
        )
                .translation("ragdoll_corpse_compat.configuration.fixCuriosRendering")
                .define("fixCuriosRendering", true);

        ENABLE_SKELETON_TRANSFORMATION = builder.comment(
                "Transforms physical ragdoll corpses into 3D skeletons once the skeleton transition timer finishes."
        )
                .translation("ragdoll_corpse_compat.configuration.enableSkeletonTransformation")
                .define("enableSkeletonTransformation", true);

        // The range rejects negative tick counts. A value of 0 is allowed at the lower bound.
        SKELETON_TRANSITION_TICKS = builder.comment(
                "Time in ticks before a ragdoll corpse turns into a skeleton (20 ticks = 1 second, 1200 = 1 minute, 72000 = 1 hour)."
        )
                .translation("ragdoll_corpse_compat.configuration.skeletonTransitionTicks")
                .defineInRange("skeletonTransitionTicks", 72000, 0, Integer.MAX_VALUE);

        SPEC = builder.build();
    }

    /**
     * Only static state lives here, so instances are never needed.
     */
    private RagdollCorpseCompatConfig() {
    }

    /**
     * Any exception from get(), such as a read before the config is loaded, falls back to the
     * declared default so callers still get a usable value.
     */
    public static boolean isShiftToGrab() {
        try {
            return SHIFT_TO_GRAB.get();
        } catch (Exception e) {
            return true;
        }
    }

    public static boolean isPreventInteractWhileGrabbing() {
        try {
            return PREVENT_INTERACT_WHILE_GRABBING.get();
        } catch (Exception e) {
            return true;
        }
    }

    public static boolean isAllowGrabWithItemInHand() {
        try {
            return ALLOW_GRAB_WITH_ITEM_IN_HAND.get();
        } catch (Exception e) {
            return true;
        }
    }

    public static boolean isRenderCosmeticArmor() {
        try {
            return RENDER_COSMETIC_ARMOR.get();
        } catch (Exception e) {
            return true;
        }
    }

    public static boolean isFixCuriosRendering() {
        try {
            return FIX_CURIOS_RENDERING.get();
        } catch (Exception e) {
            return true;
        }
    }

    public static boolean isEnableSkeletonTransformation() {
        try {
            return ENABLE_SKELETON_TRANSFORMATION.get();
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Uses the same fallback pattern as the flag getters. 72000 ticks divided by 20 ticks per
     * second is 3600 seconds, which is one hour.
     */
    public static int getSkeletonTransitionTicks() {
        try {
            return SKELETON_TRANSITION_TICKS.get();
        } catch (Exception e) {
            return 72000;
        }
    }
}
