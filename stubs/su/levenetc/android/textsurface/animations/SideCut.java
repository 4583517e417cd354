/*
 * Replacement for the TextSurface library (su.levenetc.android.textsurface), which no registry
 * serves: written from this project's callers, with only the members they use.
 */
package su.levenetc.android.textsurface.animations;

import android.graphics.Path;
import android.graphics.RectF;

/** A straight cut that runs across the box from one side (SIDE_*), showing or hiding it. */
public class SideCut extends RevealShape {
	private SideCut(int side, boolean show) {
		super(side, show);
	}

	public static SideCut show(int side) {
		return new SideCut(side, true);
	}

	public static SideCut hide(int side) {
		return new SideCut(side, false);
	}

	@Override
	Path clip(RectF box, float progress) {
		float shown = show ? progress : 1 - progress;
		RectF part = new RectF(box);
		switch (side) {
		case SurfaceAnimation.SIDE_RIGHT: part.left = box.right - box.width() * shown; break;
		case SurfaceAnimation.SIDE_TOP: part.bottom = box.top + box.height() * shown; break;
		case SurfaceAnimation.SIDE_BOTTOM: part.top = box.bottom - box.height() * shown; break;
		default: part.right = box.left + box.width() * shown; break;
		}
		Path path = new Path();
		path.addRect(part, Path.Direction.CW);
		return path;
	}
}
