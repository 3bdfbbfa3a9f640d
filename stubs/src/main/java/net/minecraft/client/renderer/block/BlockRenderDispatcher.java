// Stand-in for Minecraft's BlockRenderDispatcher (no registry serves the game): instead of drawing,
// records each block with where the pose put it, its render type and the shader colour's alpha.
package net.minecraft.client.renderer.block;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.data.ModelData;

public class BlockRenderDispatcher {
    public record Drawn(BlockState state, Vec3 offset, RenderType renderType, float alpha) {}

    public final List<Drawn> drawn = new ArrayList<>();

    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource bufferSource,
                                  int packedLight, int packedOverlay, ModelData modelData, RenderType renderType) {
        drawn.add(new Drawn(state, poseStack.translation(), renderType, RenderSystem.getShaderColor()[3]));
    }
}
