/*
 * Replacement for the TextSurface library (su.levenetc.android.textsurface), which no registry
 * serves: written from this project's callers, with only the members they use.
 */
package su.levenetc.android.textsurface.animations;

import android.graphics.PointF;

import su.levenetc.android.textsurface.Text;

/** Moves the surface's camera to a point of a Text: a side's middle (SIDE_*) or its centre. */
public class TransSurface extends SurfaceAnimation {
	private final int pivot;
	private float fromX, fromY;

	public TransSurface(int duration, Text text, int pivot) {
		super(text, duration);
		this.pivot = pivot;
	}

	public static TransSurface toCenter(Text text, int duration) {
		return new TransSurface(duration, text, 0);
	}

	@Override
	protected void onStart() {
		fromX = surface.getCameraX();
		fromY = surface.getCameraY();
	}

	@Override
	protected void onProgress(float progress) {
		PointF to = sidePoint(text.bounds, pivot);
		surface.moveCamera(fromX + (to.x - fromX) * progress, fromY + (to.y - fromY) * progress);
	}
}
