/*
 * Declares a final class that holds no state or behavior.
 */
package org.melvotix.hopperdebug.client.render;

public final class HopperFillRenderer {
    /**
     * Private constructor so no instance can be created.
     */
    private HopperFillRenderer() {}
}
