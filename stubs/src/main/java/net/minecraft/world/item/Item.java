// Stand-in for Minecraft's Item: one object per kind of item, named by its id.
package net.minecraft.world.item;

public class Item {
    private final String id;

    public Item(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
