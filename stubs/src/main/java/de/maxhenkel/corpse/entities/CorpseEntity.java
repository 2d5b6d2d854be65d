// Stand-in for the Corpse mod's CorpseEntity: a dead player's body holding the Death's items, which a right-click
// opens; it counts its age and can show as a skeleton.
package de.maxhenkel.corpse.entities;

import de.maxhenkel.corpse.corelib.death.Death;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class CorpseEntity extends CorpseBoundingBoxBase {
    private static final EntityType<CorpseEntity> TYPE = new EntityType<>("corpse");

    private int age;
    private Death death;
    private boolean skeleton;
    /** What the corpse shows it wears, by EquipmentSlot ordinal. */
    private NonNullList<ItemStack> equipment = NonNullList.withSize(EquipmentSlot.values().length, ItemStack.EMPTY);

    public CorpseEntity(Level level) {
        super(TYPE, level);
    }

    /** Makes a corpse of the death at the player's position and adds it to the player's level. */
    public static CorpseEntity createFromDeath(Player player, Death death) {
        CorpseEntity corpse = new CorpseEntity(player.level());
        corpse.death = death;
        corpse.setPos(player.getX(), player.getY(), player.getZ());
        player.level().addFreshEntity(corpse);
        return corpse;
    }

    public Death getDeath() {
        return death;
    }

    public void setEquipment(NonNullList<ItemStack> equipment) {
        this.equipment = equipment;
    }

    public boolean isSkeleton() {
        return skeleton;
    }

    public void setIsSkeleton(boolean skeleton) {
        this.skeleton = skeleton;
    }

    public String getCorpseName() {
        return death == null ? "" : death.getPlayerName();
    }

    @Override
    public void tick() {
        super.tick();
        age++;
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public void remove(RemovalReason reason) {
        super.remove(reason);
    }

    /** Opens the corpse's items for the player. */
    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        List<ItemStack> items = death.getAllItems();
        player.containerMenu = new Container() {
            @Override
            public int getContainerSize() {
                return items.size();
            }

            @Override
            public ItemStack getItem(int slot) {
                return items.get(slot);
            }
        };
        return InteractionResult.SUCCESS;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.put("Death", death);
        tag.put("Age", age);
        tag.putBoolean("Skeleton", skeleton);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        death = (Death) tag.get("Death");
        age = tag.get("Age") instanceof Integer a ? a : 0;
        skeleton = tag.getBoolean("Skeleton");
    }
}
