package org.melvotix.hopperdebug.client;

import net.neoforged.bus.api.IEventBus;

import org.melvotix.hopperdebug.Hopperdebug;

/**
 * Registers nothing itself. Client events come from the annotated subscriber class.
 */
public final class HopperdebugClient {
    private HopperdebugClient() {}

    /**
     * DEPRECATED WIRING ENTRYPOINT.
     * <p>
     * Client-only event wiring is driven by {@code @EventBusSubscriber}
     * classes such as {@link org.melvotix.hopperdebug.client.HopperdebugClientEvents}.
     * <p>
     * This method only logs a warning.
     */
    public static void init(IEventBus modEventBus) {
        // The given bus is ignored; calling this only logs.
        Hopperdebug.LOGGER.warn("[HopperDebug] HopperdebugClient.init was called, but this path is deprecated. Client events are registered via HopperdebugClientEvents.");
    }
}
