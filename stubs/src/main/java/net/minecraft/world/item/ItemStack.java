// Stand-in for Minecraft's ItemStack (no registry serves the game): an item and a count.
package net.minecraft.world.item;

import java.util.Map;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private final int count;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || count <= 0;
    }

    public Item getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }

    /** The stack's data components: none in the stand-in world. */
    public Map<String, Object> getComponents() {
        return Map.of();
    }
}
