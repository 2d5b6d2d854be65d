/*
 * Hooks the return of the ragdoll-corpse mod's player death handler and forwards each server-side
 * player death to RagdollCorpseBridge. The bridge therefore runs only after the death handling has
 * finished. Events for non-player entities, and for players that are not ServerPlayer instances,
 * are ignored.
 */
package dev.leo.ragdollcorpsecompat.mixin;

import dev.leo.ragdollcorpse.corpse.CorpseDeathHandler;
import dev.leo.ragdollcorpsecompat.bridge.RagdollCorpseBridge;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CorpseDeathHandler.class, remap = false)
public abstract class CorpseDeathHandlerMixin {
    @Inject(method = "onPlayerDeath", at = @At("RETURN"), remap = false)
    private static void ragdollCorpseCompat$onPlayerDeathReturn(LivingDeathEvent event, CallbackInfo ci) {
        // This guard keeps a null event from being dereferenced by getEntity below.
        if (event == null) {
            return;
        }

        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // 在原版死亡处理结束之后运行
        RagdollCorpseBridge.onPlayerDeathPost(player);
    }
}
