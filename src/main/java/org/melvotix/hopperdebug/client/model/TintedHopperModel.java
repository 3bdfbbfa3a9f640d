/*
 * Wraps a baked block model and hands out recolorable copies of its quads. Both getQuads overloads
 * fetch the wrapped model's quads, copy each with tint index 0 so the registered block color
 * applies, and return the copies. The first call of either overload logs a single debug line with
 * the quad counts.
 */
package org.melvotix.hopperdebug.client.model;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.BakedModelWrapper;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.melvotix.hopperdebug.Hopperdebug;

public class TintedHopperModel extends BakedModelWrapper<BakedModel> {

    /**
     * Shared by both overloads, so only the first call of either one logs.
     */
    private static final AtomicBoolean LOGGED_ONCE = new AtomicBoolean(false);

    public TintedHopperModel(BakedModel original) {
        super(original);
    }

    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource rand) {
        List<BakedQuad> base = originalModel.getQuads(state, side, rand);
        List<BakedQuad> out  = retint(base);

        if (LOGGED_ONCE.compareAndSet(false, true)) {
            Hopperdebug.LOGGER.debug("[HopperDebug] TintedHopperModel active (3-arg getQuads). base={} out={}",
                    base.size(), out.size());
        }
        return out;
    }

    @Override
    public List<BakedQuad> getQuads(BlockState state,
                                    Direction side,
                                    RandomSource rand,
                                    ModelData extraData,
                                    RenderType renderType) {
        List<BakedQuad> base = originalModel.getQuads(state, side, rand, extraData, renderType);
        List<BakedQuad> out  = retint(base);

        if (LOGGED_ONCE.compareAndSet(false, true)) {
            Hopperdebug.LOGGER.debug("[HopperDebug] TintedHopperModel active (5-arg getQuads). base={} out={}",
                    base.size(), out.size());
        }
        return out;
    }

    /**
     * Clones each vertex array so the wrapped model's quads are left untouched; a new list is
     * built on every call, and an empty input gives an empty list.
     */
    private static List<BakedQuad> retint(List<BakedQuad> quads) {
        // Copy each quad with tint index 0 so the registered block color applies to it.
        return quads.stream()
                .map(q -> new BakedQuad(
                        q.getVertices().clone(),
                        0, // tint index
                        q.getDirection(),
                        q.getSprite(),
                        q.isShade()
                ))
                .collect(Collectors.toList());
    }
}
