// Stand-in for Minecraft's BlockState: the state of the block at a position.
package net.minecraft.world.level.block.state;

public class BlockState {
}
