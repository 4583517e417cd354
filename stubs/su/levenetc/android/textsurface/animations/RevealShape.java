/*
 * Replacement for the TextSurface library (su.levenetc.android.textsurface), which no registry
 * serves: written from this project's callers, with only the members they use.
 */
package su.levenetc.android.textsurface.animations;

import android.graphics.Path;
import android.graphics.RectF;

/** The part of a Text's box that a ShapeReveal shows at a given progress. */
public abstract class RevealShape {
	protected final int side;
	/** True when the shape reveals, false when it hides. */
	protected final boolean show;

	protected RevealShape(int side, boolean show) {
		this.side = side;
		this.show = show;
	}

	abstract Path clip(RectF box, float progress);
}
