// Stand-in for Minecraft's LevelAccessor (no registry serves the game).
package net.minecraft.world.level;

public interface LevelAccessor extends BlockAndTintGetter {}
