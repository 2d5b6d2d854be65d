// Stand-in for the Minecraft client: the client level and player, options, and the block under the crosshair.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel level;
    public LocalPlayer player;
    public final Options options = new Options();
    /** The block the crosshair points at, or null when it points at none. */
    public BlockPos crosshairBlock;

    public static Minecraft getInstance() {
        return INSTANCE;
    }
}
