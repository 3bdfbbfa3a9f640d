package org.melvotix.hopperdebug.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.melvotix.hopperdebug.Config;
import org.melvotix.hopperdebug.Hopperdebug;
import org.melvotix.hopperdebug.HopperdebugHopperAccess;
import org.melvotix.hopperdebug.HopperdebugKeys;
import org.melvotix.hopperdebug.network.HopperdebugNetwork;

/**
 * Authoritative hopper inventory detection (server-side).
 *
 * <p>This mixin detects slot-level changes by scanning the hopper buffer after item sets
 * and hopper ticks.
 *
 * <p><b>Design intent:</b> Safety-first, best-effort instrumentation that must never break
 * vanilla behavior.
 *
 * <p><b>Threading:</b> Scans run on the server tick.
 *
 */
@Mixin(HopperBlockEntity.class)
public abstract class HopperBlockEntityMixin extends RandomizableContainerBlockEntity implements HopperdebugHopperAccess {

    /** Last observed inventory signature per slot to detect changes. */
    @Unique private int[] hopperdebug$lastSlotSig = null;
    /** Last computed occupancy; -1 means uninitialized. */
    @Unique private int hopperdebug$lastOccupiedSlots = -1;

    /**
     * Protected constructor required to satisfy Mixin typing for subclasses.
     *
     * <p>The JVM never calls this constructor directly.
     */
    protected HopperBlockEntityMixin(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * Hook: {@code HopperBlockEntity#setItem}.
     *
     * <p>Rescans the whole inventory after a slot has been set.
     */
    @Inject(method = "setItem", at = @At("TAIL"))
    private void hopperdebug$onSetItem(int slot, ItemStack stack, CallbackInfo ci) {
        try {
            // The reason string is built on every setItem, even when the scan returns early.
            hopperdebug$scanAndHandleInventoryChanges("setItem(slot=" + slot + ", stack=" + hopperdebug$stackShort(stack) + ")");
        } catch (Throwable t) {
            Hopperdebug.LOGGER.error("[HopperDebug] [server] onSetItem scan failed (continuing)", t);
        }
    }

    /**
     * After-hook: {@code HopperBlockEntity.pushItemsTick}. Optional ({@code require = 0});
     * rescans after each push tick.
     */
    @Inject(method = "pushItemsTick", at = @At("TAIL"), require = 0)
    private static void hopperdebug$afterPushItemsTick(
            Level level,
            BlockPos pos,
            BlockState state,
            HopperBlockEntity hopper,
            CallbackInfo ci
    ) {
        // This static hook may run for client levels, so it stops there before casting the hopper
        // to the access interface.
        if (level == null || level.isClientSide) return;
        try {
            ((HopperdebugHopperAccess) hopper).hopperdebug$scanAndHandleInventoryChanges("pushItemsTick");
        } catch (Throwable t) {
            Hopperdebug.LOGGER.error("[HopperDebug] [server] afterPushItemsTick scan failed (continuing) pos={}", pos, t);
        }
    }

    /**
     * After-hook: {@code HopperBlockEntity.serverTick}. Optional ({@code require = 0});
     * rescans at the end of the tick.
     */
    @Inject(method = "serverTick", at = @At("TAIL"), require = 0)
    private static void hopperdebug$afterServerTick(
            Level level,
            BlockPos pos,
            BlockState state,
            HopperBlockEntity hopper,
            CallbackInfo ci
    ) {
        // Both tick hooks can scan in the same tick. The second scan finds matching signatures and
        // unchanged occupancy, so it sends nothing.
        if (level == null || level.isClientSide) return;
        try {
            ((HopperdebugHopperAccess) hopper).hopperdebug$scanAndHandleInventoryChanges("serverTick");
        } catch (Throwable t) {
            Hopperdebug.LOGGER.error("[HopperDebug] [server] afterServerTick scan failed (continuing) pos={}", pos, t);
        }
    }

    /**
     * Ensure hopper persistent data is populated on chunk load.
     *
     * <p>Without this, a hopper that survives a chunk reload would have null/invalid tint data until
     * its inventory changes.
     */
    @Inject(method = "loadAdditional", at = @At("TAIL"))
    private void hopperdebug$onLoadAdditional(CompoundTag tag, HolderLookup.Provider registries, CallbackInfo ci) {
        try {
            if (!Config.isEnabled()) return;

            int size = this.getContainerSize();
            // With no slots the signatures stay null, so the first scan takes the baseline itself.
            if (size <= 0) return;

            // The baseline and lastOccupiedSlots are seeded from the loaded items. The first scan
            // after loading therefore sees no change and sends no sync; clients get the values
            // through the update tag instead.
            this.hopperdebug$lastSlotSig = new int[size];

            int occupied = 0;
            for (int i = 0; i < size; i++) {
                ItemStack stack = this.getItem(i);
                this.hopperdebug$lastSlotSig[i] = hopperdebug$sig(stack);
                if (!stack.isEmpty()) occupied++;
            }
            this.hopperdebug$lastOccupiedSlots = occupied;

            CompoundTag pd = this.getPersistentData();
            pd.putInt(HopperdebugKeys.KEY_OCCUPIED, occupied);
            pd.putInt(HopperdebugKeys.KEY_SIZE, size);
        } catch (Throwable t) {
            Hopperdebug.LOGGER.error("[HopperDebug] [server] loadAdditional init failed (continuing)", t);
        }
    }

    /**
     * Also write the current tint values into the on-disk tag so reloads behave deterministically.
     */
    @Inject(method = "saveAdditional", at = @At("TAIL"))
    private void hopperdebug$onSaveAdditional(CompoundTag tag, HolderLookup.Provider registries, CallbackInfo ci) {
        try {
            if (!Config.isEnabled()) return;

            int size = this.getContainerSize();
            int occupied = 0;
            // Counted from the items rather than taken from lastOccupiedSlots, so the saved value
            // matches the inventory even if no scan has run.
            for (int i = 0; i < size; i++) if (!this.getItem(i).isEmpty()) occupied++;

            CompoundTag pd = this.getPersistentData();
            pd.putInt(HopperdebugKeys.KEY_OCCUPIED, occupied);
            pd.putInt(HopperdebugKeys.KEY_SIZE, size);

            // Mirror into tag so it exists even if some code snapshots tag only.
            tag.putInt(HopperdebugKeys.KEY_OCCUPIED, occupied);
            tag.putInt(HopperdebugKeys.KEY_SIZE, size);
        } catch (Throwable t) {
            Hopperdebug.LOGGER.error("[HopperDebug] [server] saveAdditional failed to write hopper tint data (continuing)", t);
        }
    }

    /**
     * Shared scan/diff/update logic for hopper buffer changes.
     *
     * <p>This is the core detector invoked from multiple mixin hooks.
     */
    @Override
    public void hopperdebug$scanAndHandleInventoryChanges(String reason) {
        Level level = this.getLevel();
        // Only server levels are handled, which also excludes a null level; the bound variable is
        // needed for the sync below.
        if (!(level instanceof ServerLevel server)) return;
        if (!Config.isEnabled()) return;

        try {
            int size = this.getContainerSize();
            if (size <= 0) return;

            // On a first call or a size change the baseline is rebuilt. Because lastOccupiedSlots
            // starts at -1, the first call always counts as changed and syncs.
            if (this.hopperdebug$lastSlotSig == null || this.hopperdebug$lastSlotSig.length != size) {
                this.hopperdebug$lastSlotSig = new int[size];
                for (int i = 0; i < size; i++) {
                    this.hopperdebug$lastSlotSig[i] = hopperdebug$sig(this.getItem(i));
                }
                // Initialize occupancy
                hopperdebug$updateOccupancyAndSyncIfNeeded(server, "init(" + reason + ")");
                // The per-slot diff is skipped because the baseline was just taken from the
                // current items.
                return;
            }

            boolean anySlotChanged = false;

            for (int i = 0; i < size; i++) {
                ItemStack cur = this.getItem(i);
                int curSig = hopperdebug$sig(cur);
                int prevSig = this.hopperdebug$lastSlotSig[i];
                // A matching signature counts as unchanged. Occupancy is still recounted from the
                // items below, so the tint does not depend on signatures.
                if (curSig == prevSig) continue;

                anySlotChanged = true;
                // Per-slot add/remove logs are moderate volume; keep them at debug level and gated by config.
                Hopperdebug.LOGGER.debug(
                    "[HopperDebug] HOPPER_INV_CHANGE pos={} reason={} slot={} new={} inv={}",
                    this.getBlockPos(),
                    reason,
                    i,
                    hopperdebug$stackLong(cur),
                    hopperdebug$inventoryDump()
                );

                // Only the changed slot's baseline is updated.
                this.hopperdebug$lastSlotSig[i] = curSig;
            }

            // Always recompute occupancy; clients are only synced when it changed.
            hopperdebug$updateOccupancyAndSyncIfNeeded(server, reason + (anySlotChanged ? "|changed" : "|nochange"));
        } catch (Throwable t) {
            Hopperdebug.LOGGER.error("[HopperDebug] [server] scanAndHandleInventoryChanges failed (continuing) pos={}", this.getBlockPos(), t);
        }
    }

    /**
     * Recompute occupied slot count and write the persistent tint fields.
     *
     * <p>When occupancy changes, we call {@code setChanged()}, send a block update and push an
     * explicit tint packet to tracking clients.
     */
    @Unique
    private void hopperdebug$updateOccupancyAndSyncIfNeeded(ServerLevel server, String reason) {
        int size = this.getContainerSize();
        int occupiedSlots = 0;
        for (int i = 0; i < size; i++) if (!this.getItem(i).isEmpty()) occupiedSlots++;

        CompoundTag pd = this.getPersistentData();
        // Written on every call, even without a change, so getUpdateTag always reads the current
        // values.
        pd.putInt(HopperdebugKeys.KEY_OCCUPIED, occupiedSlots);
        pd.putInt(HopperdebugKeys.KEY_SIZE, size);

        // Only the count of occupied slots triggers a sync. With 3 of 5 slots filled, a stack
        // growing from 1 to 2 or an item moving between slots sends nothing.
        if (occupiedSlots == this.hopperdebug$lastOccupiedSlots) return;
        // Recorded before any sending, so if a later send throws, it is not retried until
        // occupancy changes again.
        this.hopperdebug$lastOccupiedSlots = occupiedSlots;

        BlockPos pos = this.getBlockPos();
        BlockState state = this.getBlockState();

        // Persist + notify clients.
        this.setChanged();
        // Flag 2 notifies clients only, without neighbour block updates.
        server.sendBlockUpdated(pos, state, state, 2);

        // Also ensure chunks tracking this position get notified
        try {
            // A failure here is logged at debug level and does not stop the tint packet below.
            server.getChunkSource().blockChanged(pos);
        } catch (Throwable t) {
            Hopperdebug.LOGGER.debug("[HopperDebug] blockChanged failed at {} (non-fatal)", pos, t);
        }

        // Also send an explicit tint packet to tracking clients
        HopperdebugNetwork.sendHopperTintToTracking(server, pos, occupiedSlots, size);

        Hopperdebug.LOGGER.debug(
            "[HopperDebug] HOPPER_TINT_STATE pos={} occupiedSlots={}/{} reason={} inv={}",
            pos, occupiedSlots, size, reason, hopperdebug$inventoryDump()
        );
    }

    /**
     * Signature used for cheap change detection.
     *
     * <p>Includes item type, count, and (best-effort) component hash. We intentionally swallow errors.
     */
    @Unique
    private static int hopperdebug$sig(ItemStack stack) {
        try {
            // Null, empty and any failure all map to 0, so a failed signature looks the same as an
            // empty slot.
            if (stack == null || stack.isEmpty()) return 0;
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            int idHash = id != null ? id.hashCode() : 0;
            int count = stack.getCount();

            int compsHash = 0;
            // If the component hash fails it counts as 0, and the signature still covers the item
            // id and count.
            try { compsHash = stack.getComponents().hashCode(); } catch (Throwable ignored) {}

            // Standard 31-multiplier combining. A count change from 1 to 2 with the same item and
            // components shifts h by exactly 31.
            int h = 17;
            h = 31 * h + idHash;
            h = 31 * h + count;
            h = 31 * h + compsHash;
            return h;
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * Debug-only inventory dump. Never throws.
     */
    @Unique
    private String hopperdebug$inventoryDump() {
        try {
            int size = this.getContainerSize();
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            for (int i = 0; i < size; i++) {
                if (i > 0) sb.append(", ");
                // The output looks like "{0=EMPTY, 1=<id>x3}".
                sb.append(i).append("=").append(hopperdebug$stackShort(this.getItem(i)));
            }
            sb.append("}");
            return sb.toString();
        } catch (Throwable t) {
            return "{<dump_failed>}";
        }
    }

    /**
     * Short stack string for compact logs.
     */
    @Unique
    private static String hopperdebug$stackShort(ItemStack stack) {
        try {
            if (stack == null || stack.isEmpty()) return "EMPTY";
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            return id + "x" + stack.getCount();
        } catch (Throwable t) {
            return "<stack_err>";
        }
    }

    /**
     * Long stack string for per-slot change logs.
     */
    @Unique
    private static String hopperdebug$stackLong(ItemStack stack) {
        try {
            if (stack == null || stack.isEmpty()) return "EMPTY";
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            String comps = "";
            try { comps = " compsHash=" + stack.getComponents().hashCode(); } catch (Throwable ignored) {}
            // Unlike the short form, this puts a space before "x" and appends the component hash.
            return id + " x" + stack.getCount() + comps;
        } catch (Throwable t) {
            return "<stack_err>";
        }
    }
}
