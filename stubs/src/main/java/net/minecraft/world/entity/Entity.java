// Stand-in for Minecraft's Entity: id, level, position, the flags the mod reads and sets, ticking and removal.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class Entity {
    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }

        public boolean shouldDestroy() {
            return destroy;
        }
    }

    protected UUID uuid = UUID.randomUUID();
    private final Level level;
    private double x, y, z;
    private boolean invisible;
    private boolean noGravity;
    private boolean shiftKeyDown;
    private RemovalReason removalReason;
    public int tickCount;

    public Entity(EntityType<?> type, Level level) {
        this.level = level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    /**
     * Follows the shift-key flag directly; the game's entity reports crouching from its crouching
     * pose instead.
     */
    public boolean isCrouching() {
        return shiftKeyDown;
    }

    public void tick() {
        tickCount++;
        // Without the no-gravity flag the entity falls a little each tick.
        if (!noGravity) y -= 0.08D;
    }

    public boolean isAlive() {
        return removalReason == null;
    }

    public void remove(RemovalReason reason) {
        removalReason = reason;
        level.removeEntity(this);
    }

    public boolean isPickable() {
        return false;
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /**
     * The game declares both save hooks abstract; here they are empty, so a subclass that skips
     * them still compiles and stores nothing.
     */
    public void addAdditionalSaveData(CompoundTag tag) {
    }

    public void readAdditionalSaveData(CompoundTag tag) {
    }
}
