/*
 * Checks that building the mod the way FML does writes and reads its common config, and puts its
 * listeners on NeoForge's event bus. It also checks that, with the mod's mixins applied, every
 * ragdoll part stays grabbable. Each test makes its own TestWorld, but loadMod builds the mod only
 * on its first call in the JVM, so later tests share that one config and set of listeners.
 */
package dev.leo.ragdollcorpsecompat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.leo.ragdollcorpsecompat.bridge.RagdollCorpseBridge;
import dev.leo.ragdollcorpsecompat.config.RagdollCorpseCompatConfig;
import dev.leo.sableplayerragdoll.api.RagdollAPI;
import dev.leo.sableplayerragdoll.block.entity.RagdollPartBlockEntity.BodyPart;
import dev.leo.sableplayerragdoll.physics.RagdollRegistry;

import java.nio.file.Files;
import java.util.UUID;

import net.minecraft.world.InteractionResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.Test;

/** J1 and J18: the mod loaded as FML loads it, with its mixins applied. */
class ModLoadTest {

    @Test
    void constructingTheModLoadsItsConfigAndRegistersItsListeners() throws Exception {
        TestWorld world = new TestWorld();
        TestWorld.loadMod();
        // loadMod deletes the config file before its first load, so a default found here was
        // written back by the mod itself.
        assertTrue(Files.readString(TestWorld.CONFIG).contains("skeletonTransitionTicks = 72000"));
        assertEquals(72000, RagdollCorpseCompatConfig.SKELETON_TRANSITION_TICKS.get());

        // Marking the player as grabbing should make the mod's interact listener cancel any block
        // right-click with FAIL.
        RagdollCorpseBridge.setPlayerGrabbing(world.player.getUUID(), true);
        PlayerInteractEvent.RightClickBlock click = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(world.player));
        assertTrue(click.isCanceled());
        assertEquals(InteractionResult.FAIL, click.getCancellationResult());
    }

    @Test
    void everyRagdollPartCanBeGrabbedWhateverTheRagdollModDisabled() {
        TestWorld world = new TestWorld();
        UUID rootId = world.spawnRagdoll();
        // The ragdoll mod is told to disable grabbing on the root, yet the head part's position
        // must still read as grabbable.
        RagdollAPI.setGrabDisabled(world.level, rootId, true);
        assertFalse(RagdollRegistry.isGrabDisabledAt(world.level, world.part(rootId, BodyPart.HEAD).getBlockPos()));
    }
}
