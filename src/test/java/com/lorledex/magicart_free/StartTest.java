package com.lorledex.magicart_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHostSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	@Test
	public void startLogoTurnsIntoParticlesThatTheRenderLoopDraws() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		ShadowHostSurface.awaitFrames(3);
		activity.render.pause();
		int w = ShadowHostSurface.screen.getWidth(), h = ShadowHostSurface.screen.getHeight();
		int centre = ShadowHostSurface.screen.getPixel(w / 2, h / 2);
		System.out.println(Integer.toHexString(centre) + " particles " + activity.getCurrentScreen().getParticleList().size());
		assertTrue(activity.getCurrentScreen().getParticleList().size() > 500);
		assertEquals(Color.BLACK, ShadowHostSurface.screen.getPixel(2, 2));
	}
}
