/*
 * Checks the compat mod's client side against the ragdoll renderer, the grab client and the config
 * screen. Each test builds a fresh client level and local player through part, changes config
 * options, then checks rendered vertices, targeted blocks or screen entries. render gives the
 * renderer a vertex consumer factory that records every vertex as a string. When a curio texture
 * is drawn, it also copies the model's limb pose into the shared static fields model and
 * poseAtCurio. curiosByPart repeats this for every body part and counts vertices per texture, and
 * the AfterEach hook resets the options and keys these tests change.
 */
package dev.leo.ragdollcorpsecompat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import de.maxhenkel.corpse.entities.DummyPlayer;

import dev.leo.ragdollcorpsecompat.bridge.SkeletonRagdollPart;
import dev.leo.ragdollcorpsecompat.client.RagdollCorpseCompatClient;
import dev.leo.ragdollcorpsecompat.config.RagdollCorpseCompatConfig;
import dev.leo.sableplayerragdoll.block.entity.RagdollPartBlockEntity;
import dev.leo.sableplayerragdoll.block.entity.RagdollPartBlockEntity.BodyPart;
import dev.leo.sableplayerragdoll.neoforge.client.RagdollGrabClient;
import dev.leo.sableplayerragdoll.neoforge.client.RagdollPartBlockEntityRenderer;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.CuriosApi;

/** J2, J19, J20, J21: the client side, with the client mixins applied. */
class ClientTest {
    /**
     * Shared client instance: part overwrites its level and player on every call, but its key
     * states persist until restoreOptionsAndKeys clears them.
     */
    private static final Minecraft MC = Minecraft.getInstance();
    /**
     * One renderer serves every render call, since the provider context it is built from carries
     * no per-part state.
     */
    private static final Renderer RENDERER = new Renderer();
    /** The current model, and its limbs (y, "h" when hidden) when the last curio was drawn. */
    private static HumanoidModel<?> model;
    /**
     * Only written when a curio texture is drawn, so it holds the pose of the last curio from any
     * earlier render and is meaningful only right after a render that drew one.
     */
    private static String poseAtCurio;

    /** The game's one renderer for all parts; {@code entity} calls the renderer's own getRenderEntity. */
    private static final class Renderer extends RagdollPartBlockEntityRenderer {
        Renderer() {
            super(new BlockEntityRendererProvider.Context());
        }

        /**
         * Gives tests access to getRenderEntity: the curio test expects a DummyPlayer here for a
         * corpse part, and null once the curios fix is turned off.
         */
        LivingEntity entity(RagdollPartBlockEntity be) {
            return getRenderEntity(be);
        }
    }

    @BeforeAll
    static void load() {
        // Loads the mod and its config once, before any test sets an option or renders a part.
        TestWorld.loadMod();
    }

    @AfterEach
    void restoreOptionsAndKeys() {
        // These are the defaults the config screen test lists, including 72000 transition ticks,
        // so every test starts from the same options.
        RagdollCorpseCompatConfig.SHIFT_TO_GRAB.set(true);
        RagdollCorpseCompatConfig.ALLOW_GRAB_WITH_ITEM_IN_HAND.set(true);
        RagdollCorpseCompatConfig.FIX_CURIOS_RENDERING.set(true);
        RagdollCorpseCompatConfig.ENABLE_SKELETON_TRANSFORMATION.set(true);
        RagdollCorpseCompatConfig.SKELETON_TRANSITION_TICKS.set(72000);
        // Key states live on the shared options object and would otherwise leak into the next
        // test's grab and targeting checks.
        MC.options.keyShift.setDown(false);
        MC.options.keyUse.setDown(false);
    }

    /** A fresh client level with the local player, set on the client, holding one part of a fresh profile. */
    private static RagdollPartBlockEntity part(BodyPart bodyPart, boolean corpse, String... curios) {
        ClientLevel level = new ClientLevel();
        // targetedPart and onClientTick are handed MC, so the new level and player must be set on
        // it before the part is added.
        MC.level = level;
        MC.player = new LocalPlayer(level, new GameProfile(UUID.randomUUID(), "Alex"));
        // Each part gets a new random owner, so no grab or corpse state from an earlier part
        // matches it. Its skin vertices show up with the texture "steve".
        RagdollPartBlockEntity part = new RagdollPartBlockEntity(new BlockPos(1, 2, 3), bodyPart, new GameProfile(UUID.randomUUID(), "Steve"));
        part.setCorpse(corpse);
        // Each curio stack's item id equals its slot name, so a drawn texture names the slot it
        // came from, such as "feet".
        for (String slot : curios) part.setCurioItems(slot, List.of(TestWorld.stack(slot)));
        // The part must be in the level for the grab client to find it at the crosshair position.
        level.setBlockEntity(part);
        return part;
    }

    /** Renders the part; returns each vertex drawn as "renderType texture x y". */
    private static List<String> render(RagdollPartBlockEntity part) {
        List<String> drawn = new ArrayList<>();
        // The factory is called once per render type; it returns a consumer that records each
        // vertex drawn with that type.
        RENDERER.render(part, 0F, new PoseStack(), type -> {
            String path = type.texture().path();
            // The model is captured at the moment a curio texture is bound, so poseAtCurio shows
            // the limb mask used for that curio. Reading model again after render shows the pose
            // it was restored to.
            if (path.startsWith("textures/curio/")) poseAtCurio = pose(model = RagdollPartBlockEntityRenderer.currentModel());
            // Strips the directory and extension, so "textures/curio/feet.png" becomes "feet".
            String texture = path.substring(path.lastIndexOf('/') + 1).replace(".png", "");
            // Records the render type, texture, x and y, such as "entity_translucent feet 0.11875
            // 0.75"; z is ignored.
            return (x, y, z) -> drawn.add(type.name() + " " + texture + " " + x + " " + y);
        }, 0, 0);
        return drawn;
    }

    private static String pose(HumanoidModel<?> m) {
        // Limbs in the order head, body, left arm, right arm, left leg, right leg; a hidden limb's
        // y gets an "h" suffix, as in "10012.0h".
        return Stream.of(m.head, m.body, m.leftArm, m.rightArm, m.leftLeg, m.rightLeg)
                .map(p -> p.y + (p.visible ? "" : "h")).collect(Collectors.joining(" "));
    }

    /** For each body part, a part holding the curios is rendered: how many vertices each curio drew (head and hat on the head). */
    private static String curiosByPart(boolean corpse, String... curios) {
        // EnumMap prints body parts in declaration order and LinkedHashMap keeps textures in
        // first-drawn order, so the expected strings can be compared exactly.
        Map<BodyPart, Map<String, Long>> drawn = new EnumMap<>(BodyPart.class);
        for (BodyPart bodyPart : BodyPart.values()) {
            // Field 1 of each vertex string is the texture; the "steve" skin vertices are dropped
            // so only curio counts remain.
            drawn.put(bodyPart, render(part(bodyPart, corpse, curios)).stream().map(v -> v.split(" ")[1])
                    .filter(t -> !t.equals("steve")).collect(Collectors.groupingBy(t -> t, LinkedHashMap::new, Collectors.counting())));
        }
        return drawn.toString();
    }

    @Test
    void modsListOpensAConfigScreenThatEditsAndSavesTheOptions() throws Exception {
        ModContainer container = TestWorld.loadMod();
        // Building the client entry point registers the config screen factory that is then looked
        // up on the container.
        new RagdollCorpseCompatClient(container, BusBuilder.builder().build());
        ConfigurationScreen screen = (ConfigurationScreen) container.getCustomExtension(IConfigScreenFactory.class)
                .orElseThrow().createScreen(container, new Screen());
        // The seven entries in screen order; index 6 is Skeleton Transition Ticks.
        assertEquals(List.of("Shift to Grab=true", "Prevent Interaction While Grabbing=true", "Allow Grab With Item in Hand=true",
                "Render Cosmetic Armor=true", "Fix Curios Rendering=true", "Enable Skeleton Transformation=true",
                "Skeleton Transition Ticks=72000"), screen.entries.stream().map(e -> e.label() + "=" + e.value().get()).toList());

        // Setting an entry writes through to the live config value and to the saved file, and both
        // are checked next.
        screen.entries.get(6).set(1200);
        assertEquals(1200, RagdollCorpseCompatConfig.getSkeletonTransitionTicks());
        assertTrue(Files.readString(TestWorld.CONFIG).contains("skeletonTransitionTicks = 1200"));
    }

    @Test
    void crosshairKeepsACorpsePartOnlyInTheGrabSneakStateAndAHeldItemStillGrabs() {
        RagdollPartBlockEntity part = part(BodyPart.TORSO, true);
        BlockPos pos = part.getBlockPos();
        MC.crosshairBlock = pos;
        // With shift-to-grab on, a corpse part is not targeted while neither the shift key is down
        // nor the player is sneaking.
        assertNull(RagdollGrabClient.targetedPart(MC));
        MC.options.keyShift.setDown(true);
        // Either the shift key being held or the player's own sneaking state makes the corpse part
        // targetable.
        assertEquals(pos, RagdollGrabClient.targetedPart(MC));
        MC.options.keyShift.setDown(false);
        MC.player.setShiftKeyDown(true);
        assertEquals(pos, RagdollGrabClient.targetedPart(MC));
        // With shift-to-grab off, the rule flips: a sneaking player no longer targets the corpse,
        // but a non-corpse part is targeted regardless.
        RagdollCorpseCompatConfig.SHIFT_TO_GRAB.set(false);
        assertNull(RagdollGrabClient.targetedPart(MC));
        part.setCorpse(false);
        assertEquals(pos, RagdollGrabClient.targetedPart(MC));
        part.setCorpse(true);
        MC.player.setShiftKeyDown(false);
        // Not sneaking with shift-to-grab off is the grab state for a corpse, so it is targeted
        // again.
        assertEquals(pos, RagdollGrabClient.targetedPart(MC));

        // A sword in the main hand does not stop use from starting a grab while
        // ALLOW_GRAB_WITH_ITEM_IN_HAND is on.
        MC.player.setItemSlot(EquipmentSlot.MAINHAND, TestWorld.stack("iron_sword"));
        MC.options.keyUse.setDown(true);
        RagdollGrabClient.onClientTick();
        assertTrue(RagdollGrabClient.isGrabbing());
        // Releasing use ends the first grab, so the final check sees only the effect of the option
        // being off.
        MC.options.keyUse.setDown(false);
        RagdollGrabClient.onClientTick();
        RagdollCorpseCompatConfig.ALLOW_GRAB_WITH_ITEM_IN_HAND.set(false);
        MC.options.keyUse.setDown(true);
        RagdollGrabClient.onClientTick();
        assertFalse(RagdollGrabClient.isGrabbing());
    }

    @Test
    void skeletonPartDrawsItsSkeletonLimbWithTheCutoutSkeletonTexture() {
        RagdollPartBlockEntity arm = part(BodyPart.LEFT_ARM, false);
        // A plain left arm draws two skin vertices with the translucent type.
        List<String> skinArm = List.of("entity_translucent steve 0.3125 0.125", "entity_translucent steve 0.3125 0.125");
        assertEquals(skinArm, render(arm));
        ((SkeletonRagdollPart) arm).ragdollCorpseCompat$setSkeleton(true);
        // Setting the skeleton flag switches to one cutout, no-cull vertex with the skeleton
        // texture at x 0.375 instead of 0.3125.
        assertEquals(List.of("entity_cutout_no_cull skeleton 0.375 0.125"), render(arm));
        // Without the curios limb mask, the limbs shown are the skeleton draw's own choice.
        RagdollCorpseCompatConfig.FIX_CURIOS_RENDERING.set(false);
        RagdollPartBlockEntity head = part(BodyPart.HEAD, false);
        ((SkeletonRagdollPart) head).ragdollCorpseCompat$setSkeleton(true);
        // With the fix off, a skeleton head draws two vertices at the origin, and a skeleton right
        // arm mirrors the left arm to x -0.375.
        assertEquals(List.of("entity_cutout_no_cull skeleton 0.0 0.0", "entity_cutout_no_cull skeleton 0.0 0.0"), render(head));
        RagdollPartBlockEntity rightArm = part(BodyPart.RIGHT_ARM, false);
        ((SkeletonRagdollPart) rightArm).ragdollCorpseCompat$setSkeleton(true);
        assertEquals(List.of("entity_cutout_no_cull skeleton -0.375 0.125"), render(rightArm));
        RagdollCorpseCompatConfig.FIX_CURIOS_RENDERING.set(true);

        RagdollCorpseCompatConfig.ENABLE_SKELETON_TRANSFORMATION.set(false);
        // With the transformation disabled, the arm draws its skin again even though its skeleton
        // flag is still set.
        assertEquals(skinArm, render(arm));
    }

    @Test
    void corpseCuriosRenderOnTheirPartThroughADummyPlayerWithTheOtherLimbsMasked() {
        RagdollPartBlockEntity leg = part(BodyPart.LEFT_LEG, true, "feet");
        ItemStack boots = TestWorld.stack("iron_boots");
        // Boots set on the part must reach the dummy as the same instance, as the assertSame
        // checks below show.
        leg.setItemForSlot(EquipmentSlot.FEET, boots);
        DummyPlayer dummy = assertInstanceOf(DummyPlayer.class, RENDERER.entity(leg));
        assertSame(boots, dummy.getItemBySlot(EquipmentSlot.FEET));
        // The dummy's Curios inventory holds the very stack stored on the part for the feet slot.
        assertSame(leg.getCurioItems().get("feet").get(0), CuriosApi.getCuriosInventory(dummy).orElseThrow().getCurios().get("feet").getStacks().getStackInSlot(0));

        // Index 2 is the first vertex after the leg's two skin vertices, which is the feet curio.
        assertEquals("entity_translucent feet 0.11875 0.75", render(leg).get(2));
        // While the curio draws, only the left leg is visible at y 12.0; every other limb is
        // raised by 10000 and hidden.
        assertEquals("10000.0h 10000.0h 10002.0h 10002.0h 12.0 10012.0h", poseAtCurio);
        // After the render, all limbs are visible again at their usual y values.
        assertEquals("0.0 0.0 2.0 2.0 12.0 12.0", pose(model));

        // The head curio draws 2 vertices on the head alone. Back is drawn on the torso and both
        // arms, ring on both arms, belt on the torso and feet on both legs.
        assertEquals("{HEAD={head=2}, TORSO={back=1, belt=1}, LEFT_ARM={back=1, ring=1}, RIGHT_ARM={back=1, ring=1}, LEFT_LEG={feet=1}, RIGHT_LEG={feet=1}}",
                curiosByPart(true, "feet", "back", "ring", "head", "belt"));
        RagdollCorpseCompatConfig.FIX_CURIOS_RENDERING.set(false);
        // With the curios fix off, corpse parts get no dummy render entity.
        assertNull(RENDERER.entity(leg));
    }

    @Test
    void storedCuriosGoToTheFirstMatchingGroupAndFollowTheRagdollModWhenTheFixIsOff() {
        // Not corpses, so no dummy: the part's stored curios. "leg_hat" matches the leg group, tried first.
        assertEquals("{HEAD={halo=2}, TORSO={cape=1, necklace=1}, LEFT_ARM={cape=1, gloves=1}, RIGHT_ARM={cape=1, gloves=1}, LEFT_LEG={leg_hat=1}, RIGHT_LEG={leg_hat=1}}",
                curiosByPart(false, "leg_hat", "cape", "gloves", "halo", "necklace"));
        // The last part rendered is RIGHT_LEG, so the right leg is visible at 12.0 and the left
        // leg is masked, the reverse of the corpse leg case.
        assertEquals("10000.0h 10000.0h 10002.0h 10002.0h 10012.0h 12.0", poseAtCurio);
        RagdollCorpseCompatConfig.FIX_CURIOS_RENDERING.set(false);
        // With the fix off, corpse curios are drawn 7 vertices each on the head and torso only,
        // and the limbs draw none.
        assertEquals("{HEAD={head=7}, TORSO={feet=7, back=7}, LEFT_ARM={}, RIGHT_ARM={}, LEFT_LEG={}, RIGHT_LEG={}}",
                curiosByPart(true, "feet", "head", "back"));
    }
}
