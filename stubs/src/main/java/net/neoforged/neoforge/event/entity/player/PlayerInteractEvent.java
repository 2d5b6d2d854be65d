// Stand-in for NeoForge's PlayerInteractEvent: a player's right-click, with the result a cancelled click returns.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.util.TriState;

public abstract class PlayerInteractEvent extends PlayerEvent {
    private InteractionResult cancellationResult = InteractionResult.PASS;

    protected PlayerInteractEvent(Player player) {
        super(player);
    }

    public Level getLevel() {
        return getEntity().level();
    }

    public InteractionResult getCancellationResult() {
        return cancellationResult;
    }

    public void setCancellationResult(InteractionResult result) {
        cancellationResult = result;
    }

    public static class RightClickBlock extends PlayerInteractEvent implements ICancellableEvent {
        private TriState useBlock = TriState.DEFAULT;
        private TriState useItem = TriState.DEFAULT;

        /**
         * Built from the player alone, whereas NeoForge's RightClickBlock also takes the hand,
         * block position and hit result and has getters for them.
         */
        public RightClickBlock(Player player) {
            super(player);
        }

        public TriState getUseBlock() {
            return useBlock;
        }

        public void setUseBlock(TriState useBlock) {
            this.useBlock = useBlock;
        }

        public TriState getUseItem() {
            return useItem;
        }

        public void setUseItem(TriState useItem) {
            this.useItem = useItem;
        }
    }

    public static class RightClickItem extends PlayerInteractEvent implements ICancellableEvent {
        public RightClickItem(Player player) {
            super(player);
        }
    }

    public static class EntityInteract extends PlayerInteractEvent implements ICancellableEvent {
        public EntityInteract(Player player) {
            super(player);
        }
    }

    public static class EntityInteractSpecific extends PlayerInteractEvent implements ICancellableEvent {
        public EntityInteractSpecific(Player player) {
            super(player);
        }
    }
}
