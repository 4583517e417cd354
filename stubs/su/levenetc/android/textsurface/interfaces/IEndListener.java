/*
 * Replacement for the TextSurface library (su.levenetc.android.textsurface), which no registry
 * serves: written from this project's callers, with only the members they use.
 */
package su.levenetc.android.textsurface.interfaces;

public interface IEndListener {
	void onAnimationEnd(ISurfaceAnimation animation);
}
