// Stand-in for Minecraft's Block: only the update flag the mod sends with a block update.
package net.minecraft.world.level.block;

public class Block {
    public static final int UPDATE_ALL = 3;
}
