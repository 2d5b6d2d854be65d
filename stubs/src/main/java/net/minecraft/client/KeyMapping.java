// Stand-in for the client's KeyMapping: a key that is held down or not.
package net.minecraft.client;

public class KeyMapping {
    private boolean down;

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }
}
