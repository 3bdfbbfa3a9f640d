// Stand-in for Minecraft's ClientChunkCache (no registry serves the game): chunks kept, as in the
// game, in the private storage's array, indexed by chunk position within the view range.
package net.minecraft.client.multiplayer;

import java.util.concurrent.atomic.AtomicReferenceArray;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;

public class ClientChunkCache extends ChunkSource {
    private static final int VIEW_RANGE = 16;

    private final ClientLevel level;
    private final Storage storage = new Storage();

    public ClientChunkCache(ClientLevel level) {
        this.level = level;
    }

    @Override
    public LevelChunk getChunk(int x, int z, boolean load) {
        int index = Math.floorMod(x, VIEW_RANGE) + Math.floorMod(z, VIEW_RANGE) * VIEW_RANGE;
        LevelChunk chunk = storage.chunks.get(index);
        ChunkPos pos = new ChunkPos(x, z);
        if (chunk != null && chunk.getPos().equals(pos)) return chunk;
        if (!load) return null;
        chunk = new LevelChunk(level, pos);
        storage.chunks.set(index, chunk);
        return chunk;
    }

    private static final class Storage {
        private final AtomicReferenceArray<LevelChunk> chunks = new AtomicReferenceArray<>(VIEW_RANGE * VIEW_RANGE);
    }
}
