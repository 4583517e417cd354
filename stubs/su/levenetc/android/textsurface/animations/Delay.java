/*
 * Replacement for the TextSurface library (su.levenetc.android.textsurface), which no registry
 * serves: written from this project's callers, with only the members they use.
 */
package su.levenetc.android.textsurface.animations;

/** A pause of its duration. */
public class Delay extends SurfaceAnimation {
	private Delay(long duration) {
		super(null, duration);
	}

	public static Delay duration(int duration) {
		return new Delay(duration);
	}
}
