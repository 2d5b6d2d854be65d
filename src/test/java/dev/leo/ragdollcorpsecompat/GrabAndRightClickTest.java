/*
 * Drives the server and client grab paths and right-click handling through the NeoForge event bus,
 * with the mod loaded. grab feeds a RagdollGrabPacket to the ragdoll mod's handler as if the
 * player had sent it. rightClicks posts four kinds of interact event and reports which were
 * refused, and interact posts a RagdollInteractEvent aimed at a ragdoll's torso part. Tests then
 * check grab state through isPlayerGrabbing and the part's grabbing player, the opened container
 * menu and the corpse link. Options changed mid-test are reset in finally blocks so later tests
 * start from defaults.
 */
package dev.leo.ragdollcorpsecompat;

import static dev.leo.ragdollcorpsecompat.TestWorld.rootOf;
import static dev.leo.ragdollcorpsecompat.bridge.RagdollCorpseBridge.isPlayerGrabbing;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import de.maxhenkel.corpse.corelib.death.Death;
import de.maxhenkel.corpse.entities.CorpseEntity;

import dev.leo.ragdollcorpsecompat.bridge.RagdollCorpseBridge;
import dev.leo.ragdollcorpsecompat.bridge.SkeletonRagdollPart;
import dev.leo.ragdollcorpsecompat.config.RagdollCorpseCompatConfig;
import dev.leo.sableplayerragdoll.api.RagdollInteractEvent;
import dev.leo.sableplayerragdoll.block.entity.RagdollPartBlockEntity;
import dev.leo.sableplayerragdoll.neoforge.client.RagdollGrabClient;
import dev.leo.sableplayerragdoll.neoforge.network.RagdollGrabPacket;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.Test;

/** J4, J5, J13, J16, J17: right-clicks and grabs on ragdoll parts, with the mod loaded and its mixins applied. */
class GrabAndRightClickTest {
    /**
     * Every grab and interaction in these tests targets the torso part.
     */
    private static final RagdollPartBlockEntity.BodyPart TORSO = RagdollPartBlockEntity.BodyPart.TORSO;

    /** The grab packet from the player's client, handled by the ragdoll mod. */
    private static void grab(Player player, BlockPos pos, boolean release) {
        // The supplier stands in for the packet context and gives the handler the sending player.
        RagdollGrabPacket.handle(new RagdollGrabPacket(pos, release), () -> player);
    }

    /** Posts a right-click on a block, with an item, on an entity and at a point of it; true where cancelled. */
    private static List<Boolean> rightClicks(Player player) {
        // post returns the event after all handlers have run, so its cancel state can be read
        // directly.
        PlayerInteractEvent.RightClickBlock block = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player));
        List<PlayerInteractEvent> clicks = List.of(block, NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player)),
                NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player)),
                NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(player)));
        boolean cancelled = ((ICancellableEvent) block).isCanceled();
        // For the block click, cancelling must also set use-block and use-item to FALSE; an
        // uncancelled click leaves both at DEFAULT.
        assertEquals(cancelled ? TriState.FALSE : TriState.DEFAULT, block.getUseBlock());
        assertEquals(cancelled ? TriState.FALSE : TriState.DEFAULT, block.getUseItem());
        // A click counts as refused only when it is both cancelled and carries a FAIL result.
        return clicks.stream().map(c -> ((ICancellableEvent) c).isCanceled()
                && c.getCancellationResult() == InteractionResult.FAIL).toList();
    }

    private static RagdollInteractEvent interact(TestWorld world, UUID rootId) {
        // Passes the ragdoll's root id together with its torso position, as the ragdoll mod's
        // interact event carries both.
        return NeoForge.EVENT_BUS.post(new RagdollInteractEvent(world.player, world.level, rootId, world.part(rootId, TORSO).getBlockPos()));
    }

    @Test
    void rightClicksAreRefusedOnTheServerWhileThePlayerDrags() {
        TestWorld world = new TestWorld();
        TestWorld.loadMod();
        BlockPos part = world.part(world.spawnRagdoll(), TORSO).getBlockPos();
        // Starts a drag on the server, after which all four click kinds are refused.
        grab(world.player, part, false);
        assertEquals(List.of(true, true, true, true), rightClicks(world.player));

        RagdollCorpseCompatConfig.PREVENT_INTERACT_WHILE_GRABBING.set(false);
        try {
            // With the option off, clicks pass even though the player is still dragging.
            assertEquals(List.of(false, false, false, false), rightClicks(world.player));
        } finally {
            RagdollCorpseCompatConfig.PREVENT_INTERACT_WHILE_GRABBING.set(true);
        }
        // Releasing the drag makes clicks pass again with the option back on.
        grab(world.player, part, true);
        assertEquals(List.of(false, false, false, false), rightClicks(world.player));
    }

    @Test
    void onTheClientTheLocalGrabDecides() {
        TestWorld.loadMod();
        Minecraft mc = Minecraft.getInstance();
        mc.level = new ClientLevel();
        mc.player = new LocalPlayer(mc.level, new GameProfile(UUID.randomUUID(), "Alex"));
        mc.crosshairBlock = new BlockPos(0, 64, 0);
        // The part belongs to the local player's own profile and is not marked as a corpse.
        mc.level.setBlockEntity(new RagdollPartBlockEntity(mc.crosshairBlock, TORSO, mc.player.getGameProfile()));
        mc.options.keyUse.setDown(true);
        // A client tick with use held starts the local grab on the crosshair part. Refusal on the
        // client then follows that local state, with no server involved.
        RagdollGrabClient.onClientTick();
        assertEquals(List.of(true, true, true, true), rightClicks(mc.player));

        mc.options.keyUse.setDown(false);
        // Releasing use ends the local grab, so clicks pass again.
        RagdollGrabClient.onClientTick();
        assertEquals(List.of(false, false, false, false), rightClicks(mc.player));
    }

    @Test
    void loggingOutEndsTheGrab() {
        TestWorld world = new TestWorld();
        TestWorld.loadMod();
        grab(world.player, world.part(world.spawnRagdoll(), TORSO).getBlockPos(), false);
        assertTrue(isPlayerGrabbing(world.player.getUUID()));
        // Logging out clears the player's server grab entry, so a dropped connection leaves no
        // dangling drag.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(world.player));
        assertFalse(isPlayerGrabbing(world.player.getUUID()));
    }

    @Test
    void rightClickOnACorpseRagdollOpensItsItemsOutsideTheGrabSneakStateOfShiftToGrab() {
        TestWorld world = new TestWorld().wearArmour();
        TestWorld.loadMod();
        ServerPlayer player = world.player;
        CorpseEntity corpse = world.dieIntoCorpse();
        UUID root = rootOf(corpse);
        // Moves the ragdoll; opening the corpse later must move the corpse entity to this spot.
        world.subLevel(root).logicalPose().position().set(30, 70, 30);

        player.setShiftKeyDown(true);
        // Sneaking with shift-to-grab on is the grab state, so the interaction is consumed without
        // opening a menu.
        assertTrue(interact(world, root).isCanceled());
        assertNull(player.containerMenu);
        player.setShiftKeyDown(false);
        assertTrue(interact(world, root).isCanceled());
        // Outside that state the interaction opens the corpse's items, with the worn iron helmet
        // at menu index 4.
        assertTrue(ItemStack.isSameItem(TestWorld.stack("iron_helmet"), player.containerMenu.getItem(4)));
        assertEquals(List.of(30.0, 70.0, 30.0), List.of(corpse.getX(), corpse.getY(), corpse.getZ()));

        // With shift-to-grab off the states swap: not sneaking opens nothing, while sneaking opens
        // the menu.
        RagdollCorpseCompatConfig.SHIFT_TO_GRAB.set(false);
        try {
            player.containerMenu = null;
            assertTrue(interact(world, root).isCanceled());
            assertNull(player.containerMenu);
            player.setShiftKeyDown(true);
            interact(world, root);
            assertNotNull(player.containerMenu);
        } finally {
            RagdollCorpseCompatConfig.SHIFT_TO_GRAB.set(true);
        }

        player.containerMenu = null;
        // While the player is dragging the corpse, even a non-sneaking interaction is consumed
        // without opening items.
        grab(player, world.part(root, TORSO).getBlockPos(), false);
        player.setShiftKeyDown(false);
        assertTrue(interact(world, root).isCanceled());
        assertNull(player.containerMenu);

        // A ragdoll with no corpse is not cancelled, leaving the interaction to the ragdoll mod.
        assertFalse(interact(world, world.spawnRagdoll()).isCanceled());
    }

    @Test
    void theCorpseIsFoundByItsTagOrAdoptedByItsOwnerNearby() {
        TestWorld tagged = new TestWorld();
        TestWorld.loadMod();
        UUID root = rootOf(tagged.dieIntoCorpse());
        // With the map entry gone, the root is found again from the link stored on the corpse
        // entity.
        RagdollCorpseBridge.RAGDOLL_TO_CORPSE.remove(root);
        tagged.subLevel(root).logicalPose().position().set(70, 64, 10);
        interact(tagged, root);
        assertNotNull(tagged.player.containerMenu);

        TestWorld world = new TestWorld();
        // die queues a ragdoll with no corpse linked; the owner's corpse is created afterwards
        // from the drops.
        root = world.die();
        CorpseEntity own = CorpseEntity.createFromDeath(world.player, Death.fromPlayer(world.player));
        NeoForge.EVENT_BUS.post(new LivingDropsEvent(world.player));
        ServerPlayer alex = new ServerPlayer(world.level, new GameProfile(UUID.randomUUID(), "Alex"));
        alex.setPos(10, 64, 10);
        // A corpse belonging to a different player is never adopted, whatever its position.
        CorpseEntity other = CorpseEntity.createFromDeath(alex, Death.fromPlayer(alex));
        own.setPos(15, 64, 10);
        // With the owner's corpse at x 15, no corpse is adopted and the interaction falls through
        // uncancelled.
        assertFalse(interact(world, root).isCanceled());
        assertNull(rootOf(own));
        assertNull(rootOf(other));

        own.setPos(13, 64, 10);
        // Moving it to x 13 lets interaction adopt it: it is linked to the root, hidden, made
        // gravity-free and opened.
        assertTrue(interact(world, root).isCanceled());
        assertEquals(root, rootOf(own));
        assertTrue(own.isInvisible() && own.isNoGravity());
        assertNotNull(world.player.containerMenu);
    }

    @Test
    void grabPacketOnACorpsePartDragsOnlyOutsideTheOpenSneakState() {
        TestWorld world = new TestWorld();
        TestWorld.loadMod();
        UUID id = world.player.getUUID();
        RagdollPartBlockEntity part = world.part(rootOf(world.dieIntoCorpse()), TORSO);
        // Not sneaking with shift-to-grab on is the open state for a corpse, so the grab packet is
        // ignored.
        grab(world.player, part.getBlockPos(), false);
        assertNull(part.getGrabbingPlayer());
        assertFalse(isPlayerGrabbing(id));

        world.player.setShiftKeyDown(true);
        // Sneaking makes the same packet start a drag, and a release packet ends it.
        grab(world.player, part.getBlockPos(), false);
        assertEquals(id, part.getGrabbingPlayer());
        assertTrue(isPlayerGrabbing(id));
        grab(world.player, part.getBlockPos(), true);
        assertNull(part.getGrabbingPlayer());
        assertFalse(isPlayerGrabbing(id));

        // A release where the part is gone still ends the grab.
        grab(world.player, part.getBlockPos(), false);
        // A release aimed at a position with no part still clears the player's grab entry.
        grab(world.player, new BlockPos(0, 0, 0), true);
        assertFalse(isPlayerGrabbing(id));

        world.player.setShiftKeyDown(false);
        RagdollPartBlockEntity plain = world.part(world.spawnRagdoll(), TORSO);
        // A plain ragdoll is grabbed without sneaking, since the sneak rule applies only to corpse
        // parts.
        grab(world.player, plain.getBlockPos(), false);
        assertEquals(id, plain.getGrabbingPlayer());
        assertTrue(isPlayerGrabbing(id));
    }

    @Test
    void corpsePartStartsAGrabOnlyOutsideTheOpenSneakStateAndKeepsItsSkeletonFlag() {
        TestWorld world = new TestWorld();
        TestWorld.loadMod();
        UUID id = world.player.getUUID();
        RagdollPartBlockEntity part = world.part(rootOf(world.dieIntoCorpse()), TORSO);
        // Calling startGrab directly on the part applies the same sneak rule as the packet path.
        part.startGrab(id);
        assertNull(part.getGrabbingPlayer());
        world.player.setShiftKeyDown(true);
        part.startGrab(id);
        assertEquals(id, part.getGrabbingPlayer());
        assertTrue(isPlayerGrabbing(id));
        part.stopGrab(id);
        assertFalse(isPlayerGrabbing(id));

        SkeletonRagdollPart skeleton = (SkeletonRagdollPart) part;
        skeleton.ragdollCorpseCompat$setSkeleton(true);
        CompoundTag tag = new CompoundTag();
        // The skeleton flag is written by saveAdditional and read back by loadAdditional; loading
        // a tag without it resets the flag to false.
        part.saveAdditional(tag, null);
        skeleton.ragdollCorpseCompat$setSkeleton(false);
        part.loadAdditional(tag, null);
        assertTrue(skeleton.ragdollCorpseCompat$isSkeleton());
        part.loadAdditional(new CompoundTag(), null);
        assertFalse(skeleton.ragdollCorpseCompat$isSkeleton());
    }
}
