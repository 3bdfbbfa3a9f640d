package org.melvotix.hopperdebug.client;

/**
 * Client-side runtime toggle state.
 * This is intentionally NOT persisted; it resets on client restart.
 */
public final class HopperdebugClientState {
    private HopperdebugClientState() {}

    public static volatile boolean ENABLED = false;
    public static volatile boolean REQUEST_RERENDER_ALL = false;
    public static volatile boolean DID_RERENDER_ALL = false;
    public static volatile boolean REQUEST_FULL_RESYNC = false;

    /**
     * Does nothing when the state is unchanged, so repeated toggles to the same value queue no
     * rebuild.
     */
    public static void setEnabled(boolean enabled) {
        if (ENABLED == enabled) return;

        ENABLED = enabled;
        // Clears earlier tint requests so that hoppers get requested again under the new state.
        HopperdebugClientEvents.clearRequested();

        // Always force a rebuild so existing hopper chunks recolor immediately.
        REQUEST_RERENDER_ALL = true;
        DID_RERENDER_ALL = false;

        // Enabling should immediately recolor any already-loaded hoppers.
        REQUEST_FULL_RESYNC = enabled;
    }
}
