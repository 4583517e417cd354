/*
 * Replacement for the TextSurface library (su.levenetc.android.textsurface), which no registry
 * serves: written from this project's callers, with only the members they use.
 */
package su.levenetc.android.textsurface.animations;

import su.levenetc.android.textsurface.TextSurface;
import su.levenetc.android.textsurface.interfaces.IEndListener;
import su.levenetc.android.textsurface.interfaces.ISurfaceAnimation;

/** Runs its animations together; it ends when the last of them ends. */
public class Parallel implements ISurfaceAnimation {
	private final ISurfaceAnimation[] animations;
	private int running;

	public Parallel(ISurfaceAnimation... animations) {
		this.animations = animations;
	}

	@Override
	public void start(TextSurface surface, final IEndListener listener) {
		running = animations.length;
		if (running == 0 && listener != null)
			listener.onAnimationEnd(this);
		IEndListener ended = new IEndListener() {
			@Override
			public void onAnimationEnd(ISurfaceAnimation animation) {
				if (--running == 0 && listener != null)
					listener.onAnimationEnd(Parallel.this);
			}
		};
		for (ISurfaceAnimation animation : animations)
			animation.start(surface, ended);
	}
}
