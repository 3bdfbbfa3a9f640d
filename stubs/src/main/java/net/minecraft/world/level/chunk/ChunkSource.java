// Stand-in for Minecraft's ChunkSource (no registry serves the game).
package net.minecraft.world.level.chunk;

public abstract class ChunkSource {
    public abstract LevelChunk getChunk(int x, int z, boolean load);
}
