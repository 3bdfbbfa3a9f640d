/*
 * Keeps the server-wide enabled flag as a NeoForge config value with a volatile cache that
 * isEnabled reads. setEnabled updates the cache first, writes and saves the config when the spec
 * is loaded, then broadcasts. The reload handler refreshes the cache and broadcasts, while the
 * initial load only refreshes it.
 */
package org.melvotix.hopperdebug;

import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.melvotix.hopperdebug.network.HopperdebugNetwork;

public final class Config {

    private Config() {}

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Enable/disable hopper debug logic.
     * Disabled by default.
     */
    public static final ModConfigSpec.BooleanValue ENABLED = BUILDER
            .comment("Enable HopperDebug logic. Disabled by default.")
            .define("enabled", false);

    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * Stays false until the load event or setEnabled sets it.
     */
    private static volatile boolean cachedEnabled = false;

    public static boolean isEnabled() {
        return cachedEnabled;
    }

    public static void setEnabled(boolean enabled) {
        // The cache is written before persisting, so isEnabled returns the new value even when the
        // config is not loaded yet.
        cachedEnabled = enabled;

        // Persist if possible; fail-safe (do not throw if config isn't ready)
        if (SPEC.isLoaded()) {
            ENABLED.set(enabled);
            SPEC.save();
        } else {
            Hopperdebug.LOGGER.warn("[HopperDebug] Config not loaded yet; enable state cached only.");
        }

        // Broadcast the new state to connected players
        hopperdebug$broadcastEnabled();
    }

    // -------------------- Mod Bus Hooks --------------------

    /**
     * Config load/reload handlers.
     * Registered on the mod event bus in Hopperdebug.
     */
    public static void onConfigLoading(ModConfigEvent.Loading event) {
        if (event.getConfig().getSpec() != Config.SPEC) return;
        cachedEnabled = Config.ENABLED.get();
        Hopperdebug.LOGGER.info("[HopperDebug] Config loaded: enabled={}", cachedEnabled);
    }

    public static void onConfigReloading(ModConfigEvent.Reloading event) {
        if (event.getConfig().getSpec() != Config.SPEC) return;
        cachedEnabled = Config.ENABLED.get();
        Hopperdebug.LOGGER.info("[HopperDebug] Config reloaded: enabled={}", cachedEnabled);
        hopperdebug$broadcastEnabled();
    }

    /**
     * Any throwable from getting the server or sending is logged and swallowed, so setEnabled and
     * the reload handler still finish.
     */
    private static void hopperdebug$broadcastEnabled() {
        try {
            HopperdebugNetwork.broadcastEnabledState(ServerLifecycleHooks.getCurrentServer(), cachedEnabled);
        } catch (Throwable t) {
            Hopperdebug.LOGGER.error("[HopperDebug] Failed broadcasting enabled state (continuing)", t);
        }
    }

}
