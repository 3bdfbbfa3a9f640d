// Stand-in for Minecraft's HolderLookup (no registry serves the game): the registries handed to
// block entity save and load, which the stand-in world never reads.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {}
}
