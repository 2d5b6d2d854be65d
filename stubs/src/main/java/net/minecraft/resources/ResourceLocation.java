// Stand-in for Minecraft's ResourceLocation: a namespace and a path.
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
    public static ResourceLocation withDefaultNamespace(String path) {
        return new ResourceLocation("minecraft", path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
