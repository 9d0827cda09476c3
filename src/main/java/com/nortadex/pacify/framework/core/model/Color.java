package com.nortadex.pacify.framework.core.model;

/**
 * An immutable ARGB colour, 8 bits per channel.
 */
public final class Color {

    public static final Color BLACK = ofRgb(0, 0, 0);

    private final int packedArgb;

    private Color(int packedArgb) {
        this.packedArgb = packedArgb;
    }

    /**
     * Fully opaque colour of the given channels, each 0..255.
     */
    public static Color ofRgb(int red, int green, int blue) {
        return new Color(0xFF000000 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | (blue & 0xFF));
    }

    /**
     * The same colour with alpha 0.
     */
    public Color fullyTransparent() {
        return new Color(packedArgb & 0x00FFFFFF);
    }

    /**
     * The colour as Android's packed int (0xAARRGGBB).
     */
    public int toPackedInt() {
        return packedArgb;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Color && ((Color) other).packedArgb == packedArgb;
    }

    @Override
    public int hashCode() {
        return packedArgb;
    }

    @Override
    public String toString() {
        return String.format("#%08X", packedArgb);
    }
}
