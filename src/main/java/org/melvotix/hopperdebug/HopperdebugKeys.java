/*
 * Names the two persistent-data keys the client tint code reads per hopper.
 */
package org.melvotix.hopperdebug;

public final class HopperdebugKeys {
    private HopperdebugKeys() {}

    public static final String KEY_OCCUPIED = "hopperdebug_occupied";
    public static final String KEY_SIZE     = "hopperdebug_size";
}
