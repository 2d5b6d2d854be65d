// Stand-in for NeoForge's LivingDeathEvent: a living entity dies.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

public class LivingDeathEvent extends LivingEvent {
    public LivingDeathEvent(LivingEntity entity) {
        super(entity);
    }
}
