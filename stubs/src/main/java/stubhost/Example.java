// The example: stands in for the game that loads the mod. It constructs the mod's @Mod classes as FML does, then
// plays one round as the game and the other mods would, printing what came back at each step.
package stubhost;

import com.mojang.authlib.GameProfile;

import de.maxhenkel.corpse.corelib.death.Death;
import de.maxhenkel.corpse.entities.CorpseEntity;

import dev.leo.ragdollcorpse.corpse.CorpseDeathHandler;
import dev.leo.sableplayerragdoll.api.RagdollInteractEvent;
import dev.leo.sableplayerragdoll.block.entity.RagdollPartBlockEntity;
import dev.leo.sableplayerragdoll.physics.RagdollAssemblyHelper;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

public final class Example {
    public static void main(String[] args) throws Exception {
        // FML's part: each @Mod class is constructed with what its constructor asks for, by type.
        ModContainer container = new ModContainer("ragdoll_corpse_compat");
        Map<Class<?>, Object> offered = Map.of(IEventBus.class, BusBuilder.builder().build(), ModContainer.class, container, Dist.class, Dist.CLIENT);
        for (String name : new String[]{"dev.leo.ragdollcorpsecompat.RagdollCorpseCompat", "dev.leo.ragdollcorpsecompat.client.RagdollCorpseCompatClient"}) {
            // Tries only the first public constructor, and a parameter type missing from offered
            // gets null, whereas FML stops loading with an error when it cannot supply a
            // parameter.
            Constructor<?> constructor = Class.forName(name).getConstructors()[0];
            Object[] arguments = new Object[constructor.getParameterCount()];
            for (int i = 0; i < arguments.length; i++) arguments[i] = offered.get(constructor.getParameterTypes()[i]);
            constructor.newInstance(arguments);
            System.out.println("loaded " + name);
        }

        ServerLevel level = new ServerLevel();
        ServerPlayer player = new ServerPlayer(level, new GameProfile(UUID.randomUUID(), "Steve"));
        player.setPos(10, 64, 10);
        level.addFreshEntity(player);
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(new Item("iron_helmet"), 1));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(new Item("iron_chestplate"), 1));
        System.out.println("Steve wears " + player.getItemBySlot(EquipmentSlot.HEAD) + " and " + player.getItemBySlot(EquipmentSlot.CHEST));

        // Calls the handler directly instead of posting LivingDeathEvent on NeoForge.EVENT_BUS as
        // the game does.
        CorpseDeathHandler.onPlayerDeath(new LivingDeathEvent(player));
        UUID rootId = CorpseDeathHandler.peekPendingCorpse(player.getUUID());
        System.out.println("died: the ragdoll-corpse mod queued ragdoll " + rootId);

        NeoForge.EVENT_BUS.post(new LivingDropsEvent(player));
        System.out.println("drops posted: queued ragdoll left = " + CorpseDeathHandler.peekPendingCorpse(player.getUUID()));
        Death death = Death.fromPlayer(player);
        player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);

        CorpseEntity corpse = CorpseEntity.createFromDeath(player, death);
        CompoundTag saved = new CompoundTag();
        corpse.addAdditionalSaveData(saved);
        System.out.println("corpse created: linked to " + saved.getUUID("RagdollRootId") + ", invisible " + corpse.isInvisible()
                + ", no gravity " + corpse.isNoGravity() + ", pickable " + corpse.isPickable());

        // The physics drags the ragdoll three blocks east, then the game ticks the corpse.
        SubLevel root = SubLevelContainer.getContainer(level).getSubLevel(rootId);
        root.logicalPose().position().add(3, 0, 0);
        corpse.tick();
        System.out.println("corpse ticked: at (" + corpse.getX() + ", " + corpse.getY() + ", " + corpse.getZ() + "), skeleton " + corpse.isSkeleton());
        for (UUID partId : RagdollAssemblyHelper.allParts(rootId)) {
            SubLevel subLevel = SubLevelContainer.getContainer(level).getSubLevel(partId);
            RagdollPartBlockEntity part = (RagdollPartBlockEntity) level.getBlockEntity(subLevel.getPlot().getCenterBlock());
            System.out.println("  part " + part.getBodyPart() + " wears head: " + part.itemBySlot(EquipmentSlot.HEAD)
                    + ", chest: " + part.itemBySlot(EquipmentSlot.CHEST));
        }

        RagdollInteractEvent click = NeoForge.EVENT_BUS.post(new RagdollInteractEvent(player, level, rootId, root.getPlot().getCenterBlock()));
        System.out.print("Steve right-clicks the ragdoll without sneaking: handled " + click.isCanceled() + ", opened");
        for (int i = 0; player.containerMenu != null && i < player.containerMenu.getContainerSize(); i++) {
            if (!player.containerMenu.getItem(i).isEmpty()) System.out.print(" " + player.containerMenu.getItem(i));
        }
        System.out.println(player.containerMenu == null ? " nothing" : "");
    }
}
