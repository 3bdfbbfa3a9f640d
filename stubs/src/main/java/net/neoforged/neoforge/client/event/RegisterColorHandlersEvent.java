// Stand-in for NeoForge's RegisterColorHandlersEvent (NeoForge is served by no registry here).
package net.neoforged.neoforge.client.event;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.color.block.BlockColor;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class RegisterColorHandlersEvent extends Event implements IModBusEvent {
    public static class Block extends RegisterColorHandlersEvent {
        private final Map<net.minecraft.world.level.block.Block, BlockColor> colors = new HashMap<>();

        public void register(BlockColor color, net.minecraft.world.level.block.Block... blocks) {
            for (var block : blocks) colors.put(block, color);
        }

        /** The colour registered for a block, or null. */
        public BlockColor getColor(net.minecraft.world.level.block.Block block) {
            return colors.get(block);
        }
    }
}
