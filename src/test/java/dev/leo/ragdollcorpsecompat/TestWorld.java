package dev.leo.ragdollcorpsecompat;

import com.mojang.authlib.GameProfile;

import de.maxhenkel.corpse.corelib.death.Death;
import de.maxhenkel.corpse.entities.CorpseEntity;

import dev.leo.ragdollcorpse.corpse.CorpseDeathHandler;
import dev.leo.ragdollcorpsecompat.bridge.LinkedRagdollAccess;
import dev.leo.sableplayerragdoll.api.RagdollAPI;
import dev.leo.sableplayerragdoll.block.entity.RagdollPartBlockEntity;
import dev.leo.sableplayerragdoll.physics.RagdollAssemblyHelper;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import lain.mods.cos.api.CosArmorAPI;
import lain.mods.cos.api.inventory.CAStacksBase;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

import top.theillusivec4.curios.api.CuriosApi;

/** A server level with a player in it, and the steps the game and the other mods take around a death. */
final class TestWorld {
    static final Path CONFIG = Path.of("config", "ragdoll_corpse_compat-common.toml");
    private static final Map<String, Item> ITEMS = new HashMap<>();
    private static ModContainer container;

    final ServerLevel level = new ServerLevel();
    final ServerPlayer player;

    TestWorld() {
        this("Steve");
    }

    TestWorld(String name) {
        player = new ServerPlayer(level, new GameProfile(UUID.randomUUID(), name));
        player.setPos(10, 64, 10);
        level.addFreshEntity(player);
    }

    /** Loads the mod once per JVM as FML does, from a fresh config file with the defaults. */
    static ModContainer loadMod() {
        if (container == null) {
            try {
                Files.deleteIfExists(CONFIG);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            container = new ModContainer(RagdollCorpseCompat.MOD_ID);
            new RagdollCorpseCompat(BusBuilder.builder().build(), container);
        }
        return container;
    }

    static ItemStack stack(String id) {
        return new ItemStack(ITEMS.computeIfAbsent(id, Item::new), 1);
    }

    /** Puts on iron boots and an iron helmet. */
    TestWorld wearArmour() {
        player.setItemSlot(EquipmentSlot.FEET, stack("iron_boots"));
        player.setItemSlot(EquipmentSlot.HEAD, stack("iron_helmet"));
        return this;
    }

    /** The ragdoll-corpse mod's death handler runs (with the mod's mixin after it); returns the queued root id. */
    UUID die() {
        CorpseDeathHandler.onPlayerDeath(new LivingDeathEvent(player));
        return CorpseDeathHandler.peekPendingCorpse(player.getUUID());
    }

    /** Death, drops and corpse, as the game runs them; returns the corpse. */
    CorpseEntity dieIntoCorpse() {
        die();
        NeoForge.EVENT_BUS.post(new LivingDropsEvent(player));
        return CorpseEntity.createFromDeath(player, Death.fromPlayer(player));
    }

    /** Every part of the ragdoll, root first. */
    List<RagdollPartBlockEntity> parts(UUID rootId) {
        return RagdollAssemblyHelper.allParts(rootId).stream()
                .map(id -> (RagdollPartBlockEntity) level.getBlockEntity(subLevel(id).getPlot().getCenterBlock()))
                .toList();
    }

    RagdollPartBlockEntity part(UUID rootId, RagdollPartBlockEntity.BodyPart bodyPart) {
        return parts(rootId).get(bodyPart.ordinal());
    }

    SubLevel subLevel(UUID id) {
        return SubLevelContainer.getContainer(level).getSubLevel(id);
    }

    /** A ragdoll of the player that is not a corpse. */
    UUID spawnRagdoll() {
        return RagdollAPI.spawnRagdoll(player, false);
    }

    /** Wears the item in a curio slot. */
    TestWorld wearCurio(String slotType, int index, String id) {
        CuriosApi.getCuriosInventory(player).orElseThrow().getCurios().get(slotType).getStacks().setStackInSlot(index, stack(id));
        return this;
    }

    /** The player's cosmetic armour slots, 0 feet .. 3 head. */
    CAStacksBase cosmetics() {
        return CosArmorAPI.getCAStacks(player.getUUID());
    }

    /** What the ragdoll's parts show, each distinct answer once, joined by " | ". */
    String shown(UUID rootId, Function<RagdollPartBlockEntity, Object> what) {
        return String.join(" | ", parts(rootId).stream().map(p -> String.valueOf(what.apply(p))).distinct().toList());
    }

    String shown(UUID rootId, EquipmentSlot slot) {
        return shown(rootId, p -> p.itemBySlot(slot));
    }

    static UUID rootOf(CorpseEntity corpse) {
        return ((LinkedRagdollAccess) corpse).ragdollCorpseCompat$getRagdollRootId();
    }
}
