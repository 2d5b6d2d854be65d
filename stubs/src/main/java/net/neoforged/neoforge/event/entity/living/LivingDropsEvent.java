// Stand-in for NeoForge's LivingDropsEvent: a dead living entity's drops are about to spawn.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

public class LivingDropsEvent extends LivingEvent {
    public LivingDropsEvent(LivingEntity entity) {
        super(entity);
    }
}
