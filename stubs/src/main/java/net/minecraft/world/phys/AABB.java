// Stand-in for Minecraft's AABB (no registry serves the game): a block's box, which the stand-in
// frustum never culls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class AABB {
    public AABB(BlockPos pos) {}
}
