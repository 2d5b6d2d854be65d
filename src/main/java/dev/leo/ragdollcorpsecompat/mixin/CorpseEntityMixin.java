/*
 * Extends the corpse entity with a link to a ragdoll root UUID, exposed through
 * LinkedRagdollAccess together with the corpse's age. Corpse creation, each tick, removal and NBT
 * load are forwarded to RagdollCorpseBridge. The bridge sets the link through the setter. The UUID
 * is saved to NBT, so the link survives a reload. While the corpse is linked or invisible, it
 * reports itself as not pickable.
 */
package dev.leo.ragdollcorpsecompat.mixin;

import de.maxhenkel.corpse.corelib.death.Death;
import de.maxhenkel.corpse.entities.CorpseBoundingBoxBase;
import de.maxhenkel.corpse.entities.CorpseEntity;

import dev.leo.ragdollcorpsecompat.bridge.LinkedRagdollAccess;
import dev.leo.ragdollcorpsecompat.bridge.RagdollCorpseBridge;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = CorpseEntity.class, remap = false)
public abstract class CorpseEntityMixin extends CorpseBoundingBoxBase implements LinkedRagdollAccess {
    /**
     * This primary key is the only one that save writes.
     */
    @Unique
    private static final String RAGDOLL_ROOT_KEY = "RagdollRootId";
    /**
     * This fallback key is only ever read, and it is checked only when the primary key is absent.
     */
    @Unique
    private static final String RAGDOLL_ROOT_ALT_KEY = "RagdollCorpseCompatRootId";

    /**
     * This is the corpse's own age counter, shadowed from CorpseEntity and exposed read-only
     * through getCorpseAge.
     */
    @Shadow(remap = false)
    private int age;

    /**
     * Null means the corpse has no linked ragdoll. The field is set through the setter or restored
     * from NBT on load.
     */
    @Unique
    private UUID ragdollCorpseCompat$ragdollRootId;

    public CorpseEntityMixin(EntityType<?> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public UUID ragdollCorpseCompat$getRagdollRootId() {
        return ragdollCorpseCompat$ragdollRootId;
    }

    @Override
    public void ragdollCorpseCompat$setRagdollRootId(UUID ragdollRootId) {
        this.ragdollCorpseCompat$ragdollRootId = ragdollRootId;
    }

    @Override
    public int ragdollCorpseCompat$getCorpseAge() {
        return this.age;
    }

    @Inject(
            method = "createFromDeath",
            at = @At("RETURN"),
            remap = false
    )
    private static void ragdollCorpseCompat$onCreateFromDeath(Player player, Death death, CallbackInfoReturnable<CorpseEntity> cir) {
        // createFromDeath may return null, and the bridge is only told about a corpse that was
        // actually created.
        CorpseEntity corpseEntity = cir.getReturnValue();
        if (corpseEntity == null) {
            return;
        }
        RagdollCorpseBridge.onCorpseCreatedFromDeath(player, death, corpseEntity);
    }

    @Inject(
            method = "tick",
            at = @At("TAIL"),
            remap = false
    )
    private void ragdollCorpseCompat$onTick(CallbackInfo ci) {
        // This runs at TAIL, after the corpse's own tick logic, so the bridge sees the state at
        // the end of this tick.
        RagdollCorpseBridge.onCorpseTick((CorpseEntity) (Object) this);
    }

    @Inject(
            method = "isPickable",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void ragdollCorpseCompat$onIsPickable(CallbackInfoReturnable<Boolean> cir) {
        // Setting the return value at HEAD skips the original check. Unlinked, visible corpses
        // fall through to the original result.
        if (this.ragdollCorpseCompat$ragdollRootId != null || this.isInvisible()) {
            cir.setReturnValue(false);
        }
    }

    @Inject(
            method = "remove",
            at = @At("TAIL"),
            remap = false
    )
    private void ragdollCorpseCompat$onRemove(Entity.RemovalReason reason, CallbackInfo ci) {
        // This runs after the original removal and passes the removal reason to the bridge
        // unchanged.
        RagdollCorpseBridge.onCorpseRemoved((CorpseEntity) (Object) this, reason);
    }

    @Inject(
            method = "addAdditionalSaveData",
            at = @At("TAIL"),
            remap = false
    )
    private void ragdollCorpseCompat$onSave(CompoundTag compound, CallbackInfo ci) {
        // An unlinked corpse writes no key, so loading it leaves the field null.
        if (this.ragdollCorpseCompat$ragdollRootId != null) {
            compound.putUUID(RAGDOLL_ROOT_KEY, this.ragdollCorpseCompat$ragdollRootId);
        }
    }

    @Inject(
            method = "readAdditionalSaveData",
            at = @At("TAIL"),
            remap = false
    )
    private void ragdollCorpseCompat$onLoad(CompoundTag compound, CallbackInfo ci) {
        // The primary key wins, and the early return means onCorpseLoaded is called only once. For
        // example, a tag holding both keys takes the RagdollRootId value and never reads the
        // fallback.
        if (compound.hasUUID(RAGDOLL_ROOT_KEY)) {
            this.ragdollCorpseCompat$ragdollRootId = compound.getUUID(RAGDOLL_ROOT_KEY);
            RagdollCorpseBridge.onCorpseLoaded((CorpseEntity) (Object) this, this.ragdollCorpseCompat$ragdollRootId);
            return;
        }

        if (compound.hasUUID(RAGDOLL_ROOT_ALT_KEY)) {
            this.ragdollCorpseCompat$ragdollRootId = compound.getUUID(RAGDOLL_ROOT_ALT_KEY);
            RagdollCorpseBridge.onCorpseLoaded((CorpseEntity) (Object) this, this.ragdollCorpseCompat$ragdollRootId);
        }
    }
}
