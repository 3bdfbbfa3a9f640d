// Stand-in for NeoForge's NeoForge class (NeoForge is served by no registry here). The game bus is
// made anew by the host for each game it starts.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    public static IEventBus EVENT_BUS = BusBuilder.builder().build();

    private NeoForge() {}
}
