/*
 * Tracks the client's hopper positions and acts on the request flags in HopperdebugClientState.
 * Chunk load events, and a full resync that reads the client chunk cache by reflection, add each
 * loaded hopper's position to a shared concurrent set and ask HopperdebugClientEvents for a tint.
 * Chunk unloads remove positions, and every entry point first calls hopperdebug$trackLevel so the
 * set only ever holds positions of the current level. Each client tick turns pending flags into a
 * chunk rerender and a resync. Each frame, tracked hoppers whose persistent data reports a
 * positive occupied count are redrawn as a translucent, depth-ignoring overlay.
 */
package org.melvotix.hopperdebug.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReferenceArray;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientChunkCache;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.event.level.ChunkEvent;

import org.melvotix.hopperdebug.ClientConfig;
import org.melvotix.hopperdebug.Hopperdebug;
import org.melvotix.hopperdebug.HopperdebugKeys;

@EventBusSubscriber(
        modid = Hopperdebug.MODID,
        bus = EventBusSubscriber.Bus.GAME,
        value = Dist.CLIENT
)
public final class HopperdebugClientGameEvents {

    private HopperdebugClientGameEvents() {}
    /**
     * Set the first time the reflective chunk scan fails, so later failures stay silent.
     */
    private static final AtomicBoolean LOGGED_CHUNK_SCAN_FAILURE = new AtomicBoolean(false);
    /**
     * Backed by a ConcurrentHashMap, so the render loop can iterate it while chunk events add and
     * remove entries without a ConcurrentModificationException.
     */
    private static final Set<BlockPos> hopperdebug$tracked = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * The level that the tracked set belongs to; compared by identity in hopperdebug$trackLevel.
     */
    private static volatile Level       hopperdebug$trackedLevel = null;

    // Alpha value for the through-walls overlay quads.
    private static final float OVERLAY_ALPHA = 0.45f;

    // Overlay render type: translucent shader and transparency so the alpha value applies,
    // and no depth test so the quad can be seen through walls.
    private static final RenderType HOPPERDEBUG_OVERLAY = RenderType.create(
            "hopperdebug_overlay",
            DefaultVertexFormat.BLOCK,
            VertexFormat.Mode.QUADS,
            1536,
            true,
            true,
            RenderType.CompositeState.builder()
                    .setShaderState(RenderStateShard.RENDERTYPE_TRANSLUCENT_SHADER)
                    .setTextureState(RenderStateShard.BLOCK_SHEET_MIPPED)
                    .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                    .setCullState(RenderStateShard.NO_CULL)
                    .setLightmapState(RenderStateShard.LIGHTMAP)
                    .setOverlayState(RenderStateShard.OVERLAY)
                    .setDepthTestState(RenderStateShard.NO_DEPTH_TEST)
                    .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                    .createCompositeState(false)
    );

    /**
     * Runs after every client tick: first the rerender request, then the resync request, each in
     * its own guard so a failure in one does not skip the other.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.level == null || mc.levelRenderer == null) return;

        try {
            // Auto-rerender whenever user changes colors live
            if (ClientConfig.consumeColorChanged()) {
                // Clearing DID_RERENDER_ALL re-arms the rerender even if one already ran.
                HopperdebugClientState.REQUEST_RERENDER_ALL = true;
                HopperdebugClientState.DID_RERENDER_ALL = false;
            }

            // Nothing pending: skip the rerender, but not the resync below
            if (HopperdebugClientState.REQUEST_RERENDER_ALL && !HopperdebugClientState.DID_RERENDER_ALL) {
                // Force all chunks to rebuild so quad recolor applies to existing hopper chunks
                Hopperdebug.LOGGER.debug("[HopperDebug] Forcing client chunk rerender (levelRenderer.allChanged) so existing hopper chunks rebuild with tinted quads.");
                // Rebuilds every chunk render section, so hoppers in already-built chunks are
                // redrawn with the current colors rather than waiting for a natural rebuild.
                mc.levelRenderer.allChanged();
                HopperdebugClientState.DID_RERENDER_ALL = true;
                HopperdebugClientState.REQUEST_RERENDER_ALL = false;
            }
        } catch (Throwable t) {
            Hopperdebug.LOGGER.error("[HopperDebug] Failed forcing chunk rerender; hopper tint may only apply after chunks naturally rebuild.", t);
            // Drop this rerender request instead of retrying every tick.
            HopperdebugClientState.DID_RERENDER_ALL = true;
            HopperdebugClientState.REQUEST_RERENDER_ALL = false;
        }

        // Full resync of loaded hoppers when requested
        if (HopperdebugClientState.REQUEST_FULL_RESYNC) {
            try {
                // A resync asked for while the mod is disabled is simply dropped, because the
                // finally block clears the flag either way.
                if (mc.level != null && HopperdebugClientState.ENABLED) {
                    hopperdebug$requestAllLoadedHoppers(mc.level);
                }
            } finally {
                HopperdebugClientState.REQUEST_FULL_RESYNC = false;
            }
        }
    }

    @SubscribeEvent
    public static void onClientChunkLoad(ChunkEvent.Load event) {
        // Chunk events fire for server levels too; only the client level is handled here.
        if (!(event.getLevel() instanceof Level lvl) || !lvl.isClientSide()) return;

        try {
            // Called before adding, so positions land in a set already cleared for this level.
            hopperdebug$trackLevel(lvl);

            // Only a full LevelChunk carries a block entity map; other chunk types are ignored
            // after the level check.
            if (!(event.getChunk() instanceof LevelChunk lc)) return;

            for (var be : lc.getBlockEntities().values()) {
                if (be instanceof HopperBlockEntity) {
                    // Stored as an immutable copy because a set key must never change after
                    // insertion.
                    hopperdebug$tracked.add(be.getBlockPos().immutable());
                    HopperdebugClientEvents.requestTintOnce(lvl, be.getBlockPos());
                }
            }
        } catch (Throwable t) {
            Hopperdebug.LOGGER.error("[HopperDebug] [client] Failed processing chunk load for hopper tint requests", t);
        }
    }

    @SubscribeEvent
    public static void onClientChunkUnload(ChunkEvent.Unload event) {
        if (!(event.getLevel() instanceof Level lvl) || !lvl.isClientSide()) return;

        try {
            hopperdebug$trackLevel(lvl);

            if (event.getChunk() instanceof LevelChunk lc) {
                for (BlockEntity be : lc.getBlockEntities().values()) {
                    if (be instanceof HopperBlockEntity) {
                        // BlockPos equality is by coordinates, so this matches the immutable copy
                        // that was added.
                        hopperdebug$tracked.remove(be.getBlockPos());
                    }
                }
            }
        } catch (Throwable t) {
            Hopperdebug.LOGGER.error("[HopperDebug] [client] Failed processing chunk unload for hopper tracking", t);
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires once per stage each frame; drawing only at AFTER_PARTICLES keeps the
        // overlay to a single pass.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        if (!HopperdebugClientState.ENABLED || !ClientConfig.isOverlayEnabled()) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.level == null) return;

        ClientLevel level = mc.level;
        hopperdebug$trackLevel(level);
        // With nothing tracked, the render state changes below are skipped entirely.
        if (hopperdebug$tracked.isEmpty()) return;

        try {
            BlockRenderDispatcher dispatcher = mc.getBlockRenderer();
            MultiBufferSource.BufferSource buffer = mc.renderBuffers().bufferSource();

            double camX = event.getCamera().getPosition().x();
            double camY = event.getCamera().getPosition().y();
            double camZ = event.getCamera().getPosition().z();

            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
            // The shader color multiplies every vertex color, so the alpha of 0.45 makes the
            // overlay partly transparent.
            RenderSystem.setShaderColor(1f, 1f, 1f, OVERLAY_ALPHA);

            for (BlockPos pos : hopperdebug$tracked) {
                // Each block is tested as a unit cube; with no frustum supplied, every tracked
                // hopper is drawn.
                if (event.getFrustum() != null && !event.getFrustum().isVisible(new AABB(pos))) {
                    continue;
                }

                BlockEntity be = level.getBlockEntity(pos);
                // The position may now hold another block; it is skipped but stays tracked until
                // its chunk unloads.
                if (!(be instanceof HopperBlockEntity)) continue;

                CompoundTag pd = be.getPersistentData();
                // Both keys must be present; the size value is not read here.
                if (!pd.contains(HopperdebugKeys.KEY_OCCUPIED) || !pd.contains(HopperdebugKeys.KEY_SIZE)) continue;

                int occupied = pd.getInt(HopperdebugKeys.KEY_OCCUPIED);
                if (occupied <= 0) continue;

                BlockState state = level.getBlockState(pos);

                event.getPoseStack().pushPose();
                // Moves to the block's offset from the camera; a hopper at (10, 64, -5) seen from
                // (8.5, 65.0, -3.2) is drawn at (1.5, -1.0, -1.8).
                event.getPoseStack().translate(pos.getX() - camX, pos.getY() - camY, pos.getZ() - camZ);
                // FULL_BRIGHT lighting keeps the overlay visible in unlit places, and the custom
                // render type routes the quads into the no-depth-test buffer.
                dispatcher.renderSingleBlock(
                        state,
                        event.getPoseStack(),
                        buffer,
                        LightTexture.FULL_BRIGHT,
                        OverlayTexture.NO_OVERLAY,
                        ModelData.EMPTY,
                        HOPPERDEBUG_OVERLAY
                );
                event.getPoseStack().popPose();
            }

            // Flushes the batch while depth testing is still off; buffered quads left unflushed
            // would be drawn later under the restored state.
            buffer.endBatch(HOPPERDEBUG_OVERLAY);
        } catch (Throwable t) {
            Hopperdebug.LOGGER.error("[HopperDebug] [client] Through-walls overlay render failed (continuing)", t);
        } finally {
            // Runs even after a failure, restoring the shader color, depth writes and depth test
            // so the rest of the frame renders normally.
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
        }
    }

    /**
     * Walks every chunk the client cache holds, tracks each hopper and requests its tint, then
     * logs how many were found.
     */
    private static void hopperdebug$requestAllLoadedHoppers(Level level) {
        if (!(level instanceof ClientLevel clientLevel)) return;

        try {
            hopperdebug$trackLevel(clientLevel);
            var cache = clientLevel.getChunkSource();

            // Reads private fields by their declared names, "storage" and then "chunks"; if either
            // name is missing at runtime, the exception lands in the catch and chunk-load requests
            // remain the only source.
            var storageField = ClientChunkCache.class.getDeclaredField("storage");
            storageField.setAccessible(true);
            Object storage = storageField.get(cache);
            if (storage == null) return;

            var chunksField = storage.getClass().getDeclaredField("chunks");
            chunksField.setAccessible(true);

            @SuppressWarnings("unchecked")
            AtomicReferenceArray<LevelChunk> chunks = (AtomicReferenceArray<LevelChunk>) chunksField.get(storage);

            int requested = 0;
            // The array has a slot for each chunk position in view range; empty slots are null and
            // skipped.
            for (int i = 0; i < chunks.length(); i++) {
                LevelChunk chunk = chunks.get(i);
                if (chunk == null) continue;

                for (var be : chunk.getBlockEntities().values()) {
                    if (be instanceof HopperBlockEntity) {
                        hopperdebug$tracked.add(be.getBlockPos().immutable());
                        HopperdebugClientEvents.requestTintOnce(clientLevel, be.getBlockPos());
                        requested++;
                    }
                }
            }
            Hopperdebug.LOGGER.debug("[HopperDebug] [client] Full resync requested {} loaded hopper(s).", requested);
        } catch (Throwable t) {
            // Only log once. This path is best effort.
            if (LOGGED_CHUNK_SCAN_FAILURE.compareAndSet(false, true)) {
                Hopperdebug.LOGGER.error("[HopperDebug] [client] Failed scanning loaded chunks for hoppers; relying on chunk-load requests only.", t);
            }
        }
    }

    private static void hopperdebug$trackLevel(Level level) {
        // A different Level instance clears the set, so positions from the previous level are
        // never looked up or drawn in the new one.
        if (level != hopperdebug$trackedLevel) {
            hopperdebug$trackedLevel = level;
            hopperdebug$tracked.clear();
        }
    }
}
