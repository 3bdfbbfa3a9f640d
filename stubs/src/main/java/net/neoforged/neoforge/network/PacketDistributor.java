// Stand-in for NeoForge's PacketDistributor (NeoForge is served by no registry here). The client
// and server share this JVM, like single-player: a payload is encoded with its codec when sent,
// and decoded and handled when the host's game tick delivers it.
package net.neoforged.neoforge.network;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class PacketDistributor {
    private static final Queue<Runnable> QUEUE = new ConcurrentLinkedQueue<>();

    private PacketDistributor() {}

    /** From the client, whose player is the one connected to the running server. */
    public static void sendToServer(CustomPacketPayload payload) {
        send(payload, ServerLifecycleHooks.getCurrentServer().getPlayers().get(0), true);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        send(payload, player, false);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload) {
        ServerLifecycleHooks.getCurrentServer().getPlayers().forEach(p -> sendToPlayer(p, payload));
    }

    /** Every player in the level tracks all of its chunks in the stand-in world. */
    public static void sendToPlayersTrackingChunk(ServerLevel level, ChunkPos chunk, CustomPacketPayload payload) {
        level.getServer().getPlayers().stream().filter(p -> p.level() == level).forEach(p -> sendToPlayer(p, payload));
    }

    @SuppressWarnings("unchecked")
    private static <T> void send(CustomPacketPayload payload, ServerPlayer player, boolean toServer) {
        var registration = (PayloadRegistrar.Registration<T>) PayloadRegistrar.REGISTERED.get(payload.type().id());
        FriendlyByteBuf buf = new FriendlyByteBuf();
        registration.codec().encode(buf, (T) payload);
        QUEUE.add(() -> {
            T received = registration.codec().decode(buf);
            System.out.println("[net] " + (toServer ? "to server: " : "to client: ") + received);
            registration.handler().handle(received, new Context(player, toServer));
        });
    }

    /** The host: hands each queued payload, and any sent while handling, to its handler. */
    public static void deliverQueued() {
        for (Runnable delivery; (delivery = QUEUE.poll()) != null; ) delivery.run();
    }

    /** The host: a client that leaves drops what is still on its way. */
    public static void dropQueued() {
        QUEUE.clear();
    }

    private record Context(ServerPlayer player, boolean onServer) implements IPayloadContext {
        public void reply(CustomPacketPayload payload) {
            if (onServer) sendToPlayer(player, payload);
            else sendToServer(payload);
        }
    }
}
