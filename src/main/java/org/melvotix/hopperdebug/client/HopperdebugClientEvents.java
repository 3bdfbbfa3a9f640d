/*
 * During model baking, wraps vanilla hopper models in TintedHopperModel and flags a one-time chunk
 * rerender. It also registers a hopper color handler that blends white toward the configured tint
 * using the occupied-slot and size counts in the block entity's persistent data. When those counts
 * are missing, the handler asks the server for them through requestTintOnce. The handler and
 * requestTintOnce share a set of requested positions plus the level it belongs to, and either one
 * clears the set on seeing a different level object. HopperdebugClientState.ENABLED gates both.
 */
package org.melvotix.hopperdebug.client;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

import org.melvotix.hopperdebug.ClientConfig;
import org.melvotix.hopperdebug.Hopperdebug;
import org.melvotix.hopperdebug.HopperdebugKeys;
import org.melvotix.hopperdebug.client.model.TintedHopperModel;
import org.melvotix.hopperdebug.network.HopperdebugNetwork;

/**
 * Client-side rendering hooks.
 *
 * Key behavior:
 * - Client state disabled => tint OFF
 * - Client state enabled  => request tint data once per hopper BlockPos per client level session
 * - Hopper tint strength follows the share of occupied slots
 */
@EventBusSubscriber(modid = Hopperdebug.MODID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class HopperdebugClientEvents {

    private HopperdebugClientEvents() {}

    // Tunables
    // White = no tint
    public static int BASE_COLOR_RGB = 0xFFFFFF;
    /**
     * Multiplies the eased fraction before clamping; at 1.0 a full hopper reaches the configured
     * tint exactly.
     */
    public static float MAX_STRENGTH = 1.00f;   // full tint strength
    /**
     * Exponents below 1 raise small fractions: 1 of 5 slots gives 0.2^0.7 ≈ 0.32 instead of 0.2.
     */
    public static float CURVE_EXPONENT = 0.70f; // easing exponent
    /**
     * When true, the alpha byte of every computed tint is forced to 0xFF.
     */
    public static boolean FORCE_OPAQUE = true;

    // One-time log guards
    private static final AtomicBoolean LOGGED_FIRST_COLOR_CALL = new AtomicBoolean(false);
    /**
     * compareAndSet lets only the first caller log, even when calls run concurrently.
     */
    private static final AtomicBoolean LOGGED_MISSING_KEYS_ONCE = new AtomicBoolean(false);

    // Request-once behavior
    // We only request tint data once per hopper per client level session.
    // We do NOT constantly re-request.
    private static final Set<BlockPos> hopperdebug$requested =
            Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * Compared by identity; with the concurrent set, it lets the color handler and requestTintOnce
     * share state without locks.
     */
    private static volatile Level hopperdebug$lastLevel = null;

    /**
     * After clearing, the next request for each position is sent again.
     */
    static void clearRequested() {
        hopperdebug$requested.clear();
    }

    /**
     * Sends at most one request per position until the set is cleared; returns early when tint is
     * disabled, for a null or server-side level, or for a null pos.
     */
    static void requestTintOnce(Level level, BlockPos pos) {
        try {
            if (!HopperdebugClientState.ENABLED) return;
            if (level == null || !level.isClientSide || pos == null) return;

            // Reset request cache when client level changes
            if (level != hopperdebug$lastLevel) {
                hopperdebug$lastLevel = level;
                hopperdebug$requested.clear();
            }

            // Only send once per hopper per session
            if (hopperdebug$requested.add(pos.immutable())) {
                // Reached only when add returned true, meaning the position was new; the stored
                // immutable copy keeps a reused mutable position from altering the set's entries.
                HopperdebugNetwork.requestHopperTintFromServer(pos);
            }
        } catch (Throwable t) {
            // Failures are logged and swallowed, so the color handler calling this still returns
            // its white fallback.
            Hopperdebug.LOGGER.error("[HopperDebug] [client] Failed to request hopper tint (continuing) pos={}", pos, t);
        }
    }

    @SubscribeEvent
    public static void onModifyBaking(ModelEvent.ModifyBakingResult event) {
        // One-element array because the lambda cannot assign a captured local; it counts the
        // wrapped models.
        int[] wrapped = {0};

        event.getModels().replaceAll((loc, model) -> {
            try {
                if (loc == null) return model;
                ResourceLocation id = loc.id();

                // Only ids in the minecraft namespace ending in "hopper" match, such as
                // minecraft:hopper but not minecraft:hopper_side.
                if (!"minecraft".equals(id.getNamespace()) || !id.getPath().endsWith("hopper")) return model;
                // Already-wrapped models are returned unchanged, so no model gets a second
                // wrapper.
                if (model instanceof TintedHopperModel) return model;

                wrapped[0]++;
                return new TintedHopperModel(model);
            } catch (Throwable t) {
                Hopperdebug.LOGGER.error("[HopperDebug] Failed wrapping model {}", loc, t);
                return model;
            }
        });

        Hopperdebug.LOGGER.debug("[HopperDebug] Wrapped hopper models: {}", wrapped[0]);

        if (wrapped[0] == 0) {
            Hopperdebug.LOGGER.error("[HopperDebug] ZERO hopper models wrapped - tint will NEVER work");
        }

        // Request a one-time chunk rebuild so already-meshed hoppers get tinted quads.
        HopperdebugClientState.REQUEST_RERENDER_ALL = true;
        // Both flags are reset together on every bake.
        HopperdebugClientState.DID_RERENDER_ALL = false;

        Hopperdebug.LOGGER.debug("[HopperDebug] Requested one-time client chunk rerender so existing hopper meshes rebuild with tinted quads.");
    }

    @SubscribeEvent
    public static void onRegisterBlockColors(RegisterColorHandlersEvent.Block event) {
        event.register((state, level, pos, tintIndex) -> {
            try {
                if (LOGGED_FIRST_COLOR_CALL.compareAndSet(false, true)) {
                    Hopperdebug.LOGGER.debug("[HopperDebug] BlockColor handler CALLED tintIndex={} pos={}", tintIndex, pos);
                }

                // Opaque white is the neutral result used for every no-tint case below.
                if (level == null || pos == null) return 0xFFFFFFFF;

                // Repeats the level-change reset from requestTintOnce, so the set is cleared here
                // even while tint is disabled.
                if (level instanceof Level lvl && lvl != hopperdebug$lastLevel) {
                    hopperdebug$lastLevel = lvl;
                    hopperdebug$requested.clear();
                }

                // Master switch: disabled => no tint
                if (!HopperdebugClientState.ENABLED) {
                    return 0xFFFFFFFF;
                }

                BlockEntity be = level.getBlockEntity(pos);
                // No block entity yet: ask the server once and show no tint for now.
                if (be == null) {
                    if (level instanceof Level lvl) requestTintOnce(lvl, pos);
                    return 0xFFFFFFFF;
                }

                CompoundTag pd = be.getPersistentData();
                // Both keys are needed; a hopper lacking either is requested once and left white,
                // and only the first such case is logged.
                if (pd == null || !pd.contains(HopperdebugKeys.KEY_OCCUPIED) || !pd.contains(HopperdebugKeys.KEY_SIZE)) {
                    if (level instanceof Level lvl) requestTintOnce(lvl, pos);

                    if (LOGGED_MISSING_KEYS_ONCE.compareAndSet(false, true)) {
                        Hopperdebug.LOGGER.warn("[HopperDebug] BlockColor called but hopper has NO occupancy keys on client at pos={}.", pos);
                    }
                    return 0xFFFFFFFF;
                }

                int occupiedSlots = pd.getInt(HopperdebugKeys.KEY_OCCUPIED);
                int size = pd.getInt(HopperdebugKeys.KEY_SIZE);
                // Guards the division below against a zero or negative size.
                if (size <= 0) return 0xFFFFFFFF;

                // Empty => NO tint
                if (occupiedSlots <= 0) {
                    return 0xFFFFFFFF;
                }

                // Slots-only mapping:
                // 0 occupied => white
                // full slots => max tint
                float slotsT = Mth.clamp((float) occupiedSlots / (float) size, 0f, 1f);

                // Worked example: 2 of 5 slots gives 0.4^0.7 ≈ 0.527; with the default FF3333, the
                // lerp from white yields 0xFF9494, or 0xFFFF9494 once forced opaque.
                float curved = (float) Math.pow(slotsT, CURVE_EXPONENT);
                float t = Mth.clamp(curved * MAX_STRENGTH, 0f, 1f);

                // Final color = lerp(base color, configured tint color, t)
                int rgb = lerpRgb(BASE_COLOR_RGB, ClientConfig.getTintColorRgb(), t);
                return FORCE_OPAQUE ? (0xFF000000 | rgb) : rgb;

            } catch (Throwable t) {
                // Any exception yields opaque white instead of escaping the handler.
                Hopperdebug.LOGGER.error("[HopperDebug] BlockColor compute failed (returning white)", t);
                return 0xFFFFFFFF;
            }
        }, Blocks.HOPPER);

        // The handler is registered for Blocks.HOPPER only.
        Hopperdebug.LOGGER.debug("[HopperDebug] BlockColor handler registered");
    }

    /**
     * Splits both colors into 8-bit channels, computes a + (b - a) * t for each, rounds, clamps to
     * 0..255 and repacks. Alpha bits of the inputs are dropped, so the result's top byte is zero.
     */
    private static int lerpRgb(int rgbA, int rgbB, float t) {
        t = Mth.clamp(t, 0f, 1f);

        int ar = (rgbA >> 16) & 0xFF;
        int ag = (rgbA >> 8) & 0xFF;
        int ab = (rgbA) & 0xFF;

        int br = (rgbB >> 16) & 0xFF;
        int bg = (rgbB >> 8) & 0xFF;
        int bb = (rgbB) & 0xFF;

        int rr = Mth.clamp(Math.round(ar + (br - ar) * t), 0, 255);
        int rg = Mth.clamp(Math.round(ag + (bg - ag) * t), 0, 255);
        int rb = Mth.clamp(Math.round(ab + (bb - ab) * t), 0, 255);

        return (rr << 16) | (rg << 8) | rb;
    }
}
