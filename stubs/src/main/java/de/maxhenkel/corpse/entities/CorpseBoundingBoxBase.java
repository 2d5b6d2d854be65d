// Stand-in for the Corpse mod's CorpseBoundingBoxBase: the entity base class of corpses.
package de.maxhenkel.corpse.entities;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class CorpseBoundingBoxBase extends Entity {
    public CorpseBoundingBoxBase(EntityType<?> type, Level level) {
        super(type, level);
    }
}
