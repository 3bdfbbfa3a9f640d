// Stand-in for Minecraft's ServerChunkCache (no registry serves the game): the server level's
// chunks, made when first asked to load.
package net.minecraft.server.level;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache extends ChunkSource {
    private final ServerLevel level;
    private final Map<ChunkPos, LevelChunk> chunks = new LinkedHashMap<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    @Override
    public LevelChunk getChunk(int x, int z, boolean load) {
        ChunkPos pos = new ChunkPos(x, z);
        return load ? chunks.computeIfAbsent(pos, p -> new LevelChunk(level, p)) : chunks.get(pos);
    }

    public Iterable<LevelChunk> chunks() {
        return chunks.values();
    }

    /** The game sends the change to tracking players later; here ServerLevel.sendBlockUpdated does. */
    public void blockChanged(BlockPos pos) {}
}
