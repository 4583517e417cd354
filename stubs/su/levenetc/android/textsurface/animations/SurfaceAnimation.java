/*
 * Replacement for the TextSurface library (su.levenetc.android.textsurface), which no registry
 * serves: written from this project's callers, with only the members they use.
 */
package su.levenetc.android.textsurface.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.graphics.RectF;

import su.levenetc.android.textsurface.Text;
import su.levenetc.android.textsurface.TextSurface;
import su.levenetc.android.textsurface.interfaces.IEndListener;
import su.levenetc.android.textsurface.interfaces.ISurfaceAnimation;

/**
 * An animation of one Text (or of none, for a pause) that runs for its duration on the UI thread,
 * its progress going from 0 to 1.
 */
public abstract class SurfaceAnimation implements ISurfaceAnimation {
	public static final int SIDE_LEFT = 1, SIDE_RIGHT = 2, SIDE_TOP = 4, SIDE_BOTTOM = 16;

	protected final Text text;
	protected final long duration;
	protected TextSurface surface;

	protected SurfaceAnimation(Text text, long duration) {
		this.text = text;
		this.duration = Math.max(0, duration);
	}

	@Override
	public void start(TextSurface surface, final IEndListener listener) {
		this.surface = surface;
		surface.add(text);
		onStart();
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				onProgress((Float) animation.getAnimatedValue());
				SurfaceAnimation.this.surface.invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				onProgress(1f);
				onEnd();
				SurfaceAnimation.this.surface.invalidate();
				if (listener != null)
					listener.onAnimationEnd(SurfaceAnimation.this);
			}
		});
		animator.start();
	}

	protected void onStart() {
	}

	protected void onProgress(float progress) {
	}

	protected void onEnd() {
	}

	/** The middle of the box's side (SIDE_*), or its centre for any other value. */
	static PointF sidePoint(RectF box, int side) {
		switch (side) {
		case SIDE_LEFT: return new PointF(box.left, box.centerY());
		case SIDE_RIGHT: return new PointF(box.right, box.centerY());
		case SIDE_TOP: return new PointF(box.centerX(), box.top);
		case SIDE_BOTTOM: return new PointF(box.centerX(), box.bottom);
		default: return new PointF(box.centerX(), box.centerY());
		}
	}
}
