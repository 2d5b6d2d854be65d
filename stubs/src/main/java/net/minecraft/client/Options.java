// Stand-in for the client's Options: the key mappings the mod reads.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyShift = new KeyMapping();
    public final KeyMapping keyUse = new KeyMapping();
}
