package com.lorledex.magicart_free;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;

import com.lorledex.magicart_free.Engine.ParticleSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
	@Test
	public void paintingAddsParticlesOfTheCurrentColourAroundTheFingerAndAnnihilationDestroysThem() {
		Settings settings = new Settings();
		settings.ColorTransfusion = false;
		settings.Color = 0xFFFF0000;
		settings.MaxCount = Settings.MAX_COUNT;
		settings.ParticlesCustomSize = true;
		settings.ParticleSize = 4;
		settings.ParticlesRandomSize = false;
		Host host = Host.start(settings);
		int before = host.particles().size();

		host.drag(60, 60, 70, 60);
		host.frame(0.016f);
		int painted = host.particlesNear(70, 60, 10);
		assertTrue(painted >= 11 && painted <= 21);
		assertEquals(before + painted, host.particles().size());
		ParticleSystem.Particle p = host.particles().get(host.particles().size() - 5);
		assertEquals(Color.RED, host.buffer.getPixel((int) p.pts[0], (int) p.pts[1]));

		settings.Annihilation = true;
		host.returnFromSettings(settings);
		host.drag(70, 60, 70, 60);
		host.frame(0.016f);
		assertEquals(0, host.particlesNear(70, 60, 10));
		assertEquals(before, host.particles().size());
	}

	@Test
	public void spreadingTwoFingersScattersTheParticlesAndAnAnnihilatingExplosionStaysInAutoMode() {
		Host host = Host.start();
		float[] before = distances(host, 160, 235);
		host.touch(ACTION_DOWN, 140, 235);
		host.touch(ACTION_POINTER_DOWN, 140, 235, 180, 235);
		host.touch(ACTION_MOVE, 100, 235, 220, 235);
		host.frame(0.1f);
		float[] after = distances(host, 160, 235);
		for (int i = 0; i < before.length; i++)
			if (before[i] < 60) assertTrue(after[i] > before[i]);

		Settings settings = new Settings();
		settings.AnnihilationExplosion = true;
		settings.AutoMode = true;
		host.returnFromSettings(settings);
		host.touch(ACTION_MOVE, 90, 235, 230, 235);
		host.frame(0.1f);
		assertEquals(0, host.particlesNear(160, 235, 89));
		host.touch(ACTION_POINTER_UP, 90, 235, 230, 235);
		host.touch(ACTION_UP, 90, 235);
		host.drag(150, 235, 160, 235);
		host.frame(0.1f);
		assertEquals(0, host.particlesNear(160, 235, 50));
	}

	@Test
	public void closingTwoFingersMakesBurstsThatConvergeOnTheirMidpoint() {
		Settings settings = new Settings();
		settings.MaxCount = Settings.MAX_COUNT;
		Host host = Host.start(settings);
		int logo = host.particles().size();
		host.touch(ACTION_DOWN, 60, 80);
		host.touch(ACTION_POINTER_DOWN, 60, 80, 200, 80);
		host.touch(ACTION_MOVE, 90, 80, 170, 80);
		host.frame(0.01f);
		int burst = host.particles().size() - logo;
		assertTrue(burst >= 3 * 26);
		assertEquals(burst, host.particlesNear(130, 80, 41));

		float[] before = distances(host, 130, 80);
		host.frame(0.2f);
		float[] after = distances(host, 130, 80);
		float sumBefore = 0, sumAfter = 0;
		for (int i = logo; i < logo + burst; i++) {
			sumBefore += before[i];
			sumAfter += after[i];
		}
		assertTrue(sumAfter < sumBefore);
	}

	@Test
	public void oneHandButtonsPickConvergingBurstsOrASteeredExplosion() {
		Settings settings = new Settings();
		settings.OneTouch = true;
		settings.MaxCount = Settings.MAX_COUNT;
		Host host = Host.start(settings);
		assertEquals(View.VISIBLE, host.activity.findViewById(R.id.include_onetouch_tools).getVisibility());
		int logo = host.particles().size();

		host.activity.findViewById(R.id.button_onetouch_2).performClick();
		host.drag(100, 80, 100, 140);
		host.frame(0.01f);
		int burst = host.particles().size() - logo;
		assertTrue(burst >= 16 && burst <= 31);
		assertEquals(burst, host.particlesNear(100, 80, 31));

		host.activity.findViewById(R.id.button_onetouch_3).performClick();
		float[] before = distances(host, 160, 235);
		host.touch(ACTION_DOWN, 160, 235);
		host.touch(ACTION_MOVE, 160, 295);
		host.frame(0.1f);
		float[] after = distances(host, 160, 235);
		for (int i = 0; i < logo; i++)
			if (before[i] < 50) assertTrue(after[i] > before[i]);
	}

	/** Each particle's distance from the point. */
	private static float[] distances(Host host, float x, float y) {
		List<ParticleSystem.Particle> list = host.particles();
		float[] d = new float[list.size()];
		for (int i = 0; i < d.length; i++)
			d[i] = (float) Math.hypot(list.get(i).pts[0] - x, list.get(i).pts[1] - y);
		return d;
	}
}
