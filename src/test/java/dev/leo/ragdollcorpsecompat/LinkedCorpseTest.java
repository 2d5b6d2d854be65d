/*
 * Follows a player's death through the ragdoll and Corpse mods. die queues a ragdoll and
 * LivingDropsEvent stores it. Creating a CorpseEntity links the corpse to the ragdoll root, hides
 * it and dresses the ragdoll parts from the corpse's armour, curios and cosmetics. corpseHolding
 * runs those three steps with a chosen Death, so a test controls exactly which items the corpse
 * holds. Results are read back through TestWorld.shown and RagdollCorpseBridge's static maps, and
 * through CorpseSavedData and the corpse's tick, save, load and removal paths.
 */
package dev.leo.ragdollcorpsecompat;

import static dev.leo.ragdollcorpsecompat.TestWorld.rootOf;
import static dev.leo.ragdollcorpsecompat.TestWorld.stack;
import static net.minecraft.world.entity.EquipmentSlot.FEET;
import static net.minecraft.world.entity.EquipmentSlot.HEAD;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.leclowndu93150.corpsecurioscompat.data.CuriosSlotDataComponent;
import com.leclowndu93150.corpsecurioscompat.data.CuriosSlotDataComponent.CurioSlotData;
import com.leclowndu93150.cosmeticcorpsecompat.CosmeticArmorDeathEventHandler;

import de.maxhenkel.corpse.corelib.death.Death;
import de.maxhenkel.corpse.entities.CorpseEntity;

import dev.leo.ragdollcorpse.corpse.CorpseDeathHandler;
import dev.leo.ragdollcorpse.corpse.CorpseSavedData;
import dev.leo.ragdollcorpsecompat.bridge.RagdollCorpseBridge;
import dev.leo.ragdollcorpsecompat.bridge.SkeletonRagdollPart;
import dev.leo.ragdollcorpsecompat.config.RagdollCorpseCompatConfig;
import dev.leo.sableplayerragdoll.api.RagdollAPI;
import dev.leo.sableplayerragdoll.api.RagdollEquipmentSnapshot;
import dev.leo.sableplayerragdoll.physics.RagdollRegistry;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity.RemovalReason;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J6–J12, J14, J15: the queued ragdoll becomes the body of a linked corpse and shows its items. */
class LinkedCorpseTest {
    /**
     * Marks empty slots in the item lists given to Death.
     */
    private static final ItemStack NONE = ItemStack.EMPTY;

    @BeforeAll
    static void load() {
        TestWorld.loadMod();
    }

    /** Death and drops as the game runs them; the corpse holds this armour (feet to head) and extras. */
    private static CorpseEntity corpseHolding(TestWorld world, NonNullList<ItemStack> armour, NonNullList<ItemStack> extra) {
        // The order matters: death queues the ragdoll, drops store it, and only then can the new
        // corpse link to it.
        world.die();
        NeoForge.EVENT_BUS.post(new LivingDropsEvent(world.player));
        // Only the armour and extra lists are filled; the other two lists are empty.
        return CorpseEntity.createFromDeath(world.player, new Death(world.player.getUUID(), "Steve", items(), armour, items(), extra));
    }

    private static NonNullList<ItemStack> items(ItemStack... stacks) {
        // withSize fills every slot with NONE before the given stacks overwrite it; no arguments
        // gives an empty list.
        NonNullList<ItemStack> list = NonNullList.withSize(stacks.length, NONE);
        for (int i = 0; i < stacks.length; i++) list.set(i, stacks[i]);
        return list;
    }

    private static <T> ItemStack marked(String id, DataComponentType<T> type, T value) {
        ItemStack stack = stack(id);
        // Adds one data component to a fresh stack, so it differs from a plain stack of the same
        // item.
        stack.set(type, value);
        return stack;
    }

    /** Cosmetic head armour as the Cosmetic Armor corpse compat mod marks it in a corpse. */
    private static ItemStack cosmeticHelmet() {
        ItemStack helmet = marked("gold_helmet", CosmeticArmorDeathEventHandler.COSMETIC_ARMOR_COMPONENT.get(), true);
        // Cosmetic slot index 3 is where the gold helmet sits in the player's cosmetic inventory.
        helmet.set(CosmeticArmorDeathEventHandler.SLOT_INDEX_COMPONENT.get(), 3);
        return helmet;
    }

    private static String skeleton(TestWorld world, UUID root) {
        // Shows each part's skeleton flag, read back as the string "true" or "false".
        return world.shown(root, p -> ((SkeletonRagdollPart) p).ragdollCorpseCompat$isSkeleton());
    }

    @Test
    void deathCapturesCosmeticsAndReenablesGrabbing() {
        TestWorld world = new TestWorld();
        world.cosmetics().setStackInSlot(3, stack("gold_helmet"));
        UUID root = world.die();
        // The cosmetic helmet captured at death is held per player until drops, at index 3.
        assertEquals("1 gold_helmet", RagdollCorpseBridge.PENDING_COS_ARMOR_BY_PLAYER.get(world.player.getUUID()).stacks()[3].toString());
        // Neither the root nor its torso sub-level stays grab-disabled after death.
        assertFalse(RagdollRegistry.GRAB_DISABLED.contains(root) || RagdollRegistry.GRAB_DISABLED.contains(RagdollAPI.torsoSubLevelId(root)));
    }

    @Test
    void dropsStoreAndDressTheQueuedRagdoll() {
        TestWorld world = new TestWorld().wearArmour();
        world.cosmetics().setStackInSlot(3, stack("gold_helmet"));
        // With the skin-armour flag on index 0, the worn boots are hidden on the feet.
        world.cosmetics().setSkinArmor(0, true);
        UUID root = world.die();
        NeoForge.EVENT_BUS.post(new LivingDropsEvent(world.player));

        // Drops consume the pending corpse and store the ragdoll with its owner's name and no
        // items.
        assertNull(CorpseDeathHandler.peekPendingCorpse(world.player.getUUID()));
        CorpseSavedData data = CorpseSavedData.get(world.level);
        assertEquals("Steve", data.getOwnerName(root));
        assertEquals(List.of(), ((CompoundTag) data.save(new CompoundTag(), null).get(root.toString())).get("Items"));
        // The cosmetic gold helmet is shown over the worn iron helmet.
        assertEquals("1 gold_helmet", world.shown(root, HEAD));
        assertEquals("empty", world.shown(root, FEET));

        TestWorld bystander = new TestWorld();
        NeoForge.EVENT_BUS.post(new LivingDropsEvent(bystander.player));
        // A player with no queued death leaves no pending entry.
        assertFalse(RagdollCorpseBridge.PENDING_BY_PLAYER.containsKey(bystander.player.getUUID()));
    }

    @Test
    void corpseFromDeathIsLinkedHiddenAndDressesParts() {
        TestWorld world = new TestWorld().wearArmour();
        // No helmet in the corpse.
        CorpseEntity corpse = corpseHolding(world, items(stack("iron_boots"), NONE, NONE, NONE), items());
        UUID root = rootOf(corpse);
        assertTrue(corpse.isInvisible() && corpse.isNoGravity());
        assertEquals(corpse.getUUID(), RagdollCorpseBridge.RAGDOLL_TO_CORPSE.get(root));
        assertEquals("1 iron_boots", world.shown(root, FEET));
        assertEquals("empty", world.shown(root, HEAD));
    }

    @Test
    void tickFollowsRagdollTurnsSkeletonAndRedresses() {
        TestWorld world = new TestWorld().wearArmour();
        CorpseEntity corpse = world.dieIntoCorpse();
        UUID root = rootOf(corpse);
        // Seven ticks is the skeleton threshold here; six ticks must leave the flag off.
        RagdollCorpseCompatConfig.SKELETON_TRANSITION_TICKS.set(7);
        try {
            // Undoes the hiding so the ticks below must restore it.
            corpse.setInvisible(false);
            corpse.setNoGravity(false);
            world.subLevel(root).logicalPose().position().set(30, 70, 40);
            for (int i = 0; i < 6; i++) corpse.tick();
            assertTrue(corpse.isInvisible() && corpse.isNoGravity());
            // Ticking moves the corpse to the ragdoll's position.
            assertEquals(List.of(30.0, 70.0, 40.0), List.of(corpse.getX(), corpse.getY(), corpse.getZ()));
            assertEquals("false", skeleton(world, root));

            corpse.getDeath().getArmorInventory().set(3, NONE);
            // The seventh tick sets the skeleton flag and redresses the head from the corpse, now
            // without its helmet.
            corpse.tick();
            assertEquals("true", skeleton(world, root));
            assertEquals("empty", world.shown(root, HEAD));

            RagdollCorpseCompatConfig.ENABLE_SKELETON_TRANSFORMATION.set(false);
            // Disabling the transformation clears the flag on the next tick.
            corpse.tick();
            assertEquals("false", skeleton(world, root));
        } finally {
            RagdollCorpseCompatConfig.SKELETON_TRANSITION_TICKS.set(72000);
            RagdollCorpseCompatConfig.ENABLE_SKELETON_TRANSFORMATION.set(true);
        }
    }

    @Test
    void linkSurvivesSaveAndLoadUnderEitherKey() {
        TestWorld world = new TestWorld();
        CorpseEntity corpse = world.dieIntoCorpse();
        UUID root = rootOf(corpse);
        CompoundTag saved = new CompoundTag();
        // The saved tag carries the link, and a corpse loaded from it is linked again and hidden.
        corpse.addAdditionalSaveData(saved);
        CorpseEntity loaded = new CorpseEntity(world.level);
        loaded.readAdditionalSaveData(saved);
        assertEquals(root, rootOf(loaded));
        assertTrue(loaded.isInvisible() && loaded.isNoGravity());

        CompoundTag old = new CompoundTag();
        // A tag holding only the RagdollCorpseCompatRootId key also links on load.
        old.putUUID("RagdollCorpseCompatRootId", root);
        loaded = new CorpseEntity(world.level);
        loaded.readAdditionalSaveData(old);
        assertEquals(root, rootOf(loaded));

        CompoundTag unlinked = new CompoundTag();
        new CorpseEntity(world.level).addAdditionalSaveData(unlinked);
        // An unlinked corpse writes no RagdollRootId key.
        assertFalse(unlinked.getAllKeys().contains("RagdollRootId"));
    }

    @Test
    void unloadKeepsSnapshotsAndDestroyReleases() {
        TestWorld world = new TestWorld();
        CorpseEntity corpse = world.dieIntoCorpse();
        UUID root = rootOf(corpse);
        // Unloading drops the live link but keeps the initial snapshot and the saved owner entry.
        corpse.remove(RemovalReason.UNLOADED_TO_CHUNK);
        assertFalse(RagdollCorpseBridge.RAGDOLL_TO_CORPSE.containsKey(root));
        assertTrue(RagdollCorpseBridge.INITIAL_SNAPSHOTS.containsKey(root));
        assertNotNull(CorpseSavedData.get(world.level).getOwnerName(root));

        // Killing the corpse clears the snapshot and saved entry and removes the ragdoll's
        // sub-level.
        corpse.remove(RemovalReason.KILLED);
        assertFalse(RagdollCorpseBridge.INITIAL_SNAPSHOTS.containsKey(root));
        assertNull(CorpseSavedData.get(world.level).getOwnerName(root));
        assertNull(world.subLevel(root));
    }

    @Test
    void onlyUnlinkedVisibleCorpseIsPickable() {
        CorpseEntity linked = new TestWorld().dieIntoCorpse();
        linked.setInvisible(false);
        // A linked corpse stays unpickable even when made visible, since the ragdoll stands in for
        // it.
        assertFalse(linked.isPickable());

        CorpseEntity unlinked = new CorpseEntity(new TestWorld().level);
        // An unlinked corpse is pickable only while visible.
        assertTrue(unlinked.isPickable());
        unlinked.setInvisible(true);
        assertFalse(unlinked.isPickable());
    }

    @Test
    void partsKeepItemsMatchedLooselyOnePerCorpseItem() {
        TestWorld world = new TestWorld().wearArmour().wearCurio("ring", 0, "ring").wearCurio("ring", 1, "ring")
                .wearCurio("head", 0, "iron_helmet");
        // One ring left, with other components; the helmet goes to the armour slot first.
        UUID root = rootOf(corpseHolding(world, items(NONE, NONE, NONE, stack("iron_helmet")),
                items(marked("ring", new DataComponentType<Integer>(), 5))));
        assertEquals("1 iron_helmet", world.shown(root, HEAD));
        // One corpse ring fills only one of the two worn ring slots.
        assertEquals("[1 ring, empty]", world.shown(root, p -> p.getCurioItems().get("ring")));
        // The helmet goes to the head armour slot, so the head curio slot stays empty.
        assertEquals("[]", world.shown(root, p -> p.getCurioItems().get("head")));
    }

    @Test
    void curiosRebuiltFromSlotDataFillEmptySlots() {
        TestWorld world = new TestWorld().wearCurio("ring", 0, "ring");
        DataComponentType<CurioSlotData> slotData = CuriosSlotDataComponent.CURIO_SLOT_DATA.get();
        // Only the first ring was worn; the other four extras carry slot data that says where to
        // rebuild them.
        UUID root = rootOf(corpseHolding(world, items(NONE, NONE, NONE, NONE), items(stack("ring"),
                marked("gem_ring", slotData, new CurioSlotData("ring", 0, false, true)),
                marked("charm", slotData, new CurioSlotData("charm", 1, false, true)),
                marked("cape", slotData, new CurioSlotData("back", 0, true, true)),
                marked("belt", slotData, new CurioSlotData("belt", 0, false, false)))));
        // The gem ring's slot data points at ring slot 0, which the worn ring already fills, so it
        // is not placed.
        assertEquals("[1 ring, empty]", world.shown(root, p -> p.getCurioItems().get("ring")));
        // The charm is rebuilt into charm slot 1, leaving slot 0 empty.
        assertEquals("[empty, 1 charm]", world.shown(root, p -> p.getCurioItems().get("charm")));
        // The cape differs from the charm only by its third value being true, and it lands in the
        // cosmetic back list.
        assertEquals("[1 cape]", world.shown(root, p -> p.getCurioCosmeticItems().get("back")));
        // The belt differs by its fourth value being false, and no belt list is made at all.
        assertEquals("null", world.shown(root, p -> p.getCurioItems().get("belt")));
    }

    @Test
    void cosmeticArmourShowsWhileInCorpseAndHidesSlots() {
        TestWorld world = new TestWorld().wearArmour();
        world.cosmetics().setStackInSlot(3, stack("gold_helmet"));
        world.cosmetics().setSkinArmor(0, true);
        // Kept so the test can later take the cosmetic helmet out of the corpse's extras.
        NonNullList<ItemStack> extra = items(cosmeticHelmet());
        CorpseEntity corpse = corpseHolding(world, items(stack("iron_boots"), NONE, NONE, stack("iron_helmet")), extra);
        UUID root = rootOf(corpse);
        // The cosmetic helmet in the corpse is shown, and the feet stay hidden by the skin-armour
        // flag.
        assertEquals("1 gold_helmet", world.shown(root, HEAD));
        assertEquals("empty", world.shown(root, FEET));

        extra.set(0, NONE);
        // Once the cosmetic leaves the corpse, the next tick shows the iron helmet.
        corpse.tick();
        assertEquals("1 iron_helmet", world.shown(root, HEAD));
        RagdollCorpseCompatConfig.RENDER_COSMETIC_ARMOR.set(false);
        try {
            // With cosmetic rendering off, the hide flag is ignored and the boots show.
            corpse.tick();
            assertEquals("1 iron_boots", world.shown(root, FEET));
        } finally {
            RagdollCorpseCompatConfig.RENDER_COSMETIC_ARMOR.set(true);
        }

        // Nothing captured at death: cosmetics found in the corpse show.
        TestWorld other = new TestWorld().wearArmour();
        // With no cosmetics captured at death, a cosmetic helmet found in the corpse still shows.
        UUID otherRoot = rootOf(corpseHolding(other, items(NONE, NONE, NONE, stack("iron_helmet")), items(cosmeticHelmet())));
        assertEquals("1 gold_helmet", other.shown(otherRoot, HEAD));
    }

    @Test
    void savedDataKeepsLinkedRagdollReleasesUnlinked() {
        TestWorld world = new TestWorld().wearArmour();
        UUID root = world.die();
        NeoForge.EVENT_BUS.post(new LivingDropsEvent(world.player));
        CorpseSavedData data = CorpseSavedData.get(world.level);
        // Stored with no items, the entry may be marked before the corpse links.
        data.markForRelease(root);
        CorpseEntity corpse = CorpseEntity.createFromDeath(world.player, Death.fromPlayer(world.player));
        // An empty container means no items remain to match against.
        data.syncVisualsToAvailableItems(root, new Container() {
            @Override
            public int getContainerSize() {
                return 0;
            }

            @Override
            public ItemStack getItem(int slot) {
                return NONE;
            }
        });
        // The linked ragdoll keeps its helmet despite the empty sync.
        assertEquals("1 iron_helmet", world.shown(root, HEAD));
        // Releasing a linked root now has no effect, and ticking past the timeout keeps the entry.
        data.releaseEmptyCorpseNow(root, world.level);
        world.level.setGameTime(CorpseSavedData.TIMEOUT_TICKS + 1);
        data.tickLoadedCorpses(world.level);
        assertNotNull(data.getOwnerName(root));
        // A mark made while linked would come due after an unload.
        data.markForRelease(root);
        corpse.remove(RemovalReason.UNLOADED_TO_CHUNK);
        // Even after an unload and a wait past the timeout plus the release delay, the entry is
        // kept.
        world.level.setGameTime(CorpseSavedData.TIMEOUT_TICKS + 1 + CorpseSavedData.RELEASE_DELAY_TICKS);
        data.tickLoadedCorpses(world.level);
        assertNotNull(data.getOwnerName(root));

        UUID unlinked = world.spawnRagdoll();
        // An unlinked root stored with no items is released at once.
        data.store(unlinked, List.of(), List.of(), "Steve", null, null, RagdollEquipmentSnapshot.empty());
        data.releaseEmptyCorpseNow(unlinked, world.level);
        assertNull(data.getOwnerName(unlinked));
    }

    @Test
    void loadSeedsNonEmptySnapshots() {
        CorpseSavedData data = CorpseSavedData.get(new TestWorld().level);
        UUID worn = UUID.randomUUID();
        UUID bare = UUID.randomUUID();
        RagdollEquipmentSnapshot helmet = new RagdollEquipmentSnapshot(Map.of(HEAD, stack("iron_helmet")),
                Map.of(), Map.of(), Map.of(), Map.of(), Map.of(), Map.of());
        data.store(worn, List.of(), List.of(), "Steve", worn, null, helmet);
        data.store(bare, List.of(), List.of(), "Alex", bare, null, RagdollEquipmentSnapshot.empty());
        // Loading seeds initial snapshots only from non-empty entries: the helmet snapshot comes
        // back, and the empty one is skipped.
        CorpseSavedData.load(data.save(new CompoundTag(), null), null);
        assertEquals(helmet, RagdollCorpseBridge.INITIAL_SNAPSHOTS.get(worn));
        assertFalse(RagdollCorpseBridge.INITIAL_SNAPSHOTS.containsKey(bare));
    }
}
