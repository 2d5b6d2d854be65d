/*
 * Client-side wrappers for the local ragdoll grab state and for the sneak input.
 */
package dev.leo.ragdollcorpsecompat.bridge;

import dev.leo.sableplayerragdoll.neoforge.client.RagdollGrabClient;

import net.minecraft.client.Minecraft;

public final class ClientGrabHelper {

    private ClientGrabHelper() {
    }

    /**
     * Any throwable from the grab client is read as not grabbing.
     */
    public static boolean isLocalPlayerGrabbing() {
        try {
            return RagdollGrabClient.isGrabbing();
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean isClientGrabbing() {
        return isLocalPlayerGrabbing();
    }

    /**
     * True if the sneak key is held or the player reports crouching or shift-down. False when
     * there is no client or player.
     */
    public static boolean isClientSneaking(Minecraft mc) {
        if (mc == null || mc.player == null) {
            return false;
        }
        boolean shiftKey = mc.options != null && mc.options.keyShift != null && mc.options.keyShift.isDown();
        return shiftKey || mc.player.isCrouching() || mc.player.isShiftKeyDown();
    }
}
