/*
 * Mod entry point: its constructor registers the server and client config specs under fixed file
 * names. It then attaches the config load and reload handlers to the mod bus and the command and
 * player-login handlers to NeoForge.EVENT_BUS.
 */
package org.melvotix.hopperdebug;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod(Hopperdebug.MODID)
public class Hopperdebug {
    public static final String MODID = "hopperdebug";
    public static final Logger LOGGER = LogUtils.getLogger();

    public Hopperdebug(IEventBus modEventBus) {
        hopperdebug$registerConfig();

        modEventBus.addListener(Config::onConfigLoading);
        modEventBus.addListener(Config::onConfigReloading);

        modEventBus.addListener(ClientConfig::onConfigLoading);
        modEventBus.addListener(ClientConfig::onConfigReloading);

        NeoForge.EVENT_BUS.addListener(HopperdebugCommands::onRegisterCommands);
        NeoForge.EVENT_BUS.addListener(HopperdebugServerEvents::onPlayerLoggedIn);

        LOGGER.debug("[HopperDebug] Mod constructed");
    }

    // Register config early; never crash the game if registration fails
    private static void hopperdebug$registerConfig() {
        // Both registrations share one try block, so if the first throws, the client spec is not
        // registered either; the error is logged and construction continues.
        try {
            ModContainer container = ModLoadingContext.get().getActiveContainer();
            container.registerConfig(ModConfig.Type.SERVER, Config.SPEC, "hopperdebug-server.toml");
            container.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC, "hopperdebug-client.toml");
        } catch (Throwable t) {
            LOGGER.error("[HopperDebug] Failed to register server config (continuing).", t);
        }
    }
}
