// Stand-in for Minecraft's ChunkAccess (no registry serves the game).
package net.minecraft.world.level.chunk;

public abstract class ChunkAccess {}
