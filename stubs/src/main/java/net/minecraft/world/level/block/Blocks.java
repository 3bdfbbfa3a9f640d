// Stand-in for Minecraft's Blocks (no registry serves the game).
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;

public final class Blocks {
    public static final Block AIR = new Block(ResourceLocation.withDefaultNamespace("air"));
    public static final Block HOPPER = new Block(ResourceLocation.withDefaultNamespace("hopper"));

    private Blocks() {}
}
