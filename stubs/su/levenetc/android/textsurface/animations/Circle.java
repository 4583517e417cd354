/*
 * Replacement for the TextSurface library (su.levenetc.android.textsurface), which no registry
 * serves: written from this project's callers, with only the members they use.
 */
package su.levenetc.android.textsurface.animations;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import su.levenetc.android.textsurface.contants.Direction;

/**
 * A circle about a side's middle (SIDE_*) or the box's centre that shows the box: growing from
 * that point (OUT) or closing in on it from the outside (IN).
 */
public class Circle extends RevealShape {
	private final Direction direction;

	private Circle(int side, Direction direction) {
		super(side, true);
		this.direction = direction;
	}

	public static Circle show(int side, Direction direction) {
		return new Circle(side, direction);
	}

	@Override
	Path clip(RectF box, float progress) {
		PointF c = SurfaceAnimation.sidePoint(box, side);
		float max = (float) Math.hypot(box.width(), box.height());
		Path path = new Path();
		if (direction == Direction.OUT) {
			path.addCircle(c.x, c.y, max * progress, Path.Direction.CW);
		} else {
			path.addCircle(c.x, c.y, max * (1 - progress), Path.Direction.CW);
			path.setFillType(Path.FillType.INVERSE_WINDING);
		}
		return path;
	}
}
