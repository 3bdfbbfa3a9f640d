// Stand-in for Minecraft's RandomizableContainerBlockEntity (no registry serves the game).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * No loot table or seed is kept, unlike Minecraft's class.
 */
public abstract class RandomizableContainerBlockEntity extends BlockEntity {
    protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public abstract int getContainerSize();

    public abstract ItemStack getItem(int slot);

    public abstract void setItem(int slot, ItemStack stack);
}
