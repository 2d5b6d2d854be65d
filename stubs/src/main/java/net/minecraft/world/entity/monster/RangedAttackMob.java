// Stand-in for Minecraft's RangedAttackMob: the mob kind a skeleton model is bound to.
package net.minecraft.world.entity.monster;

public interface RangedAttackMob {
}
