// Stand-in for Minecraft's BlockState (no registry serves the game): a block's one state.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public record BlockState(Block getBlock) {
    @Override
    public String toString() {
        return getBlock.toString();
    }
}
