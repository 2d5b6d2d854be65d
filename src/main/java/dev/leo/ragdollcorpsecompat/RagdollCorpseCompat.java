/*
 * Registers the common config and listens to player interaction events at highest priority. When
 * the config option is on and the acting player is grabbing a ragdoll, right-clicks on blocks,
 * held items and entities are cancelled with a FAIL result. On the logical client the grab state
 * comes from ClientGrabHelper. On the server it comes from RagdollCorpseBridge's per-UUID record,
 * which logout resets. Living-drops and ragdoll-interact events are handed to RagdollCorpseBridge.
 */
package dev.leo.ragdollcorpsecompat;

import dev.leo.ragdollcorpsecompat.bridge.ClientGrabHelper;
import dev.leo.ragdollcorpsecompat.bridge.RagdollCorpseBridge;
import dev.leo.ragdollcorpsecompat.config.RagdollCorpseCompatConfig;

import net.minecraft.world.InteractionResult;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(RagdollCorpseCompat.MOD_ID)
public final class RagdollCorpseCompat {

    public static final String MOD_ID = "ragdoll_corpse_compat";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * NeoForge passes the mod bus and container. The config is registered first so the listeners
     * below can read it once events start firing.
     */
    public RagdollCorpseCompat(IEventBus bus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.COMMON, RagdollCorpseCompatConfig.SPEC);

        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, RagdollCorpseCompat::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, RagdollCorpseCompat::onRightClickItem);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, RagdollCorpseCompat::onEntityInteract);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, RagdollCorpseCompat::onEntityInteractSpecific);
        NeoForge.EVENT_BUS.addListener(RagdollCorpseCompat::onPlayerLogout);
        // Registered at HIGHEST so a dying player's queued ragdoll is prepared for its corpse before other drop
        // handlers run.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, RagdollCorpseBridge::onLivingDropsIntercept);
        // Registered at HIGHEST so a click on a corpse ragdoll opens or is consumed before other handlers see it.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, RagdollCorpseBridge::handleRagdollInteract);

        LOGGER.info("[{}] Initialized Sable: Ragdoll Corpse x Corpse compatibility addon v1.1.0", MOD_ID);
    }

    /**
     * Returns false early when the option is off or the event carries no player or level, so no
     * interaction is ever blocked in those cases.
     */
    private static boolean shouldBlockInteraction(PlayerInteractEvent event) {
        if (!RagdollCorpseCompatConfig.isPreventInteractWhileGrabbing()) return false;
        if (event.getEntity() == null || event.getLevel() == null) return false;

        // The same handlers run on both sides. The client asks the local grab client, while the
        // server looks up the acting player's UUID.
        if (event.getLevel().isClientSide()) {
            return ClientGrabHelper.isLocalPlayerGrabbing();
        }
        return RagdollCorpseBridge.isPlayerGrabbing(event.getEntity().getUUID());
    }

    /**
     * Denies both the block's own use and the held item's use, then cancels the event with FAIL.
     * This way neither path runs while a grab is in progress.
     */
    private static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (shouldBlockInteraction(event)) {
            event.setUseBlock(TriState.FALSE);
            event.setUseItem(TriState.FALSE);
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
        }
    }

    private static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (shouldBlockInteraction(event)) {
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
        }
    }

    private static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (shouldBlockInteraction(event)) {
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
        }
    }

    private static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (shouldBlockInteraction(event)) {
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
        }
    }

    /**
     * Resets the stored grab flag for the leaving player's UUID so it is not still set after they
     * disconnect.
     */
    private static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() != null) {
            RagdollCorpseBridge.setPlayerGrabbing(event.getEntity().getUUID(), false);
        }
    }
}
