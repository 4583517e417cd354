/*
 * Drives the main screen through Host as a user would, with touches, sensor shakes, the Back key
 * and settings handed back, then checks the particle list and the drawn buffer. Each test starts
 * the app with chosen Settings, acts, and runs frames by hand with a chosen time step. distances()
 * gives each particle's distance to a point, indexed as the particle list, so a test can compare
 * the same particles before and after. Some checks count on new particles being appended after
 * those present at start.
 */
package com.lorledex.magicart_free;

import static android.view.MotionEvent.ACTION_DOWN;
import static org.robolectric.Shadows.shadowOf;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.lorledex.magicart_free.Engine.ParticleSystem;
import com.lorledex.magicart_free.Engine.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
	@Test
	public void paintingAddsParticlesOfTheCurrentColourAroundTheFingerAndAnnihilationDestroysThem() {
		// Transfusion off, a fixed size of 4 that is not random, and pure red let a painted
		// particle's pixel be compared with Color.RED.
		Settings settings = new Settings();
		settings.ColorTransfusion = false;
		settings.Color = 0xFFFF0000;
		settings.ParticlesCustomSize = true;
		settings.ParticleSize = 4;
		settings.ParticlesRandomSize = false;
		Host host = Host.start(settings);
		int before = host.particles().size();

		host.drag(60, 60, 70, 60);
		host.frame(0.016f);
		int painted = host.particlesNear(70, 60, 10);
		// Between 11 and 21 particles lie within 10 px of the stroke's end, and the total grows by
		// exactly that count, so every new particle landed there and no particle present at start
		// did.
		assertTrue(painted >= 11 && painted <= 21);
		assertEquals(before + painted, host.particles().size());
		// New particles are appended, so the fifth from last is one just painted, and its pixel
		// must be pure red.
		ParticleSystem.Particle p = host.particles().get(host.particles().size() - 5);
		assertEquals(Color.RED, host.buffer.getPixel((int) p.pts[0], (int) p.pts[1]));

		// With Annihilation on, a touch in place at the same point removes the painted particles,
		// and the count returns to its start.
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
		// The fingers start at 140 and 180 around the midpoint (160, 235) and spread to 100 and
		// 220, so the gap grows from 40 to 120.
		float[] before = distances(host, 160, 235);
		host.touch(ACTION_DOWN, 140, 235);
		host.touch(ACTION_POINTER_DOWN, 140, 235, 180, 235);
		host.touch(ACTION_MOVE, 100, 235, 220, 235);
		host.frame(0.1f);
		float[] after = distances(host, 160, 235);
		// Every particle that began within 60 px of the midpoint must end further away.
		for (int i = 0; i < before.length; i++)
			if (before[i] < 60) assertTrue(after[i] > before[i]);

		Settings settings = new Settings();
		settings.AnnihilationExplosion = true;
		settings.AutoMode = true;
		host.returnFromSettings(settings);
		// With AnnihilationExplosion, spreading further to 90 and 230 leaves no particle within 89
		// px of the midpoint.
		host.touch(ACTION_MOVE, 90, 235, 230, 235);
		host.frame(0.1f);
		assertEquals(0, host.particlesNear(160, 235, 89));
		host.touch(ACTION_POINTER_UP, 90, 235, 230, 235);
		// Both fingers are lifted, so the one-finger stroke is a new gesture. In AutoMode it also
		// leaves no particle within 50 px, rather than painting there.
		host.touch(ACTION_UP, 90, 235);
		host.drag(150, 235, 160, 235);
		host.frame(0.1f);
		assertEquals(0, host.particlesNear(160, 235, 50));
	}

	@Test
	public void closingTwoFingersMakesBurstsThatConvergeOnTheirMidpoint() {
		Settings settings = new Settings();
		// The largest cap keeps the burst from being trimmed by dropping older particles.
		settings.MaxCount = Settings.MAX_COUNT;
		Host host = Host.start(settings);
		int logo = host.particles().size();
		host.touch(ACTION_DOWN, 60, 80);
		host.touch(ACTION_POINTER_DOWN, 60, 80, 200, 80);
		host.touch(ACTION_MOVE, 90, 80, 170, 80);
		host.frame(0.01f);
		int burst = host.particles().size() - logo;
		// At least 78 new particles appear. The equality shows all of them lie within 41 px of
		// (130, 80), and none of the particles present at start do.
		assertTrue(burst >= 3 * 26);
		assertEquals(burst, host.particlesNear(130, 80, 41));

		float[] before = distances(host, 130, 80);
		host.frame(0.2f);
		float[] after = distances(host, 130, 80);
		float sumBefore = 0, sumAfter = 0;
		// The new particles fill indices logo to logo + burst - 1. Their summed distance to the
		// midpoint must fall over 0.2 s.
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

		// With button 2, the stroke from (100, 80) to (100, 140) adds 16 to 31 particles, all
		// within 31 px of the stroke's start.
		host.activity.findViewById(R.id.button_onetouch_2).performClick();
		host.drag(100, 80, 100, 140);
		host.frame(0.01f);
		int burst = host.particles().size() - logo;
		assertTrue(burst >= 16 && burst <= 31);
		assertEquals(burst, host.particlesNear(100, 80, 31));

		// With button 3, a finger pressed at (160, 235) and moved 60 px down must push out every
		// start particle that lay within 50 px of that point.
		host.activity.findViewById(R.id.button_onetouch_3).performClick();
		float[] before = distances(host, 160, 235);
		host.touch(ACTION_DOWN, 160, 235);
		host.touch(ACTION_MOVE, 160, 295);
		host.frame(0.1f);
		float[] after = distances(host, 160, 235);
		for (int i = 0; i < logo; i++)
			if (before[i] < 50) assertTrue(after[i] > before[i]);
	}

	@Test
	public void eachShakeActionRunsOnARealShake() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before start, so it is there when the app starts.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Settings settings = new Settings();
		settings.ShakeAction = 0;
		Host host = Host.start(settings);
		float[] logo = distances(host, 0, 0);
		// With ShakeAction 0, two frames follow, one of no time and one of 0.1 s. Then both the
		// first and the last particle must have changed their distance from the origin.
		shake(sensors, 1);
		host.frame(0);
		host.frame(0.1f);
		float[] pushed = distances(host, 0, 0);
		assertTrue(pushed[0] != logo[0] && pushed[logo.length - 1] != logo[logo.length - 1]);

		settings.ShakeAction = 1;
		host.returnFromSettings(settings);
		// ShakeAction 1 empties the list, and no frame is needed.
		shake(sensors, 2);
		assertEquals(0, host.particles().size());

		settings.ShakeAction = 2;
		host.returnFromSettings(settings);
		shake(sensors, 3);
		assertTrue(host.particles().size() >= 251 && host.particles().size() <= 501);

		settings.ShakeAction = 3;
		host.returnFromSettings(settings);
		// ShakeAction 3 needs write permission and leaves exactly one file in image/MagicArt.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shake(sensors, 4);
		assertEquals(1, new File(Environment.getExternalStorageDirectory(), "image/MagicArt").list().length);

		settings.ShakeAction = 4;
		host.returnFromSettings(settings);
		// ShakeAction 4 puts a new Screen object in place, holding more than 100 particles.
		Screen old = host.activity.getCurrentScreen();
		shake(sensors, 5);
		assertNotSame(old, host.activity.getCurrentScreen());
		assertTrue(host.particles().size() > 100);
	}

	/** Three strong movements within a short time, at the given second. */
	private static void shake(SensorManager sensors, int second) {
		// Values 25, 10, 0 give a magnitude near 26.9, well above gravity's 9.81. Timestamps are
		// nanoseconds, so second 2 gives 2.0, 2.1 and 2.2 s: three events within 200 ms, a second
		// after the previous shake.
		for (int i = 0; i < 3; i++) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
					.setValues(new float[] { 25, 10, 0 })
					.setTimestamp(second * 1000000000L + i * 100000000L).build());
		}
	}

	@Test
	public void backClosesTheDrawerOrWarnsThenExitsWithinTheTime() {
		Host host = Host.start();
		DrawerLayout drawer = (DrawerLayout) host.activity.findViewById(R.id.drawer_layout);
		// The drawer moves only as the window is drawn. idleFor(1000) runs 63 frames of 16 ms,
		// enough for it to open.
		host.activity.findViewById(R.id.image_drawer).performClick();
		Host.idleFor(1000);
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		host.pressBack();
		host.frame(0.016f);
		Host.idleFor(1000);
		assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
		assertNull(ShadowToast.getLatestToast());

		host.pressBack();
		host.frame(0.016f);
		assertEquals(host.activity.getString(R.string.exit_warning), ShadowToast.getTextOfLatestToast());
		// A frame of 1 s passes and the activity still runs. A third Back then finishes it, so the
		// warning holds longer than that second.
		host.frame(1.0f);
		assertFalse(host.activity.isFinishing());
		host.pressBack();
		host.frame(0.016f);
		assertTrue(host.activity.isFinishing());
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
