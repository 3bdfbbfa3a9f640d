/*
 * Registers three payloads under version "1" and provides static send helpers for each direction.
 * The enabled flag goes from the server to all players or to one, and the client copies it into
 * the client state. For hopper values, a client sends a position. The server rescans that hopper
 * and replies to that client alone with the occupied and size counts from its persistent data; it
 * can also push the same counts to every player tracking the hopper's chunk. The client stores the
 * counts under the same keys and re-renders the block, so those keys are the state both sides
 * share.
 */
package org.melvotix.hopperdebug.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.melvotix.hopperdebug.Config;
import org.melvotix.hopperdebug.Hopperdebug;
import org.melvotix.hopperdebug.HopperdebugHopperAccess;
import org.melvotix.hopperdebug.HopperdebugKeys;
import org.melvotix.hopperdebug.client.HopperdebugClientState;

/**
 * Payloads between server and client: the enabled state (server to client), a hopper tint request
 * (client to server) and a hopper's tint values (server to client). Handlers run on the game thread.
 */
@EventBusSubscriber(modid = Hopperdebug.MODID, bus = EventBusSubscriber.Bus.MOD)
public final class HopperdebugNetwork {
    private HopperdebugNetwork() {}

    record EnabledState(boolean enabled) implements CustomPacketPayload {
        /**
         * The id sits under the mod's namespace and must be the same on both sides so the payload
         * reaches its handler.
         */
        static final Type<EnabledState> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(Hopperdebug.MODID, "enabled_state"));
        static final StreamCodec<FriendlyByteBuf, EnabledState> CODEC = StreamCodec.of(
                (buf, p) -> buf.writeBoolean(p.enabled()),
                buf -> new EnabledState(buf.readBoolean()));

        @Override
        public Type<EnabledState> type() {
            return TYPE;
        }
    }

    record TintRequest(BlockPos pos) implements CustomPacketPayload {
        static final Type<TintRequest> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(Hopperdebug.MODID, "tint_request"));
        static final StreamCodec<FriendlyByteBuf, TintRequest> CODEC = StreamCodec.of(
                (buf, p) -> buf.writeBlockPos(p.pos()),
                buf -> new TintRequest(buf.readBlockPos()));

        @Override
        public Type<TintRequest> type() {
            return TYPE;
        }
    }

    record HopperTint(BlockPos pos, int occupied, int size) implements CustomPacketPayload {
        static final Type<HopperTint> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(Hopperdebug.MODID, "hopper_tint"));
        /**
         * The codec writes the position, then occupied, then size as plain ints, and reads them
         * back in that order; neither the codec nor the handlers check the range of the counts.
         */
        static final StreamCodec<FriendlyByteBuf, HopperTint> CODEC = StreamCodec.of(
                (buf, p) -> buf.writeBlockPos(p.pos()).writeInt(p.occupied()).writeInt(p.size()),
                buf -> new HopperTint(buf.readBlockPos(), buf.readInt(), buf.readInt()));

        @Override
        public Type<HopperTint> type() {
            return TYPE;
        }
    }

    @SubscribeEvent
    public static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // Both sides must register with the same version string for these payloads to be accepted.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(EnabledState.TYPE, EnabledState.CODEC,
                (payload, context) -> HopperdebugClientState.setEnabled(payload.enabled()));
        registrar.playToServer(TintRequest.TYPE, TintRequest.CODEC, HopperdebugNetwork::handleTintRequest);
        registrar.playToClient(HopperTint.TYPE, HopperTint.CODEC, HopperdebugNetwork::handleHopperTint);
    }

    /** Sends nothing without a server, as when the config loads before one runs. */
    public static void broadcastEnabledState(MinecraftServer server, boolean enabled) {
        if (server == null) return;
        PacketDistributor.sendToAllPlayers(new EnabledState(enabled));
    }

    public static void sendEnabledStateToPlayer(ServerPlayer player, boolean enabled) {
        PacketDistributor.sendToPlayer(player, new EnabledState(enabled));
    }

    public static void requestHopperTintFromServer(BlockPos pos) {
        PacketDistributor.sendToServer(new TintRequest(pos));
    }

    public static void sendHopperTintToTracking(ServerLevel level, BlockPos pos, int occupied, int size) {
        // ChunkPos shifts the block coordinates right by four, so a hopper at 40, 64, 0 lies in
        // chunk 2, 0, and only players with that chunk loaded receive it.
        PacketDistributor.sendToPlayersTrackingChunk(level, new ChunkPos(pos), new HopperTint(pos, occupied, size));
    }

    /** Rescans the hopper so its values are current, then answers the sender with them. */
    private static void handleTintRequest(TintRequest request, IPayloadContext context) {
        // While disabled, the request gets no reply at all.
        if (!Config.isEnabled()) return;
        // The lookup uses the sender's own level; if no hopper block entity is at the position,
        // nothing is sent.
        if (!(context.player().level().getBlockEntity(request.pos()) instanceof HopperBlockEntity hopper)) return;

        ((HopperdebugHopperAccess) hopper).hopperdebug$scanAndHandleInventoryChanges("tintRequest");
        CompoundTag pd = hopper.getPersistentData();
        // getInt gives 0 for a missing key, so a hopper that was never scanned answers occupied 0
        // and size 0; the reply goes only to the sender.
        context.reply(new HopperTint(request.pos(), pd.getInt(HopperdebugKeys.KEY_OCCUPIED), pd.getInt(HopperdebugKeys.KEY_SIZE)));
    }

    /** Stores the values where the block colour handler reads them and marks the block for re-render. */
    private static void handleHopperTint(HopperTint tint, IPayloadContext context) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        BlockEntity be = level.getBlockEntity(tint.pos());
        // Values for a position where the client holds no block entity are dropped, not kept for
        // later; any block entity takes them, not only a hopper.
        if (be == null) return;

        CompoundTag pd = be.getPersistentData();
        pd.putInt(HopperdebugKeys.KEY_OCCUPIED, tint.occupied());
        pd.putInt(HopperdebugKeys.KEY_SIZE, tint.size());
        BlockState state = level.getBlockState(tint.pos());
        // Passing the unchanged state as both old and new changes nothing but marks the block for
        // re-render, so the colour handler reads the new values.
        level.sendBlockUpdated(tint.pos(), state, state, 8);
    }
}
