// Stand-in for Minecraft's ServerLevel (no registry serves the game). A block update prints what
// the game would send to the players tracking the chunk.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    /**
     * The game's sendBlockUpdated hands the position to the chunk cache's blockChanged so that
     * tracking players get the change. This stub never calls blockChanged and only prints the
     * update, with the block entity's update tag when its packet is not null.
     */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        BlockEntity be = getBlockEntity(pos);
        ClientboundBlockEntityDataPacket packet = be == null ? null : be.getUpdatePacket();
        System.out.println("[game] block update at " + pos.toShortString() + (packet == null ? "" : " with " + packet.getTag()));
    }
}
