/*
 * Saves settings with a white start logo, launches MainActivity over ShadowHostSurface and waits
 * for three posted frames. Pausing the render loop stops it drawing, so the screen bitmap and the
 * particle list stay fixed. The test then checks that the logo became 101 to 500 particles, that
 * the middle particle's pixel is white and that the corner stays black.
 */
package com.lorledex.magicart_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.lorledex.magicart_free.Engine.ParticleSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHostSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	@Test
	public void theStartLogoTurnsIntoWhiteParticlesThatTheRenderLoopDrawsOverTheBackground() throws Exception {
		Settings settings = new Settings();
		settings.WhiteStartLogo = true;
		// The settings must be stored before the activity is built, since the activity is given no
		// intent extras.
		settings.save(RuntimeEnvironment.getApplication());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowHostSurface.awaitFrames(3);
		activity.render.pause();

		List<ParticleSystem.Particle> logo = activity.getCurrentScreen().getParticleList();
		assertTrue(logo.size() > 100 && logo.size() <= 500);
		ParticleSystem.Particle p = logo.get(logo.size() / 2);
		assertEquals(Color.WHITE, ShadowHostSurface.screen.getPixel((int) p.pts[0], (int) p.pts[1]));
		assertEquals(Color.BLACK, ShadowHostSurface.screen.getPixel(2, 2));
	}
}
