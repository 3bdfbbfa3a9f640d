// Stand-in for Minecraft's RandomSource (no registry serves the game): handed to model quads,
// which the stand-in models never draw on.
package net.minecraft.util;

public interface RandomSource {
    static RandomSource create() {
        return new RandomSource() {};
    }
}
