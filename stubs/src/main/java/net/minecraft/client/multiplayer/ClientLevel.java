// Stand-in for the client's ClientLevel: the client's side of a level.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() {
        super(true);
    }
}
