// Stand-in for Minecraft's Mob: the entity type a skeleton model is drawn for.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    public Mob(EntityType<?> type, Level level) {
        super(type, level);
    }
}
