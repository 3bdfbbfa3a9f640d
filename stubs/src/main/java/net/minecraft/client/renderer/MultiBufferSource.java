// Stand-in for Minecraft's MultiBufferSource (no registry serves the game): the stand-in renderer
// records what it draws, so a batch has nothing left to flush.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    class BufferSource implements MultiBufferSource {
        public void endBatch(RenderType renderType) {}
    }
}
