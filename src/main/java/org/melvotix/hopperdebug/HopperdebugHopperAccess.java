/*
 * Declares a single method taking a caller label and returning nothing.
 */
package org.melvotix.hopperdebug;

public interface HopperdebugHopperAccess {
    void hopperdebug$scanAndHandleInventoryChanges(String caller);
}
