// Stand-in for NeoForge's IPayloadContext (NeoForge is served by no registry here).
package net.neoforged.neoforge.network.handling;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The player the payload came from (server side) or was sent to (client side). */
    Player player();

    /** Sends a payload back the way this one came. */
    void reply(CustomPacketPayload payload);
}
