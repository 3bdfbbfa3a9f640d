// Stand-in for Minecraft's Level (no registry serves the game): block entities kept in the chunks
// of its chunk source; blocks without one read as air.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;

public abstract class Level implements LevelAccessor {
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {};

    public final boolean isClientSide;

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public abstract ChunkSource getChunkSource();

    public abstract void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags);

    public HolderLookup.Provider registryAccess() {
        return REGISTRIES;
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        // Reads without loading, so a chunk never written to gives null here, where Minecraft's
        // Level loads the chunk first.
        LevelChunk chunk = getChunkSource().getChunk(pos.getX() >> 4, pos.getZ() >> 4, false);
        return chunk == null ? null : chunk.getBlockEntities().get(pos);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockEntity be = getBlockEntity(pos);
        return be == null ? Blocks.AIR.defaultBlockState() : be.getBlockState();
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        blockEntity.setLevel(this);
        getChunkSource().getChunk(pos.getX() >> 4, pos.getZ() >> 4, true).getBlockEntities().put(pos, blockEntity);
    }
}
