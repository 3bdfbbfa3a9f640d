/*
 * Holds the client tint color and overlay switch as a NeoForge config spec, and mirrors their
 * values into volatile caches that the getters read. The load and reload handlers act only for
 * this class's own SPEC and both call updateFromConfig. That method parses the stored color string
 * and replaces the cached RGB only when the value differs. A change also raises a one-shot flag
 * that consumeColorChanged reads and clears.
 */
package org.melvotix.hopperdebug;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class ClientConfig {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    public static final String DEFAULT_TINT_COLOR_HEX = "FF3333";

    /**
     * The validator passed to define decides which stored strings the spec accepts; parseColor
     * still falls back to the default when a string it gets cannot be read.
     */
    public static final ModConfigSpec.ConfigValue<String> TINT_COLOR = BUILDER
        .comment("Hopper tint color as hex RGB (no alpha). Example: FF3333")
        .define("tint_color", DEFAULT_TINT_COLOR_HEX, ClientConfig::isValidHexColor);

    public static final ModConfigSpec.BooleanValue THROUGH_WALLS_OVERLAY = BUILDER
        .comment("Render a through-walls translucent hopper overlay when occupied.")
        .define("through_walls_overlay", true);

    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * Set only when a load or reload changes the cached color; getAndSet in consumeColorChanged
     * hands each change to a single caller and clears it.
     */
    private static final AtomicBoolean COLOR_CHANGED = new AtomicBoolean(false);
    /**
     * Starts at the parsed default, 0xFF3333, so readers get a usable color before the first load
     * event.
     */
    private static volatile int cachedTintRgb = parseColor(DEFAULT_TINT_COLOR_HEX);
    private static volatile boolean cachedOverlayEnabled = true;

    private ClientConfig() {}

    public static int getTintColorRgb() {
        return cachedTintRgb;
    }

    public static boolean isOverlayEnabled() {
        return cachedOverlayEnabled;
    }

    public static boolean consumeColorChanged() {
        return COLOR_CHANGED.getAndSet(false);
    }

    public static void onConfigLoading(ModConfigEvent.Loading event) {
        if (event.getConfig().getSpec() != SPEC) {
            return;
        }
        // The initial load passes false so the color is not logged; reloads pass true.
        updateFromConfig(false);
    }

    public static void onConfigReloading(ModConfigEvent.Reloading event) {
        if (event.getConfig().getSpec() != SPEC) {
            return;
        }
        updateFromConfig(true);
    }

    private static void updateFromConfig(boolean log) {
        String raw = TINT_COLOR.get();
        int parsed = parseColor(raw);
        if (parsed != cachedTintRgb) {
            cachedTintRgb = parsed;
            COLOR_CHANGED.set(true);
            if (log) {
                Hopperdebug.LOGGER.info("[HopperDebug] Client tint color updated to #{}", formatHex(parsed));
            }
        }
        // The overlay flag is copied on every update, whether or not the color changed.
        cachedOverlayEnabled = THROUGH_WALLS_OVERLAY.get();
    }

    private static boolean isValidHexColor(Object value) {
        if (!(value instanceof String raw)) return false;
        String s = normalize(raw);
        // After normalize, " #ff_33_33 " becomes "FF3333": trimmed, prefix stripped, underscores
        // removed, uppercased.
        if (s == null || s.length() != 6) return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            boolean isHex = (c >= '0' && c <= '9') || (c >= 'A' && c <= 'F') || (c >= 'a' && c <= 'f');
            if (!isHex) return false;
        }
        return true;
    }

    private static int parseColor(String raw) {
        String s = normalize(raw);
        if (s == null || s.length() != 6) {
            Hopperdebug.LOGGER.warn("[HopperDebug] Invalid tint color '{}', using default {}", raw, DEFAULT_TINT_COLOR_HEX);
            s = DEFAULT_TINT_COLOR_HEX;
        }
        try {
            // A six-character string with non-hex letters such as "GG0000" passes the length check
            // and lands in the catch below instead.
            return Integer.parseInt(s, 16);
        } catch (NumberFormatException ex) {
            Hopperdebug.LOGGER.warn("[HopperDebug] Invalid tint color '{}', using default {}", raw, DEFAULT_TINT_COLOR_HEX);
            return Integer.parseInt(DEFAULT_TINT_COLOR_HEX, 16);
        }
    }

    private static String normalize(String raw) {
        if (raw == null) return null;
        String s = raw.trim();
        if (s.startsWith("#")) {
            s = s.substring(1);
        } else if (s.startsWith("0x") || s.startsWith("0X")) {
            s = s.substring(2);
        }
        s = s.replace("_", "");
        return s.toUpperCase(Locale.ROOT);
    }

    private static String formatHex(int rgb) {
        // Masks to 24 bits and pads to six digits, so 0x00FF00 prints as "00FF00".
        return String.format("%06X", rgb & 0xFFFFFF);
    }
}
