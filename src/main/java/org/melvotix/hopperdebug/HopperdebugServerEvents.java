/*
 * On each player login, sends that player the current cached enabled flag through
 * HopperdebugNetwork; the instanceof check skips events whose entity is not a ServerPlayer.
 */
package org.melvotix.hopperdebug;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.melvotix.hopperdebug.network.HopperdebugNetwork;

public final class HopperdebugServerEvents {
    private HopperdebugServerEvents() {}

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            HopperdebugNetwork.sendEnabledStateToPlayer(player, Config.isEnabled());
        }
    }
}
