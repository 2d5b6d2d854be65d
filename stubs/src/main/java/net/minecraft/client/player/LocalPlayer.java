// Stand-in for the client's LocalPlayer: the player this client controls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }
}
