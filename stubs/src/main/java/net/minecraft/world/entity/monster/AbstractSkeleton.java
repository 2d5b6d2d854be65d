// Stand-in for Minecraft's AbstractSkeleton: the ranged mob type a skeleton model is drawn for.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class AbstractSkeleton extends Mob implements RangedAttackMob {
    public AbstractSkeleton(EntityType<?> type, Level level) {
        super(type, level);
    }
}
