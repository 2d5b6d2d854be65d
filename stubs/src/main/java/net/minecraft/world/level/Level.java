// Stand-in for Minecraft's Level: block entities by position, entities and game time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    private final boolean clientSide;
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<BlockPos, BlockState> blockStates = new HashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private long gameTime;

    protected Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    public BlockState getBlockState(BlockPos pos) {
        return blockStates.computeIfAbsent(pos, p -> new BlockState());
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        // No clients here to send the update to.
    }

    public void addFreshEntity(Entity entity) {
        // An entity whose UUID is already present replaces the old one here; the game refuses to
        // add it.
        entities.put(entity.getUUID(), entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.getUUID());
    }

    public Entity getEntity(UUID id) {
        return entities.get(id);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities.values()) {
            // Only the entity's position point is tested against the box; the game tests its whole
            // bounding box for overlap.
            if (type.isInstance(e) && area.contains(e.getX(), e.getY(), e.getZ())) found.add(type.cast(e));
        }
        return found;
    }

    public Player getPlayerByUUID(UUID id) {
        return entities.get(id) instanceof Player p ? p : null;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }
}
