/*
 * Changes the ragdoll-corpse saved data so that corpses linked through RagdollCorpseBridge keep
 * their equipment visuals and are not released. It shares state with the bridge through the static
 * INITIAL_SNAPSHOTS and RAGDOLL_TO_CORPSE maps. Load seeds INITIAL_SNAPSHOTS from the saved
 * equipment snapshots, and visual sync restores from those entries. Each call to tickLoadedCorpses
 * refreshes the creation tick and clears any release schedule for every key of RAGDOLL_TO_CORPSE.
 */
package dev.leo.ragdollcorpsecompat.mixin;

import dev.leo.ragdollcorpse.corpse.CorpseSavedData;
import dev.leo.ragdollcorpsecompat.bridge.RagdollCorpseBridge;
import dev.leo.sableplayerragdoll.api.RagdollEquipmentSnapshot;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = CorpseSavedData.class, remap = false)
public abstract class CorpseSavedDataMixin {
    /**
     * These shadowed maps are keyed by corpse id and are mutated in place, so every change acts on
     * the saved data's own state.
     */
    @Shadow(remap = false)
    @Final
    private Map<UUID, RagdollEquipmentSnapshot> equipmentSnapshots;

    @Shadow(remap = false)
    @Final
    private Map<UUID, Long> createdAtTicks;

    @Shadow(remap = false)
    @Final
    private Map<UUID, Long> releaseAtTicks;

    @Inject(method = "syncVisualsToAvailableItems", at = @At("HEAD"), cancellable = true, remap = false)
    private void ragdollCorpseCompat$preventEmptyContainerStrip(UUID corpseId, Container container, CallbackInfo ci) {
        if (corpseId != null) {
            // An id counts as linked if it has an initial snapshot or is a key of
            // RAGDOLL_TO_CORPSE. Unlinked ids run the original sync unchanged.
            boolean isLinked = RagdollCorpseBridge.INITIAL_SNAPSHOTS.containsKey(corpseId) || RagdollCorpseBridge.RAGDOLL_TO_CORPSE.containsKey(corpseId);
            if (isLinked) {
                // 对已关联的尸体，恢复初始快照并跳过同步，避免误清空装备
                RagdollEquipmentSnapshot initial = RagdollCorpseBridge.INITIAL_SNAPSHOTS.get(corpseId);
                // Without a stored initial snapshot, the current snapshot is left as it is, but
                // the sync is still cancelled.
                if (initial != null && this.equipmentSnapshots != null) {
                    this.equipmentSnapshots.put(corpseId, initial);
                }
                ci.cancel();
            }
        }
    }

    @Inject(method = "markForRelease", at = @At("HEAD"), cancellable = true, remap = false)
    private void ragdollCorpseCompat$preventPrematureMarkForRelease(UUID corpseId, CallbackInfo ci) {
        // Only keys of RAGDOLL_TO_CORPSE block release. An id found only in INITIAL_SNAPSHOTS can
        // still be marked.
        if (corpseId != null && RagdollCorpseBridge.RAGDOLL_TO_CORPSE.containsKey(corpseId)) {
            ci.cancel();
        }
    }

    @Inject(method = "releaseEmptyCorpseNow", at = @At("HEAD"), cancellable = true, remap = false)
    private void ragdollCorpseCompat$preventPrematureReleaseEmpty(UUID corpseId, ServerLevel level, CallbackInfo ci) {
        // This uses the same rule as markForRelease, so an immediate release of a linked corpse is
        // also skipped.
        if (corpseId != null && RagdollCorpseBridge.RAGDOLL_TO_CORPSE.containsKey(corpseId)) {
            ci.cancel();
        }
    }

    @Inject(method = "tickLoadedCorpses", at = @At("HEAD"), remap = false)
    private void ragdollCorpseCompat$keepLinkedCorpsesAlive(ServerLevel level, CallbackInfo ci) {
        // This skips the loop entirely when nothing is linked.
        if (level != null && !RagdollCorpseBridge.RAGDOLL_TO_CORPSE.isEmpty()) {
            long nowTick = level.getGameTime();
            // This runs at HEAD, so the refreshed values are in place before the original method
            // examines the corpses.
            for (UUID corpseId : RagdollCorpseBridge.RAGDOLL_TO_CORPSE.keySet()) {
                // 如果被映射的尸体数据仍存在，则更新 createdAtTicks 为当前时间，防止其因超时被清理
                if (this.createdAtTicks != null && this.createdAtTicks.containsKey(corpseId)) {
                    // The containsKey check keeps put from adding entries for unknown ids. For
                    // example, a corpse created at tick 1000 and seen again at game time 5000 is
                    // stored as 5000, so its value keeps tracking the current time while it stays
                    // linked.
                    this.createdAtTicks.put(corpseId, nowTick);
                }
                // 同时清除可能存在的释放计划
                if (this.releaseAtTicks != null) {
                    this.releaseAtTicks.remove(corpseId);
                }
            }
        }
    }

    @Inject(method = "load", at = @At("RETURN"), remap = false)
    private static void ragdollCorpseCompat$onLoad(CompoundTag tag, HolderLookup.Provider provider, CallbackInfoReturnable<CorpseSavedData> cir) {
        CorpseSavedData savedData = cir.getReturnValue();
        if (savedData == null) {
            return;
        }
        // The returned instance is cast to this mixin type so the shadowed field can be reached
        // from a static context. This works because the mixin is merged into CorpseSavedData.
        var mixinAccessor = (CorpseSavedDataMixin) (Object) savedData;
        var snapshots = mixinAccessor.equipmentSnapshots;
        if (snapshots != null) {
            snapshots.forEach((corpseId, snapshot) -> {
                // Empty snapshots are not cached. putIfAbsent keeps any snapshot the bridge
                // already holds for that id rather than replacing it with the one read from disk.
                if (corpseId != null && snapshot != null && !snapshot.isEmpty()) {
                    RagdollCorpseBridge.INITIAL_SNAPSHOTS.putIfAbsent(corpseId, snapshot);
                }
            });
        }
    }
}
