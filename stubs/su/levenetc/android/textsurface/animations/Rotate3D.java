/*
 * Replacement for the TextSurface library (su.levenetc.android.textsurface), which no registry
 * serves: written from this project's callers, with only the members they use.
 */
package su.levenetc.android.textsurface.animations;

import android.graphics.PointF;

import su.levenetc.android.textsurface.Text;

/** Shows a Text turning in about its side (SIDE_*): flat at first, then full width or height. */
public class Rotate3D extends SurfaceAnimation {
	private final int side;

	private Rotate3D(Text text, long duration, int side) {
		super(text, duration);
		this.side = side;
	}

	public static Rotate3D showFromSide(Text text, int duration, int side) {
		return new Rotate3D(text, duration, side);
	}

	@Override
	protected void onStart() {
		PointF pivot = sidePoint(text.bounds, side);
		text.pivotX = pivot.x;
		text.pivotY = pivot.y;
		text.alpha = 255;
	}

	@Override
	protected void onProgress(float progress) {
		boolean vertical = side == SIDE_TOP || side == SIDE_BOTTOM;
		text.scaleX = vertical ? 1 : progress;
		text.scaleY = vertical ? progress : 1;
	}
}
