// Stand-in for Minecraft's HolderLookup: only the registry provider type that save and load pass along.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
