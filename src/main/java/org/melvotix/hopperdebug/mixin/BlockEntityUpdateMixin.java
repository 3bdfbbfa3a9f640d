package org.melvotix.hopperdebug.mixin;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.melvotix.hopperdebug.Config;
import org.melvotix.hopperdebug.Hopperdebug;
import org.melvotix.hopperdebug.HopperdebugKeys;

/**
 * Ensures hopper block entities synchronize their persistent data to clients.
 *
 * <p>The hopper tint data is stored in the block entity's persistent NBT. Minecraft does not
 * automatically send that data to clients unless you provide an update packet and update tag.
 *
 * <p><b>Design intent:</b> Safety-first, best-effort instrumentation that must never break
 * vanilla behavior.
 *
 */
@Mixin(BlockEntity.class)
public abstract class BlockEntityUpdateMixin {

    /**
     * Static, so it is shared by every block entity: the debug line is written once per run, and
     * compareAndSet lets only one caller win even under concurrent calls.
     */
    private static final AtomicBoolean LOGGED_FORCED_PACKET_ONCE = new AtomicBoolean(false);

    /**
     * Forces hopper block entities to use the update packet path.
     *
     * <p>Vanilla {@link BlockEntity#getUpdatePacket()} returns null unless the block entity type opts in.
     * We want the client to receive our persistent-data tint fields whenever the hopper state changes.
     *
     * <p>This is intentionally scoped to {@link HopperBlockEntity} only.
     */
    @Inject(method = "getUpdatePacket", at = @At("HEAD"), cancellable = true)
    private void hopperdebug$getUpdatePacket(CallbackInfoReturnable<ClientboundBlockEntityDataPacket> cir) {
        // If anything throws before setReturnValue, the vanilla result stands and the packet is
        // not forced.
        try {
            if (!Config.isEnabled()) return;

            BlockEntity self = (BlockEntity) (Object) this;
            if (self instanceof HopperBlockEntity) {
                // Setting a return value at HEAD cancels the vanilla body, so this packet replaces
                // the vanilla null.
                cir.setReturnValue(ClientboundBlockEntityDataPacket.create(self));
                if (LOGGED_FORCED_PACKET_ONCE.compareAndSet(false, true)) {
                    Hopperdebug.LOGGER.debug("[HopperDebug] Forcing BlockEntity update packets for HopperBlockEntity instances (required for tint data sync).");
                }
            }
        } catch (Throwable t) {
            Hopperdebug.LOGGER.error("[HopperDebug] BlockEntity getUpdatePacket mixin failed (continuing)", t);
        }
    }

    /**
     * Ensure the update tag always includes the hopper tint fields.
     *
     * <p>Used for initial chunk load and cases where the client joins mid-progress.
     */
    @Inject(method = "getUpdateTag", at = @At("RETURN"), cancellable = true)
    private void hopperdebug$getUpdateTag(
            HolderLookup.Provider registries,
            CallbackInfoReturnable<CompoundTag> cir
    ) {
        try {
            if (!Config.isEnabled()) return;

            BlockEntity self = (BlockEntity) (Object) this;
            if (!(self instanceof HopperBlockEntity)) return;

            CompoundTag tag = cir.getReturnValue();
            // A null vanilla tag is replaced so that the two fields are always present on the
            // client.
            if (tag == null) tag = new CompoundTag();

            CompoundTag pd = self.getPersistentData();
            int occ = pd.contains(HopperdebugKeys.KEY_OCCUPIED) ? pd.getInt(HopperdebugKeys.KEY_OCCUPIED) : 0;
            // A missing or non-positive size falls back to 5. Occupancy is then clamped to the
            // corrected size: occ 7 with size 5 becomes 5, and occ -2 becomes 0.
            int size = pd.contains(HopperdebugKeys.KEY_SIZE) ? pd.getInt(HopperdebugKeys.KEY_SIZE) : 5;
            if (size <= 0) size = 5;
            if (occ < 0) occ = 0;
            if (occ > size) occ = size;

            tag.putInt(HopperdebugKeys.KEY_OCCUPIED, occ);
            tag.putInt(HopperdebugKeys.KEY_SIZE, size);

            // Needed even when the tag was not null, because a null tag was swapped for a new
            // object that only reaches the caller this way.
            cir.setReturnValue(tag);
        } catch (Throwable t) {
            Hopperdebug.LOGGER.error("[HopperDebug] BlockEntity getUpdateTag mixin failed (continuing)", t);
        }
    }
}
