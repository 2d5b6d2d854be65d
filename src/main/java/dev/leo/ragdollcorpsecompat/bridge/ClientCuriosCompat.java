/*
 * Lets Curios accessories and armor render on a corpse's ragdoll body parts on the client.
 * getOrCreateCorpseRenderPlayer keeps one DummyPlayer per skin UUID and copies the part's
 * equipment and curio stacks onto it on each call. slotBelongsToPart decides by slot-name keywords
 * which body part shows a curio. pushParentModelMask and popParentModelMask must be called as a
 * pair around rendering one part: the push moves the other limbs of the current player model far
 * away and hides them, and the pop puts them back. onHumanoidModelHook and restoreMaskedModels do
 * the hiding and the later restoring for other humanoid models drawn while a part is active.
 */
package dev.leo.ragdollcorpsecompat.bridge;

import com.mojang.authlib.GameProfile;

import de.maxhenkel.corpse.entities.DummyPlayer;

import dev.leo.ragdollcorpsecompat.config.RagdollCorpseCompatConfig;
import dev.leo.sableplayerragdoll.block.entity.RagdollPartBlockEntity;
import dev.leo.sableplayerragdoll.block.entity.RagdollPartBlockEntity.BodyPart;
import dev.leo.sableplayerragdoll.neoforge.client.RagdollPartBlockEntityRenderer;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class ClientCuriosCompat {

    /**
     * Cache of dummies keyed by skin UUID. It is emptied whenever the client level object changes,
     * so dummies never outlive the level they were built for.
     */
    private static final Map<UUID, DummyPlayer> DUMMY_PLAYERS = new HashMap<>();
    private static ClientLevel lastClientLevel = null;

    /**
     * Weak keys, so a model recorded here does not stay reachable just because it was masked.
     */
    private static final Set<HumanoidModel<?>> MASKED_MODELS =
            Collections.newSetFromMap(new WeakHashMap<>());

    private ClientCuriosCompat() {
    }

    /**
     * Returns null when the feature is off, the entity is null, or there is no client level.
     * Otherwise it returns the cached or new dummy, with every equipment and curio slot rewritten
     * from the entity.
     */
    public static LivingEntity getOrCreateCorpseRenderPlayer(RagdollPartBlockEntity entity) {
        if (entity == null || !RagdollCorpseCompatConfig.isFixCuriosRendering()) {
            return null;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.level == null) {
            return null;
        }

        if (lastClientLevel != mc.level) {
            DUMMY_PLAYERS.clear();
            lastClientLevel = mc.level;
        }

        GameProfile profile = entity.skinProfile();
        // Profiles without an id get a name-based UUID from "corpse:" plus the profile name, or
        // "corpse:player" when there is no profile. The same corpse name therefore maps to the
        // same cached dummy every time.
        UUID uuid;
        if (profile != null && profile.getId() != null) {
            uuid = profile.getId();
        } else {
            String seed = "corpse:" + (profile != null ? profile.getName() : "player");
            uuid = UUID.nameUUIDFromBytes(seed.getBytes());
        }

        DummyPlayer dummy = DUMMY_PLAYERS.get(uuid);
        if (dummy == null) {
            // Holds one empty stack per EquipmentSlot value. The real items are set slot by slot
            // below.
            NonNullList<ItemStack> inventory = NonNullList.withSize(EquipmentSlot.values().length, ItemStack.EMPTY);

            GameProfile usedProfile = profile != null ? profile : new GameProfile(uuid, "Player");

            dummy = new DummyPlayer(mc.level, usedProfile, inventory, (byte) 0xFF);
            DUMMY_PLAYERS.put(uuid, dummy);
        }

        // Every slot is written, including empty ones, so items left from an earlier corpse
        // sharing this UUID are cleared.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = entity.itemBySlot(slot);
            if (stack == null) stack = ItemStack.EMPTY;
            dummy.setItemSlot(slot, stack);
        }

        syncCuriosToDummyPlayer(entity, dummy);

        return dummy;
    }

    /**
     * For each curio slot type the dummy's inventory defines, each slot is filled from the
     * entity's list at the same index and padded with EMPTY. A type the entity has no items for
     * ends up fully emptied, and entity items whose type the dummy lacks are ignored. Normal and
     * cosmetic stacks are handled the same way. Any throwable is caught and ignored, leaving
     * whatever slots were already set.
     */
    private static void syncCuriosToDummyPlayer(RagdollPartBlockEntity entity, DummyPlayer dummy) {
        try {
            CuriosApi.getCuriosInventory(dummy).ifPresent(inventory -> {
                Map<String, ICurioStacksHandler> targets = inventory.getCurios();
                Map<String, List<ItemStack>> items = entity.getCurioItems();
                Map<String, List<ItemStack>> cosmeticItems = entity.getCurioCosmeticItems();

                for (Map.Entry<String, ICurioStacksHandler> entry : targets.entrySet()) {
                    String identifier = entry.getKey();
                    ICurioStacksHandler handler = entry.getValue();
                    if (handler == null) continue;

                    IDynamicStackHandler stacks = handler.getStacks();
                    List<ItemStack> curios = items.getOrDefault(identifier, List.of());
                    if (stacks != null) {
                        for (int i = 0; i < stacks.getSlots(); i++) {
                            ItemStack stack = i < curios.size() ? curios.get(i) : ItemStack.EMPTY;
                            if (stack == null) stack = ItemStack.EMPTY;
                            stacks.setStackInSlot(i, stack);
                        }
                    }

                    IDynamicStackHandler cosStacks = handler.getCosmeticStacks();
                    List<ItemStack> cosCurios = cosmeticItems.getOrDefault(identifier, List.of());
                    if (cosStacks != null) {
                        for (int i = 0; i < cosStacks.getSlots(); i++) {
                            ItemStack stack = i < cosCurios.size() ? cosCurios.get(i) : ItemStack.EMPTY;
                            if (stack == null) stack = ItemStack.EMPTY;
                            cosStacks.setStackInSlot(i, stack);
                        }
                    }
                }
            });
        } catch (Throwable t) {
        }
    }

    /**
     * Returns null, meaning no decision, when the feature is off or either argument is null. The
     * keyword groups are tested in order: feet/legs, then back/body, then hands, then head, and
     * the first match wins. A name that matches nothing goes to the torso. For example, "earring"
     * matches no group, because only an exact "ring" counts for hands, so it is drawn on TORSO.
     */
    public static Boolean slotBelongsToPart(String slot, BodyPart part) {
        if (!RagdollCorpseCompatConfig.isFixCuriosRendering() || slot == null || part == null) {
            return null;
        }

        String s = slot.toLowerCase(Locale.ROOT);

        if (s.equals("feet") || s.contains("foot") || s.contains("shoe") || s.contains("boot")
                || s.contains("anklet") || s.contains("ankle") || s.contains("leg") || s.contains("sock")) {
            return part == BodyPart.LEFT_LEG || part == BodyPart.RIGHT_LEG;
        }

        if (s.equals("back") || s.equals("body") || s.contains("mantle") || s.contains("cape")
                || s.contains("cloak") || s.contains("shoulder")) {
            return part == BodyPart.TORSO || part == BodyPart.LEFT_ARM || part == BodyPart.RIGHT_ARM;
        }

        if (s.equals("hands") || s.equals("ring") || s.contains("hand") || s.contains("glove")
                || s.contains("gauntlet") || s.contains("wrist") || s.contains("bracelet") || s.contains("bracer")) {
            return part == BodyPart.LEFT_ARM || part == BodyPart.RIGHT_ARM;
        }

        if (s.equals("head") || s.contains("hat") || s.contains("face") || s.contains("mask")
                || s.contains("halo") || s.contains("crown") || s.contains("goggle")
                || s.contains("glass") || s.contains("hair") || s.contains("helmet")) {
            return part == BodyPart.HEAD;
        }

        return part == BodyPart.TORSO;
    }

    /**
     * Only one saved set of offsets is kept. A second push before a pop replaces it.
     */
    private static ModelPart[] savedParentParts = null;
    private static float[] savedParentY = null;
    private static final float PUSH_OFF = 10000f;

    // Moves every limb except the rendered one far out of view; popParentModelMask restores the offsets.
    public static void pushParentModelMask(BodyPart part) {
        if (!RagdollCorpseCompatConfig.isFixCuriosRendering() || part == null) return;
        PlayerModel<?> model = RagdollPartBlockEntityRenderer.currentModel();
        if (model == null) return;
        ModelPart keep = visiblePartFor(model, part);
        ModelPart[] all = {model.head, model.body, model.leftArm, model.rightArm, model.leftLeg, model.rightLeg};
        float[] saved = new float[all.length];
        for (int i = 0; i < all.length; i++) {
            saved[i] = all[i].y;
            // Limbs already beyond half the offset are left alone, so a limb is never pushed
            // twice. For example, a limb at y=12 moves to 10012, while one already at 10012 stays
            // where it is. The saved value is always the y seen on entry.
            if (all[i] != keep && Math.abs(all[i].y) < PUSH_OFF / 2f) {
                all[i].y += PUSH_OFF;
            }
        }
        savedParentParts = all;
        savedParentY = saved;
        applyLimbVisibility(model, part);
    }

    /**
     * Restores the recorded y values, then forgets them, so a second pop does nothing.
     */
    public static void popParentModelMask() {
        if (savedParentParts != null && savedParentY != null) {
            for (int i = 0; i < savedParentParts.length; i++) {
                if (savedParentParts[i] != null) savedParentParts[i].y = savedParentY[i];
            }
        }
        savedParentParts = null;
        savedParentY = null;
    }

    /**
     * While the renderer reports an active body part, every humanoid model passing through is
     * masked to that part and remembered. Once no part is active, a remembered model is made fully
     * visible again the next time it passes through.
     */
    public static void onHumanoidModelHook(HumanoidModel<?> model) {
        if (model == null || !RagdollCorpseCompatConfig.isFixCuriosRendering()) return;
        BodyPart part = RagdollPartBlockEntityRenderer.activeBodyPart();
        if (part != null) {
            MASKED_MODELS.add(model);
            applyLimbVisibility(model, part);
        } else if (MASKED_MODELS.remove(model)) {
            model.setAllVisible(true);
        }
    }

    /**
     * Makes every remembered model fully visible at once, including models that will not pass
     * through the hook again, and then empties the set.
     */
    public static void restoreMaskedModels() {
        if (MASKED_MODELS.isEmpty()) return;
        for (HumanoidModel<?> m : MASKED_MODELS) {
            if (m != null) m.setAllVisible(true);
        }
        MASKED_MODELS.clear();
    }

    /**
     * The hat layer follows the head. On a PlayerModel, the jacket, sleeve and pants overlays
     * follow their base limbs, so exactly one limb and its overlay stay visible.
     */
    public static void applyLimbVisibility(HumanoidModel<?> model, BodyPart part) {
        if (model == null || part == null) return;

        if (model.head != null) model.head.visible = (part == BodyPart.HEAD);
        if (model.hat != null) model.hat.visible = (part == BodyPart.HEAD);
        if (model.body != null) model.body.visible = (part == BodyPart.TORSO);
        if (model.leftArm != null) model.leftArm.visible = (part == BodyPart.LEFT_ARM);
        if (model.rightArm != null) model.rightArm.visible = (part == BodyPart.RIGHT_ARM);
        if (model.leftLeg != null) model.leftLeg.visible = (part == BodyPart.LEFT_LEG);
        if (model.rightLeg != null) model.rightLeg.visible = (part == BodyPart.RIGHT_LEG);

        if (model instanceof PlayerModel<?> pm) {
            if (pm.jacket != null) pm.jacket.visible = (part == BodyPart.TORSO);
            if (pm.leftSleeve != null) pm.leftSleeve.visible = (part == BodyPart.LEFT_ARM);
            if (pm.rightSleeve != null) pm.rightSleeve.visible = (part == BodyPart.RIGHT_ARM);
            if (pm.leftPants != null) pm.leftPants.visible = (part == BodyPart.LEFT_LEG);
            if (pm.rightPants != null) pm.rightPants.visible = (part == BodyPart.RIGHT_LEG);
        }
    }

    /**
     * Maps a body part to the base model part that pushParentModelMask keeps in place. The switch
     * covers all six parts.
     */
    private static ModelPart visiblePartFor(HumanoidModel<?> model, BodyPart part) {
        return switch (part) {
            case HEAD -> model.head;
            case TORSO -> model.body;
            case LEFT_ARM -> model.leftArm;
            case RIGHT_ARM -> model.rightArm;
            case LEFT_LEG -> model.leftLeg;
            case RIGHT_LEG -> model.rightLeg;
        };
    }
}
