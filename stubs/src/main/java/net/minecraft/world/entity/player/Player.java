// Stand-in for Minecraft's Player: a living entity with a game profile and the container it has open.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.Container;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    /** The container whose screen this player has open, or null. */
    public Container containerMenu;

    public Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        this.uuid = profile.getId();
    }

    public GameProfile getGameProfile() {
        return profile;
    }
}
