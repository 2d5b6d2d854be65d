/*
 * Adds a persisted skeleton flag to ragdoll part block entities and gates the start of a grab with
 * the same sneak rule used for grab packets. For corpse parts, startGrab is cancelled when the
 * player's sneak state means "open inventory". Otherwise the player is recorded as grabbing.
 * stopGrab clears that record for any part. The skeleton flag is read and written through
 * SkeletonRagdollPart and stored in the block entity's NBT.
 */
package dev.leo.ragdollcorpsecompat.mixin;

import dev.leo.ragdollcorpsecompat.bridge.RagdollCorpseBridge;
import dev.leo.ragdollcorpsecompat.bridge.SkeletonRagdollPart;
import dev.leo.ragdollcorpsecompat.config.RagdollCorpseCompatConfig;
import dev.leo.sableplayerragdoll.block.entity.RagdollPartBlockEntity;

import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = RagdollPartBlockEntity.class, remap = false)
public abstract class RagdollPartBlockEntityMixin implements SkeletonRagdollPart {
    @Unique
    private static final String SKELETON_TAG_KEY = "RagdollCorpseSkeleton";

    /**
     * The flag starts false for new parts and is restored from NBT on load.
     */
    @Unique
    private boolean ragdollCorpseCompat$skeleton = false;

    @Override
    public boolean ragdollCorpseCompat$isSkeleton() {
        return this.ragdollCorpseCompat$skeleton;
    }

    @Override
    public void ragdollCorpseCompat$setSkeleton(boolean skeleton) {
        this.ragdollCorpseCompat$skeleton = skeleton;
    }

    @Inject(method = "startGrab", at = @At("HEAD"), cancellable = true, remap = false)
    private void ragdollCorpseCompat$onStartGrab(UUID playerId, CallbackInfo ci) {
        // The cast lets the mixin call the target class's methods, such as isCorpse, on this
        // instance.
        RagdollPartBlockEntity be = (RagdollPartBlockEntity) (Object) this;

        // 右键打开物品栏时不开始拖拽
        if (be.isCorpse()) {
            Level level = be.getLevel();
            // If the level, the player id or the player cannot be resolved, the grab goes ahead as
            // a normal drag.
            if (level != null && playerId != null) {
                Player player = level.getPlayerByUUID(playerId);
                if (player != null) {
                    boolean isSneaking = RagdollCorpseBridge.isPlayerSneaking(player);
                    boolean shouldPreventGrab = false;
                    // This matches the rule in the grab packet mixin, so a grab that passes there
                    // is not then blocked here.
                    if (RagdollCorpseCompatConfig.isShiftToGrab()) {
                        // 不按住 Shift (未下蹲) 即为右键
                        if (!isSneaking) {
                            shouldPreventGrab = true;
                        }
                    } else {
                        // 按住 Shift (下蹲) 即为右键
                        if (isSneaking) {
                            shouldPreventGrab = true;
                        }
                    }
                    if (shouldPreventGrab) {
                        RagdollCorpseBridge.setPlayerGrabbing(playerId, false);
                        ci.cancel(); // 取消拖拽
                        return;
                    }
                }
            }
        }

        // 如果走到这里，说明是拖拽
        RagdollCorpseBridge.setPlayerGrabbing(playerId, true);
    }

    @Inject(method = "stopGrab", at = @At("HEAD"), remap = false)
    private void ragdollCorpseCompat$onStopGrab(UUID playerId, CallbackInfo ci) {
        // This runs at HEAD, before the original stop logic, for every part type.
        RagdollCorpseBridge.setPlayerGrabbing(playerId, false);
    }

    @Inject(method = "saveAdditional", at = @At("TAIL"), remap = false)
    private void ragdollCorpseCompat$onSaveAdditional(CompoundTag tag, HolderLookup.Provider registries, CallbackInfo ci) {
        // The flag is always written, even when it is false.
        tag.putBoolean(SKELETON_TAG_KEY, this.ragdollCorpseCompat$skeleton);
    }

    @Inject(method = "loadAdditional", at = @At("TAIL"), remap = false)
    private void ragdollCorpseCompat$onLoadAdditional(CompoundTag tag, HolderLookup.Provider registries, CallbackInfo ci) {
        // getBoolean returns false when the key is missing, so parts saved without the flag load
        // as non-skeletons.
        this.ragdollCorpseCompat$skeleton = tag.getBoolean(SKELETON_TAG_KEY);
    }
}
