/*
 * Client-side mod entry point, built by the mod loader only on the client distribution. It
 * registers a config screen factory, so the mod list can open the generic NeoForge configuration
 * screen built from this mod's registered config.
 */
package dev.leo.ragdollcorpsecompat.client;

import dev.leo.ragdollcorpsecompat.RagdollCorpseCompat;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/** 客户端专用入口。该类不会在服务端加载。 */
@Mod(value = RagdollCorpseCompat.MOD_ID, dist = Dist.CLIENT)
public final class RagdollCorpseCompatClient {
    public RagdollCorpseCompatClient(ModContainer container, IEventBus modEventBus) {
        // 注册配置 GUI
        container.registerExtensionPoint(IConfigScreenFactory.class, (modContainer, parentScreen) -> new ConfigurationScreen(modContainer, parentScreen));
    }
}
