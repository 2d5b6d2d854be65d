/*
 * Links a physics ragdoll, identified by its root sub-level UUID, to a corpse entity so that the
 * corpse holds the items while the ragdoll parts show them. At death, onPlayerDeathPost captures
 * cosmetic armor and onLivingDropsIntercept takes the queued ragdoll root and equipment snapshot,
 * parks them per player and paints the parts. onCorpseCreatedFromDeath then consumes that parked
 * entry and binds the new corpse to the root. From then on, onCorpseTick keeps the hidden corpse
 * on the ragdoll, pushes skeleton state to the parts and re-syncs equipment when the corpse drops
 * change. All shared state lives in static concurrent maps keyed by player UUID or root UUID, and
 * onCorpseRemoved clears the per-root entries.
 */
package dev.leo.ragdollcorpsecompat.bridge;

import de.maxhenkel.corpse.corelib.death.Death;
import de.maxhenkel.corpse.entities.CorpseEntity;

import dev.leo.ragdollcorpse.corpse.CorpseDeathHandler;
import dev.leo.ragdollcorpse.corpse.CorpseSavedData;
import dev.leo.ragdollcorpsecompat.config.RagdollCorpseCompatConfig;
import dev.leo.sableplayerragdoll.api.RagdollAPI;
import dev.leo.sableplayerragdoll.api.RagdollEquipmentSnapshot;
import dev.leo.sableplayerragdoll.api.RagdollInteractEvent;
import dev.leo.sableplayerragdoll.block.entity.RagdollPartBlockEntity;
import dev.leo.sableplayerragdoll.physics.RagdollAssemblyHelper;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

import org.joml.Vector3d;

/**
 * Holds only static state and methods; each map below is keyed either by a player UUID or by a
 * ragdoll root UUID.
 */
public final class RagdollCorpseBridge {
    /**
     * What the drops hook captured for one player, parked until the corpse entity for that death
     * is created.
     */
    public record PendingRagdoll(UUID rootId, RagdollEquipmentSnapshot snapshot, CosmeticArmorCompat.CosArmorSnapshot cosArmor) {}

    /**
     * Written by onLivingDropsIntercept and removed by onCorpseCreatedFromDeath, which links a
     * corpse only when an entry is present.
     */
    public static final Map<UUID, PendingRagdoll> PENDING_BY_PLAYER = new ConcurrentHashMap<>();
    /**
     * Per-player cosmetic armor captured by onPlayerDeathPost and removed by
     * onLivingDropsIntercept.
     */
    public static final Map<UUID, CosmeticArmorCompat.CosArmorSnapshot> PENDING_COS_ARMOR_BY_PLAYER = new ConcurrentHashMap<>();
    /**
     * Cache from root id to corpse entity UUID; findLinkedCorpse checks that the cached entity is
     * still alive before trusting it, and rebuilds the entry by searching otherwise.
     */
    public static final Map<UUID, UUID> RAGDOLL_TO_CORPSE = new ConcurrentHashMap<>();
    /**
     * Equipment worn when the ragdoll was made; syncEquipmentVisuals filters it against the
     * current corpse drops, and it is dropped only when the corpse is destroyed.
     */
    public static final Map<UUID, RagdollEquipmentSnapshot> INITIAL_SNAPSHOTS = new ConcurrentHashMap<>();
    /**
     * Cosmetic armor per root; syncEquipmentVisuals can also fill it from the corpse drops when it
     * is missing or empty.
     */
    public static final Map<UUID, CosmeticArmorCompat.CosArmorSnapshot> INITIAL_COS_ARMOR = new ConcurrentHashMap<>();
    /**
     * Last computeItemsHash value per root, so onCorpseTick re-syncs equipment only when the
     * corpse items change.
     */
    private static final Map<UUID, Integer> LAST_EQUIPMENT_HASH = new ConcurrentHashMap<>();
    /**
     * Last skeleton flag that reached at least one part; a missing entry means it has not been
     * applied yet.
     */
    private static final Map<UUID, Boolean> LAST_SKELETON_STATE = new ConcurrentHashMap<>();
    /**
     * Players currently grabbing; handleRagdollInteract consumes their clicks without opening the
     * corpse.
     */
    private static final Set<UUID> ACTIVE_GRABBERS = ConcurrentHashMap.newKeySet();

    private RagdollCorpseBridge() {
    }

    /**
     * A null id is ignored; because this is a set, repeated adds or removes leave the same result.
     */
    public static void setPlayerGrabbing(UUID playerId, boolean grabbing) {
        if (playerId == null) return;
        if (grabbing) ACTIVE_GRABBERS.add(playerId);
        else ACTIVE_GRABBERS.remove(playerId);
    }

    public static boolean isPlayerGrabbing(UUID playerId) {
        return playerId != null && ACTIVE_GRABBERS.contains(playerId);
    }

    /**
     * Either the crouch pose or the held shift key counts as sneaking.
     */
    public static boolean isPlayerSneaking(Player player) {
        return player != null && (player.isCrouching() || player.isShiftKeyDown());
    }

    /**
     * Stores the cosmetic armor capture for onLivingDropsIntercept; if a ragdoll root is already
     * queued for this player, it also records the capture under that root and re-enables grabbing.
     */
    public static void onPlayerDeathPost(ServerPlayer player) {
        if (player == null) return;
        UUID playerId = player.getUUID();
        // Peek rather than take; onLivingDropsIntercept is the step that takes the queued root.
        UUID queuedCorpse = CorpseDeathHandler.peekPendingCorpse(playerId);
        CosmeticArmorCompat.CosArmorSnapshot cosArmor = CosmeticArmorCompat.captureFromPlayer(playerId);
        PENDING_COS_ARMOR_BY_PLAYER.put(playerId, cosArmor);
        // Null when no ragdoll was queued for this death; then only the per-player capture is
        // kept.
        if (queuedCorpse != null) {
            INITIAL_COS_ARMOR.put(queuedCorpse, cosArmor);
            ServerLevel level = player.serverLevel();
            // The torso may have its own sub-level id; grabbing is re-enabled there too when it
            // exists.
            UUID queuedTorso = RagdollAPI.torsoSubLevelId(queuedCorpse);
            if (queuedTorso != null) RagdollAPI.setGrabDisabled(level, queuedTorso, false);
            RagdollAPI.setGrabDisabled(level, queuedCorpse, false);
        }
    }

    /**
     * Runs only for server players with a queued ragdoll root; any other drop event leaves every
     * map untouched.
     */
    public static void onLivingDropsIntercept(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        UUID playerId = player.getUUID();
        UUID rootId = CorpseDeathHandler.takePendingCorpse(playerId);
        if (rootId == null) return;
        RagdollEquipmentSnapshot snapshot = CorpseDeathHandler.takePendingEquipment(playerId);
        // A missing equipment capture becomes an empty snapshot, so later steps and the parked
        // entry never hold null.
        if (snapshot == null) snapshot = RagdollEquipmentSnapshot.empty();
        CosmeticArmorCompat.CosArmorSnapshot cosArmor = PENDING_COS_ARMOR_BY_PLAYER.remove(playerId);
        // Fallback order: the death-time capture if it is non-empty, else a fresh read from the
        // player if that is non-empty, else the empty capture, or CosArmorSnapshot.empty() when
        // nothing was captured.
        if (cosArmor == null || cosArmor.isEmpty()) {
            CosmeticArmorCompat.CosArmorSnapshot livePlayerCosmetics = CosmeticArmorCompat.captureFromPlayer(playerId);
            if (!livePlayerCosmetics.isEmpty()) cosArmor = livePlayerCosmetics;
            else cosArmor = cosArmor == null ? CosmeticArmorCompat.CosArmorSnapshot.empty() : cosArmor;
        }
        // Parked for onCorpseCreatedFromDeath, which looks it up by the same player id.
        PENDING_BY_PLAYER.put(playerId, new PendingRagdoll(rootId, snapshot, cosArmor));
        INITIAL_SNAPSHOTS.put(rootId, snapshot);
        INITIAL_COS_ARMOR.put(rootId, cosArmor);
        ServerLevel level = player.serverLevel();
        CorpseSavedData data = CorpseSavedData.get(level);
        // Saves the owner name, id, position and snapshot with empty item lists; findLinkedCorpse
        // later matches unlinked corpses by this owner name.
        data.store(rootId, Collections.emptyList(), Collections.emptyList(), player.getGameProfile().getName(), playerId, player.blockPosition(), snapshot);
        RagdollAPI.setGrabDisabled(level, rootId, false);
        INITIAL_SNAPSHOTS.put(rootId, snapshot);
        INITIAL_COS_ARMOR.put(rootId, cosArmor);
        // A null drop list means cosmetic stacks are applied without being checked against any
        // corpse drops.
        applySnapshotEvenIfEmpty(level, rootId, withCosmeticArmorOverrides(snapshot, cosArmor, null));
    }

    public static void onCorpseCreatedFromDeath(Player player, Death death, CorpseEntity corpse) {
        // Client-side calls and players without a parked entry do nothing.
        if (player == null || player.level().isClientSide()) return;
        PendingRagdoll pending = PENDING_BY_PLAYER.remove(player.getUUID());
        if (pending == null) return;
        UUID rootId = pending.rootId();
        ((LinkedRagdollAccess) corpse).ragdollCorpseCompat$setRagdollRootId(rootId);
        // Hidden and gravity-free because onCorpseTick drives the corpse position from the ragdoll
        // instead.
        corpse.setInvisible(true);
        corpse.setNoGravity(true);
        RAGDOLL_TO_CORPSE.put(rootId, corpse.getUUID());
        if (pending.snapshot() != null) INITIAL_SNAPSHOTS.put(rootId, pending.snapshot());
        // Only a non-empty capture overwrites, so a non-empty entry written by onPlayerDeathPost
        // is not replaced by an empty one.
        if (pending.cosArmor() != null && !pending.cosArmor().isEmpty()) INITIAL_COS_ARMOR.put(rootId, pending.cosArmor());
        if (player.level() instanceof ServerLevel sl) {
            RagdollAPI.setGrabDisabled(sl, rootId, false);
            // First sync of the part visuals against this corpse's own drops.
            syncEquipmentVisuals(sl, corpse, rootId);
        }
    }

    /**
     * Restores the hidden flags and the cache for a corpse that is loaded with a root id;
     * equipment is left to onCorpseTick, which syncs when it finds no stored hash, a changed hash
     * or an early tickCount.
     */
    public static void onCorpseLoaded(CorpseEntity corpse, UUID rootId) {
        if (rootId == null) return;
        corpse.setInvisible(true);
        corpse.setNoGravity(true);
        RAGDOLL_TO_CORPSE.put(rootId, corpse.getUUID());
    }

    /**
     * Per-tick work for a linked server corpse: re-hide it, follow the ragdoll, update skeleton
     * state, then re-sync equipment when the items change.
     */
    public static void onCorpseTick(CorpseEntity corpse) {
        UUID rootId = ((LinkedRagdollAccess) corpse).ragdollCorpseCompat$getRagdollRootId();
        if (rootId == null) return;
        if (corpse.level().isClientSide()) return;
        if (!(corpse.level() instanceof ServerLevel sl)) return;

        // Both flags are re-applied if anything has reset them, and only written when they differ.
        if (!corpse.isInvisible()) corpse.setInvisible(true);
        if (!corpse.isNoGravity()) corpse.setNoGravity(true);
        // Re-registered every tick so the cache keeps pointing at this entity.
        RAGDOLL_TO_CORPSE.put(rootId, corpse.getUUID());

        if (SubLevelContainer.getContainer(sl).getSubLevel(rootId) instanceof ServerSubLevel ragdoll && !ragdoll.isRemoved()) {
            Vec3 pos = getRagdollWorldPos(sl, ragdoll);
            // 0.01 is a squared distance, so the corpse moves only once it is more than 0.1 blocks
            // from the ragdoll; a 0.05 block drift is left alone.
            if (pos != null && corpse.distanceToSqr(pos.x, pos.y, pos.z) > 0.01D) {
                corpse.setPos(pos.x, pos.y, pos.z);
            }
        }

        int age = ((LinkedRagdollAccess) corpse).ragdollCorpseCompat$getCorpseAge();
        int threshold = RagdollCorpseCompatConfig.getSkeletonTransitionTicks();
        // For example, with a threshold of 100, age 99 stays flesh and age 100 turns to skeleton;
        // with the feature disabled the corpse is never a skeleton.
        boolean shouldBeSkeleton = RagdollCorpseCompatConfig.isEnableSkeletonTransformation() && age >= threshold;
        if (corpse.isSkeleton() != shouldBeSkeleton) {
            corpse.setIsSkeleton(shouldBeSkeleton);
        }
        Boolean lastSkeletonState = LAST_SKELETON_STATE.get(rootId);
        // Parts are updated with no record, on a state change, or every 40 ticks while skeletal;
        // the state is recorded only when parts were found, so a ragdoll that is not loaded yet is
        // retried on the next tick.
        if (lastSkeletonState == null || lastSkeletonState != shouldBeSkeleton || (shouldBeSkeleton && (corpse.tickCount % 40 == 0))) {
            boolean applied = applySkeletonToRagdollParts(sl, rootId, shouldBeSkeleton);
            if (applied) {
                LAST_SKELETON_STATE.put(rootId, shouldBeSkeleton);
            }
        }

        // 实时检测装备/饰品变化：corpse items 或 curios 变化时重新应用装备贴图
        int currentHash = computeItemsHash(corpse.getDeath());
        Integer lastHash = LAST_EQUIPMENT_HASH.get(rootId);
        // tickCount values 0 to 5 force a sync even when the hash matches, so a fresh or reloaded
        // corpse repaints its parts.
        if (lastHash == null || lastHash != currentHash || corpse.tickCount <= 5) {
            LAST_EQUIPMENT_HASH.put(rootId, currentHash);
            syncEquipmentVisuals(sl, corpse, rootId);
        }
    }

    /**
     * Per-root caches are always cleared; the initial snapshots and the saved data are released
     * only for reasons whose shouldDestroy is true, so a chunk unload keeps them for a reload.
     */
    public static void onCorpseRemoved(CorpseEntity corpse, Entity.RemovalReason reason) {
        UUID rootId = ((LinkedRagdollAccess) corpse).ragdollCorpseCompat$getRagdollRootId();
        if (rootId == null) return;
        RAGDOLL_TO_CORPSE.remove(rootId);
        LAST_EQUIPMENT_HASH.remove(rootId);
        LAST_SKELETON_STATE.remove(rootId);
        if (reason != null && reason.shouldDestroy() && corpse.level() instanceof ServerLevel sl) {
            INITIAL_SNAPSHOTS.remove(rootId);
            INITIAL_COS_ARMOR.remove(rootId);
            CorpseSavedData.get(sl).releaseCorpseNow(rootId, sl);
        }
    }

    /**
     * Returns true and cancels the event whenever a linked corpse exists, false otherwise so other
     * handlers can act. With shift-to-grab on, only a non-sneaking click opens the inventory. With
     * it off, only a sneaking click does. The other case, and any click while grabbing, is
     * consumed without opening.
     */
    public static boolean handleRagdollInteract(RagdollInteractEvent event) {
        UUID rootId = event.rootId();
        ServerLevel level = event.level();
        ServerPlayer player = event.player();
        // Missing inputs return false, leaving the event to other handlers.
        if (rootId == null || level == null || player == null) return false;

        // This lookup may also adopt and link an unlinked corpse that matches by owner name.
        CorpseEntity corpse = findLinkedCorpse(level, rootId, event.pos());
        if (corpse == null) return false;
        if (isPlayerGrabbing(player.getUUID())) {
            event.setCanceled(true);
            return true;
        }

        boolean sneaking = isPlayerSneaking(player);
        boolean shiftToGrab = RagdollCorpseCompatConfig.isShiftToGrab();
        // For example, with shiftToGrab on and the player standing, shouldOpen is true; with
        // shiftToGrab off, only sneaking gives true.
        boolean shouldOpen = shiftToGrab ? !sneaking : sneaking;
        if (!shouldOpen) {
            event.setCanceled(true);
            return true;
        }

        BlockPos pos = event.pos();
        // The corpse is moved to the ragdoll's world position before opening, or to the clicked
        // block centre when that position is missing; clicking block (10, 64, -3) puts it at
        // (10.5, 64, -2.5).
        if (SubLevelContainer.getContainer(level).getSubLevel(rootId) instanceof ServerSubLevel ragdoll && !ragdoll.isRemoved()) {
            Vec3 inventoryPos = getRagdollWorldPos(level, ragdoll);
            if (inventoryPos != null) corpse.setPos(inventoryPos.x, inventoryPos.y, inventoryPos.z);
            else if (pos != null) corpse.setPos(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D);
        } else if (pos != null) {
            corpse.setPos(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D);
        }
        // Opens the corpse's own interaction as a main-hand use, and the event is cancelled so the
        // click is not handled again.
        corpse.interact(player, InteractionHand.MAIN_HAND);
        event.setCanceled(true);
        return true;
    }

    public static CorpseEntity findLinkedCorpse(ServerLevel level, UUID rootId, BlockPos fallbackPos) {
        UUID corpseId = RAGDOLL_TO_CORPSE.get(rootId);
        // A cache hit counts only if the entity is in this level and still alive; otherwise the
        // search below runs.
        if (corpseId != null && level.getEntity(corpseId) instanceof CorpseEntity linked && linked.isAlive()) {
            return linked;
        }

        Vec3 searchCenter = null;
        if (SubLevelContainer.getContainer(level).getSubLevel(rootId) instanceof ServerSubLevel ragdoll && !ragdoll.isRemoved()) {
            searchCenter = getRagdollWorldPos(level, ragdoll);
        }
        // The ragdoll position wins; the block centre of fallbackPos is used only when the ragdoll
        // is gone or has no position.
        if (searchCenter == null && fallbackPos != null) searchCenter = Vec3.atCenterOf(fallbackPos);
        if (searchCenter == null) return null;

        // Searches a 128-block cube centred on that point.
        AABB area = new AABB(searchCenter.x - 64, searchCenter.y - 64, searchCenter.z - 64,
                searchCenter.x + 64, searchCenter.y + 64, searchCenter.z + 64);

        List<CorpseEntity> corpses = level.getEntitiesOfClass(CorpseEntity.class, area);
        // First pass: exact root id match, which also refreshes the cache.
        for (CorpseEntity corpse : corpses) {
            if (!corpse.isAlive()) continue;
            if (rootId.equals(((LinkedRagdollAccess) corpse).ragdollCorpseCompat$getRagdollRootId())) {
                RAGDOLL_TO_CORPSE.put(rootId, corpse.getUUID());
                return corpse;
            }
        }

        // Second pass adopts an unlinked corpse whose name equals the saved owner name and that
        // lies within 4 blocks, the square root of 16; a null owner name adopts nothing, and the
        // first match in list order wins.
        String ownerName = CorpseSavedData.get(level).getOwnerName(rootId);
        for (CorpseEntity corpse : corpses) {
            if (!corpse.isAlive()) continue;
            if (((LinkedRagdollAccess) corpse).ragdollCorpseCompat$getRagdollRootId() != null) continue;
            if (ownerName == null || !ownerName.equals(corpse.getCorpseName())) continue;
            if (!(corpse.distanceToSqr(searchCenter.x, searchCenter.y, searchCenter.z) <= 16.0D)) continue;

            ((LinkedRagdollAccess) corpse).ragdollCorpseCompat$setRagdollRootId(rootId);
            corpse.setInvisible(true);
            corpse.setNoGravity(true);
            RAGDOLL_TO_CORPSE.put(rootId, corpse.getUUID());
            return corpse;
        }
        return null;
    }

    /**
     * Without a plot the logical pose position is used directly; with one, the plot's centre block
     * is projected from sub-level space into world space.
     */
    public static Vec3 getRagdollWorldPos(ServerLevel level, ServerSubLevel ragdoll) {
        if (ragdoll.getPlot() == null) {
            Vector3d logicalPos = ragdoll.logicalPose().position();
            return new Vec3(logicalPos.x(), logicalPos.y(), logicalPos.z());
        }
        BlockPos center = ragdoll.getPlot().getCenterBlock();
        return Sable.HELPER.projectOutOfSubLevel(level, Vec3.atCenterOf(center));
    }

    /**
     * Returns false when no parts are loaded, so the caller keeps retrying; the flag is written
     * only when it differs, but a block update is sent for every part either way.
     */
    public static boolean applySkeletonToRagdollParts(ServerLevel level, UUID rootId, boolean isSkeleton) {
        List<RagdollPartBlockEntity> parts = getRagdollPartEntities(level, rootId);
        if (parts.isEmpty()) return false;
        for (RagdollPartBlockEntity part : parts) {
            // The cast requires each part block entity to implement SkeletonRagdollPart.
            SkeletonRagdollPart skeleton = (SkeletonRagdollPart) part;
            if (skeleton.ragdollCorpseCompat$isSkeleton() != isSkeleton) {
                skeleton.ragdollCorpseCompat$setSkeleton(isSkeleton);
                part.setChanged();
            }
            Level blockLevel = part.getLevel();
            BlockPos blockPos = part.getBlockPos();
            if (blockLevel != null && blockPos != null) {
                BlockState state = blockLevel.getBlockState(blockPos);
                blockLevel.sendBlockUpdated(blockPos, state, state, Block.UPDATE_ALL);
            }
        }
        return true;
    }

    public static void syncEquipmentVisuals(ServerLevel level, CorpseEntity corpse, UUID rootId) {
        Death death = corpse.getDeath();
        if (death == null) return;
        // A working copy of the corpse items, shared by the cosmetic, curio and snapshot filters
        // below.
        List<ItemStack> droppedItems = new ArrayList<>(death.getAllItems());
        // Sized to every EquipmentSlot and indexed by ordinal, so unset slots such as the main
        // hand stay empty.
        NonNullList<ItemStack> mainEquipment = NonNullList.withSize(EquipmentSlot.values().length, ItemStack.EMPTY);
        NonNullList<ItemStack> armorInventory = death.getArmorInventory();
        NonNullList<ItemStack> offhandInventory = death.getOffHandInventory();
        // Armor index 0 is feet through index 3 for head; the armor slots are filled only when all
        // four entries exist.
        if (armorInventory.size() >= 4) {
            mainEquipment.set(EquipmentSlot.FEET.ordinal(), armorInventory.get(0).copy());
            mainEquipment.set(EquipmentSlot.LEGS.ordinal(), armorInventory.get(1).copy());
            mainEquipment.set(EquipmentSlot.CHEST.ordinal(), armorInventory.get(2).copy());
            mainEquipment.set(EquipmentSlot.HEAD.ordinal(), armorInventory.get(3).copy());
        }
        if (!offhandInventory.isEmpty()) {
            mainEquipment.set(EquipmentSlot.OFFHAND.ordinal(), offhandInventory.get(0).copy());
        }
        corpse.setEquipment(mainEquipment);
        CosmeticArmorCompat.CosArmorSnapshot cosArmorSnapshot = INITIAL_COS_ARMOR.get(rootId);
        CosmeticArmorCompat.CosArmorSnapshot dropsCosArmor = CosmeticArmorCompat.extractFromCorpseItems(droppedItems);
        // Without a stored cosmetic capture, it is read from the drops, and a non-empty result is
        // stored for later ticks.
        if (cosArmorSnapshot == null || cosArmorSnapshot.isEmpty()) {
            cosArmorSnapshot = dropsCosArmor;
            if (!dropsCosArmor.isEmpty()) INITIAL_COS_ARMOR.put(rootId, dropsCosArmor);
        }
        CuriosCorpseCompatHelper.ReconstructedCurios reconstructed = CuriosCorpseCompatHelper.extractFromCorpseItems(droppedItems);
        RagdollEquipmentSnapshot snapshot = INITIAL_SNAPSHOTS.get(rootId);
        // With an initial snapshot, the shown items are those from it that are still in the drops;
        // without one, the vanilla items come from the corpse armor, the curios come from the
        // drops, and the accessory maps stay empty.
        if (snapshot != null) {
            RagdollEquipmentSnapshot filtered = filterSnapshotLoosely(snapshot, droppedItems, reconstructed);
            RagdollEquipmentSnapshot withCos = withCosmeticArmorOverrides(filtered, cosArmorSnapshot, droppedItems);
            applySnapshotEvenIfEmpty(level, rootId, withCos);
        } else {
            Map<EquipmentSlot, ItemStack> vanilla = new EnumMap<>(EquipmentSlot.class);
            vanilla.put(EquipmentSlot.FEET, mainEquipment.get(EquipmentSlot.FEET.ordinal()));
            vanilla.put(EquipmentSlot.LEGS, mainEquipment.get(EquipmentSlot.LEGS.ordinal()));
            vanilla.put(EquipmentSlot.CHEST, mainEquipment.get(EquipmentSlot.CHEST.ordinal()));
            vanilla.put(EquipmentSlot.HEAD, mainEquipment.get(EquipmentSlot.HEAD.ordinal()));
            vanilla.put(EquipmentSlot.OFFHAND, mainEquipment.get(EquipmentSlot.OFFHAND.ordinal()));
            RagdollEquipmentSnapshot fallback = new RagdollEquipmentSnapshot(vanilla,
                    reconstructed.curioItems(), reconstructed.curioCosmeticItems(),
                    Collections.emptyMap(), Collections.emptyMap(), Collections.emptyMap(),
                    Collections.emptyMap());
            RagdollEquipmentSnapshot withCos = withCosmeticArmorOverrides(fallback, cosArmorSnapshot, droppedItems);
            applySnapshotEvenIfEmpty(level, rootId, withCos);
        }
    }

    /**
     * Keeps only the snapshot stacks still found among the corpse drops, matching by item and components first and by
     * item alone otherwise.
     */
    private static RagdollEquipmentSnapshot filterSnapshotLoosely(RagdollEquipmentSnapshot snap,
                                                                  List<ItemStack> droppedItems,
                                                                  CuriosCorpseCompatHelper.ReconstructedCurios reconstructed) {
        // Private copies, so matches consumed here never change the corpse's lists.
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack s : droppedItems) {
            if (s == null || s.isEmpty()) continue;
            drops.add(s.copy());
        }

        Map<EquipmentSlot, ItemStack> vanillaMerged = new EnumMap<>(EquipmentSlot.class);
        for (Map.Entry<EquipmentSlot, ItemStack> e : snap.vanillaItems().entrySet()) {
            // Vanilla slots consume drops first, then curios, curio cosmetics and accessories in
            // that order; each drop stack can satisfy only one snapshot entry, so two identical
            // rings with one ring dropped keep only the first.
            ItemStack kept = consumeLoose(drops, e.getValue());
            if (!kept.isEmpty()) {
                vanillaMerged.put(e.getKey(), kept);
            }
        }

        Map<String, List<ItemStack>> curioMerged = filterSlotMapLoosely(snap.curioItems(), drops);
        Map<String, List<ItemStack>> cosMerged = filterSlotMapLoosely(snap.curioCosmeticItems(), drops);

        // Slots that filtered out empty are filled from the curios rebuilt from the drops; this
        // fill-in does not consume from drops.
        if (reconstructed != null && !reconstructed.isEmpty()) {
            for (Map.Entry<String, List<ItemStack>> e : reconstructed.curioItems().entrySet()) {
                if (!curioMerged.containsKey(e.getKey()) || isAllEmpty(curioMerged.get(e.getKey()))) {
                    curioMerged.put(e.getKey(), e.getValue());
                }
            }
            for (Map.Entry<String, List<ItemStack>> e : reconstructed.curioCosmeticItems().entrySet()) {
                if (!cosMerged.containsKey(e.getKey()) || isAllEmpty(cosMerged.get(e.getKey()))) {
                    cosMerged.put(e.getKey(), e.getValue());
                }
            }
        }

        Map<String, List<ItemStack>> accessoriesItems = filterSlotMapLoosely(snap.accessoriesItems(), drops);
        Map<String, List<ItemStack>> accessoriesCos = filterSlotMapLoosely(snap.accessoriesCosmeticItems(), drops);

        return new RagdollEquipmentSnapshot(vanillaMerged, curioMerged, cosMerged,
                snap.curioRenderOptions(), accessoriesItems, accessoriesCos, snap.accessoriesRenderOptions());
    }

    /**
     * Null, empty, or holding only null or empty stacks all count as empty.
     */
    private static boolean isAllEmpty(List<ItemStack> stacks) {
        if (stacks == null || stacks.isEmpty()) return true;
        for (ItemStack s : stacks) if (s != null && !s.isEmpty()) return false;
        return true;
    }

    /**
     * Positions within a slot are kept with EMPTY placeholders, and slots left with nothing are
     * dropped; [A, B] with only B dropped becomes [EMPTY, B].
     */
    private static Map<String, List<ItemStack>> filterSlotMapLoosely(Map<String, List<ItemStack>> source,
                                                                     List<ItemStack> drops) {
        Map<String, List<ItemStack>> result = new LinkedHashMap<>();
        if (source == null) return result;
        for (var entry : source.entrySet()) {
            List<ItemStack> kept = new ArrayList<>();
            boolean hasAny = false;
            for (ItemStack s : entry.getValue()) {
                ItemStack f = consumeLoose(drops, s);
                kept.add(f);
                if (!f.isEmpty()) hasAny = true;
            }
            if (hasAny) result.put(entry.getKey(), kept);
        }
        return result;
    }

    /**
     * Removes the matched stack from drops and returns a copy of the candidate, so the snapshot's
     * components are shown even on an item-only match.
     */
    private static ItemStack consumeLoose(List<ItemStack> drops, ItemStack candidate) {
        if (candidate == null || candidate.isEmpty()) return ItemStack.EMPTY;
        // Exact item and component matches are tried over the whole list first, so with drops
        // [plain sword, enchanted sword] and an enchanted candidate, the second entry is taken.
        for (int i = 0; i < drops.size(); i++) {
            ItemStack d = drops.get(i);
            if (!d.isEmpty() && ItemStack.isSameItemSameComponents(d, candidate)) {
                drops.remove(i);
                return candidate.copy();
            }
        }
        // Second pass ignores components and takes the first stack of the same item.
        for (int i = 0; i < drops.size(); i++) {
            ItemStack d = drops.get(i);
            if (!d.isEmpty() && ItemStack.isSameItem(d, candidate)) {
                drops.remove(i);
                return candidate.copy();
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Override vanilla armor slots with cosmetic armor stacks, or leave a slot empty when its armor is hidden through
     * Cosmetic Armor.
     *
     * <p>When {@code droppedItems} is provided, a cosmetic armor stack is only restored if it still exists in the corpse
     * drop set.</p>
     */
    private static RagdollEquipmentSnapshot withCosmeticArmorOverrides(RagdollEquipmentSnapshot snap,
                                                                       CosmeticArmorCompat.CosArmorSnapshot cosArmor,
                                                                       List<ItemStack> droppedItems) {
        // Returns the input unchanged when rendering is off in config or there is nothing to
        // override.
        if (!RagdollCorpseCompatConfig.isRenderCosmeticArmor() || cosArmor == null || cosArmor.isEmpty()) return snap;
        List<ItemStack> availableDrops = null;
        if (droppedItems != null) {
            // A separate copy of the drops, so a stack already matched by filterSnapshotLoosely
            // can still match here.
            availableDrops = new ArrayList<>();
            for (ItemStack s : droppedItems) {
                if (s == null || s.isEmpty()) continue;
                availableDrops.add(s.copy());
            }
        }
        Map<EquipmentSlot, ItemStack> merged = new EnumMap<>(EquipmentSlot.class);
        merged.putAll(snap.vanillaItems());
        for (int i = 0; i < CosmeticArmorCompat.ARMOR_SLOTS.length; i++) {
            EquipmentSlot slot = CosmeticArmorCompat.ARMOR_SLOTS[i];
            // Index i lines up with ARMOR_SLOTS[i]; a skin flag empties that slot even when
            // vanilla armor was there.
            if (cosArmor.skinArmor()[i]) {
                merged.put(slot, ItemStack.EMPTY);
                continue;
            }
            ItemStack cos = cosArmor.stacks()[i];
            if (cos != null && !cos.isEmpty()) {
                if (availableDrops == null) {
                    merged.put(slot, cos.copy());
                } else if (!consumeLoose(availableDrops, cos).isEmpty()) {
                    merged.put(slot, cos.copy());
                }
            }
        }
        return new RagdollEquipmentSnapshot(merged,
                snap.curioItems(), snap.curioCosmeticItems(),
                snap.curioRenderOptions(),
                snap.accessoriesItems(), snap.accessoriesCosmeticItems(),
                snap.accessoriesRenderOptions());
    }

    /**
     * Write equipment items to all ragdoll parts. Every part always gets the current snapshot items, even empty
     * stacks, and slots missing from the snapshot are cleared.
     */
    private static void applySnapshotEvenIfEmpty(ServerLevel level, UUID rootId, RagdollEquipmentSnapshot snapshot) {
        List<RagdollPartBlockEntity> parts = getRagdollPartEntities(level, rootId);
        for (RagdollPartBlockEntity part : parts) {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                // Every slot, hands included, is written, so an item missing from the snapshot is
                // cleared rather than left over.
                part.setItemForSlot(slot, snapshot.vanillaItems().getOrDefault(slot, ItemStack.EMPTY));
            }

            // Clear removed slots first so old items do not remain on parts.
            for (String slotId : new ArrayList<>(part.getCurioItems().keySet())) {
                // Iterates over a copy of the keys because the setter can change the part's map
                // during the loop.
                if (!snapshot.curioItems().containsKey(slotId)) part.setCurioItems(slotId, Collections.emptyList());
            }
            for (String slotId : new ArrayList<>(part.getCurioCosmeticItems().keySet())) {
                if (!snapshot.curioCosmeticItems().containsKey(slotId)) part.setCurioCosmeticItems(slotId, Collections.emptyList());
            }
            for (String slotId : new ArrayList<>(part.getCurioRenderOptions().keySet())) {
                if (!snapshot.curioRenderOptions().containsKey(slotId)) part.setCurioRenderOptions(slotId, Collections.emptyList());
            }
            // Writes the curio entries only after the stale slots are cleared, so slots still in
            // the snapshot end up with its lists.
            snapshot.curioItems().forEach(part::setCurioItems);
            snapshot.curioCosmeticItems().forEach(part::setCurioCosmeticItems);
            snapshot.curioRenderOptions().forEach(part::setCurioRenderOptions);

            // The same clear-then-write pattern for accessories.
            for (String slotId : new ArrayList<>(part.getAccessoriesItems().keySet())) {
                if (!snapshot.accessoriesItems().containsKey(slotId)) part.setAccessoriesItems(slotId, Collections.emptyList());
            }
            for (String slotId : new ArrayList<>(part.getAccessoriesCosmeticItems().keySet())) {
                if (!snapshot.accessoriesCosmeticItems().containsKey(slotId)) part.setAccessoriesCosmeticItems(slotId, Collections.emptyList());
            }
            for (String slotId : new ArrayList<>(part.getAccessoriesRenderOptions().keySet())) {
                if (!snapshot.accessoriesRenderOptions().containsKey(slotId)) part.setAccessoriesRenderOptions(slotId, Collections.emptyList());
            }
            snapshot.accessoriesItems().forEach(part::setAccessoriesItems);
            snapshot.accessoriesCosmeticItems().forEach(part::setAccessoriesCosmeticItems);
            snapshot.accessoriesRenderOptions().forEach(part::setAccessoriesRenderOptions);

            // 方块更新，同步到 client
            Level blockLevel = part.getLevel();
            BlockPos blockPos = part.getBlockPos();
            // Without this update, changed part data would only stay on the server.
            if (blockLevel != null && blockPos != null) {
                BlockState state = blockLevel.getBlockState(blockPos);
                blockLevel.sendBlockUpdated(blockPos, state, state, Block.UPDATE_ALL);
            }
        }
    }

    public static List<RagdollPartBlockEntity> getRagdollPartEntities(ServerLevel level, UUID rootId) {
        List<RagdollPartBlockEntity> parts = new ArrayList<>();
        // Insertion order keeps the root first, and the set removes duplicate ids from the linked
        // list.
        Set<UUID> allSubLevels = new LinkedHashSet<>();
        allSubLevels.add(rootId);
        List<UUID> linked = RagdollAssemblyHelper.linkedParts(rootId);
        if (linked != null) allSubLevels.addAll(linked);
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        for (UUID partId : allSubLevels) {
            SubLevel subLevel = container.getSubLevel(partId);
            // Sub-levels that are gone, removed or without a plot are skipped, so the result can
            // be empty.
            if (subLevel == null || subLevel.isRemoved() || subLevel.getPlot() == null) continue;
            BlockPos center = subLevel.getPlot().getCenterBlock();
            Level subLevelLevel = subLevel.getLevel();
            if (subLevelLevel == null || center == null) continue;
            // A part's block entity sits at the centre block of its plot; other block types there
            // are ignored.
            if (subLevelLevel.getBlockEntity(center) instanceof RagdollPartBlockEntity part) {
                parts.add(part);
            }
        }
        return parts;
    }

    /**
     * 计算 corpse 物品栈的快速哈希，用于检测装备/饰品变化，但是 count 也算进去避免堆叠变化时哈希不变。
     */
    private static int computeItemsHash(Death death) {
        // A null death hashes to 0, and a death with no items hashes to 1.
        if (death == null) return 0;
        int hash = 1;
        for (ItemStack stack : death.getAllItems()) {
            if (stack != null && !stack.isEmpty()) {
                // Uses item identity only, so a change limited to components such as enchantments
                // keeps the hash the same, while reordering the same items changes it.
                hash = 31 * hash + System.identityHashCode(stack.getItem());
                hash = 31 * hash + stack.getCount();
            }
        }
        return hash;
    }
}
