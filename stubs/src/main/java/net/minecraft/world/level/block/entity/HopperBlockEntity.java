// Stand-in for Minecraft's HopperBlockEntity (no registry serves the game): five slots, saved and
// loaded under "Items". The mod's mixins weave into the methods declared here.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class HopperBlockEntity extends RandomizableContainerBlockEntity {
    private final ItemStack[] items = new ItemStack[5];

    public HopperBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.HOPPER, pos, state);
        Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override
    public int getContainerSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        // No loot table is unpacked first, as Minecraft's container does.
        return items[slot];
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
        setChanged();
    }

    /** The game moves items to and from neighbouring containers here; the stand-in world has none. */
    public static void pushItemsTick(Level level, BlockPos pos, BlockState state, HopperBlockEntity blockEntity) {}

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        CompoundTag saved = tag.getCompound("Items");
        for (int i = 0; i < items.length; i++) {
            CompoundTag slot = saved.getCompound(String.valueOf(i));
            items[i] = slot.contains("id")
                    ? new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(slot.getString("id"))), slot.getInt("count"))
                    : ItemStack.EMPTY;
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Slots go in a compound keyed by index, as {0={id=..., count=3}}; Minecraft writes a list
        // whose entries carry a Slot byte.
        CompoundTag saved = new CompoundTag();
        for (int i = 0; i < items.length; i++) {
            if (items[i].isEmpty()) continue;
            CompoundTag slot = new CompoundTag();
            slot.putString("id", BuiltInRegistries.ITEM.getKey(items[i].getItem()).toString());
            slot.putInt("count", items[i].getCount());
            saved.put(String.valueOf(i), slot);
        }
        tag.put("Items", saved);
    }
}
