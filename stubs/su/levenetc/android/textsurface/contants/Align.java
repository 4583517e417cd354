/*
 * Replacement for the TextSurface library (su.levenetc.android.textsurface), which no registry
 * serves: written from this project's callers, with only the members they use.
 */
package su.levenetc.android.textsurface.contants;

/**
 * Where a Text stands relative to its anchor; the flags combine. Without a horizontal flag a Text
 * starts where its anchor starts, without BOTTOM_OF it stands on the anchor's line.
 */
public class Align {
	/** In the middle of the surface, without anchor. */
	public static final int SURFACE_CENTER = 1;
	public static final int LEFT_OF = 2;
	public static final int RIGHT_OF = 4;
	public static final int BOTTOM_OF = 8;
	/** Centred horizontally on the anchor. */
	public static final int CENTER_OF = 16;
}
