// Stand-in for Minecraft's BlockEntityType (no registry serves the game).
package net.minecraft.world.level.block.entity;

public class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<HopperBlockEntity> HOPPER = new BlockEntityType<>();
}
