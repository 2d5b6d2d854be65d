// Stand-in for Minecraft's DataComponentType: a component key, compared by identity.
package net.minecraft.core.component;

public final class DataComponentType<T> {
}
