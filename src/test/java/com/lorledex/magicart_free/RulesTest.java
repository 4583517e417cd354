/*
 * Checks the storage of Settings and the rules of the particle engine. ParticleSystem and World
 * are mostly built by hand and stepped with Update, while the gesture, rotation, equaliser and
 * clear tests start the app through Host. system() gives a particle system on a given world with a
 * chosen cap, parallax off and annihilation on, and most engine tests build on it.
 */
package com.lorledex.magicart_free;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Environment;
import android.os.Parcel;
import android.view.Surface;
import android.widget.ListView;

import com.lorledex.magicart_free.Engine.ParticleSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void settingsKeepEveryFieldThroughAParcelAndTheirOddKeysThroughStorage() throws Exception {
		Settings changed = new Settings();
		// Each public instance field gets a value unlike its default: booleans flip, ints grow by
		// 7 and strings become a URI. Any other field is cast to HashSet<String> and gains Noon,
		// so a field of another type would throw here.
		for (Field field : Settings.class.getFields()) {
			if (Modifier.isStatic(field.getModifiers())) continue;
			Object value = field.get(changed);
			if (value instanceof Boolean) field.set(changed, !(Boolean) value);
			else if (value instanceof Integer) field.set(changed, (Integer) value + 7);
			else if (value instanceof String) field.set(changed, "content://picture");
			else ((HashSet<String>) value).add("Noon");
		}
		Parcel parcel = Parcel.obtain();
		changed.writeToParcel(parcel, 0);
		// The read position must go back to 0 before the parcel is read.
		parcel.setDataPosition(0);
		Settings copy = Settings.CREATOR.createFromParcel(parcel);
		changed.save(context);
		Settings loaded = new Settings();
		loaded.load(context);
		for (Field field : Settings.class.getFields()) {
			if (Modifier.isStatic(field.getModifiers())) continue;
			// Each field must survive both the parcel and a save and load through storage, and a
			// failure names the field.
			assertEquals(field.getName(), field.get(changed), field.get(copy));
			assertEquals(field.getName(), field.get(changed), field.get(loaded));
		}
		SharedPreferences stored = context.getSharedPreferences("MagicArtSettings", 0);
		// The MagicArtSettings file keeps these three fields under keys that differ from their
		// names. For the booleans the default passed is the opposite value, so a missing key
		// fails.
		assertEquals(changed.ColorTransfusion, stored.getBoolean("ColorTranslusion", !changed.ColorTransfusion));
		assertEquals(changed.PaintDispersion, stored.getInt("PaintSize", 0));
		assertEquals(changed.Microbes, stored.getBoolean("Microbe", !changed.Microbes));
	}

	@Test
	public void loadingClampsMaxCountAndResetPutsTheFixedValuesBack() {
		Settings settings = new Settings();
		settings.MaxCount = 5000;
		settings.save(context);
		// 5000 is saved as it stands, and load brings it down to MAX_COUNT.
		settings.load(context);
		assertEquals(Settings.MAX_COUNT, settings.MaxCount);

		HashSet<String> disabled = settings.DisabledMusic;
		disabled.add("Noon");
		settings.BackgroundColor = Color.GREEN;
		// reset restores MaxCount 1000 and a black background, and gives DisabledMusic a new empty
		// set instead of clearing the old one.
		settings.reset();
		assertEquals(1000, settings.MaxCount);
		assertEquals(Color.BLACK, settings.BackgroundColor);
		assertTrue(settings.DisabledMusic.isEmpty());
		assertNotSame(disabled, settings.DisabledMusic);
	}

	private static ParticleSystem system(World world, int maxCount) {
		ParticleSystem pe = new ParticleSystem(world);
		Settings settings = new Settings();
		settings.MaxCount = maxCount;
		settings.Parallax = false;
		settings.Annihilation = true;
		pe.settingsUpdated(settings);
		return pe;
	}

	@Test
	public void effectsAddTheirCountWithinBoundsAndTheCapDropsTheOldest() {
		ParticleSystem pe = system(new World(480, 320), 4000);
		for (int i = 0; i < 40; i++) {
			int before = pe.getParticleList().size();
			// Each explosion with these arguments adds 6 to 11 particles. Forty of them stay far
			// below the cap of 4000.
			pe.AddEffect(100, 100, pe.EFFECT_EXPLOSION, 10, 0, Color.RED, 4);
			int added = pe.getParticleList().size() - before;
			assertTrue(added >= 6 && added <= 11);
		}
		pe.clear();
		pe.AddEffect(100, 100, pe.EFFECT_CONCENTRATION, 1, 0, Color.RED, 4);
		assertEquals(1, pe.getParticleList().size());
		// A zero in the fourth argument or in the last one adds nothing.
		pe.AddEffect(100, 100, pe.EFFECT_EXPLOSION, 10, 0, Color.RED, 0);
		pe.AddEffect(100, 100, pe.EFFECT_EXPLOSION, 0, 0, Color.RED, 4);
		assertEquals(1, pe.getParticleList().size());

		ParticleSystem capped = system(new World(480, 320), 5);
		// Five particles at x 0 to 4 fill a cap of 5. After the concentration the list holds five
		// or fewer, and its first particle is no longer the one at x 0, so the oldest was dropped.
		for (int i = 0; i < 5; i++)
			capped.AddParticle(i, 10, Color.RED);
		capped.AddEffect(300, 300, capped.EFFECT_CONCENTRATION, 10, 0, Color.RED, 2);
		List<ParticleSystem.Particle> left = capped.getParticleList();
		assertTrue(left.size() <= 5);
		assertNotEquals(0f, left.get(0).pts[0], 0f);
	}

	@Test
	public void fieldsDestroyBordersReflectOrDestroyAndRotationTurnsParticles() {
		World world = new World(480, 320);
		ParticleSystem pe = system(world, 4000);
		pe.AddParticle(100, 100, Color.RED);
		pe.AddParticle(200, 200, Color.RED);
		// A deintegration field of size 10 on the first particle removes it in a step of no time,
		// while the one at (200, 200) stays.
		world.AddDeintegrationField(100, 100, World.TYPE_DEINTEGRATION, 10);
		pe.Update(0);
		assertEquals(1, pe.getParticleList().size());
		world.ClearGravityPoints();

		// The concentration sits 10 px from the right edge of the 480 px wide world. After 40
		// steps of 0.1 s, some particles have left and been removed.
		pe.AddEffect(470, 160, pe.EFFECT_CONCENTRATION, 60, 0, Color.RED, 40);
		int added = pe.getParticleList().size();
		for (int i = 0; i < 40; i++) pe.Update(0.1f);
		int gone = pe.getParticleList().size();
		Settings solid = new Settings();
		solid.MaxCount = 4000;
		solid.SolidBorder = true;
		solid.Parallax = false;
		// A fresh Settings turns SolidBorder on. The cap is set again and parallax is turned off
		// again, as system() does.
		pe.settingsUpdated(solid);
		pe.AddEffect(470, 160, pe.EFFECT_CONCENTRATION, 60, 0, Color.RED, 40);
		int kept = pe.getParticleList().size();
		for (int i = 0; i < 40; i++) pe.Update(0.1f);
		assertTrue(gone < added);
		// With solid borders no particle is lost, and each stays within 0 to 480 by 0 to 320.
		assertEquals(kept, pe.getParticleList().size());
		for (ParticleSystem.Particle p : pe.getParticleList())
			assertTrue(p.pts[0] >= 0 && p.pts[0] <= 480 && p.pts[1] >= 0 && p.pts[1] <= 320);

		pe.clear();
		pe.AddParticle(100, 30, Color.RED);
		// A turn of 1 on the 480 by 320 world moves (100, 30) to (480 - 30, 100) = (450, 100).
		pe.setOrientationChanged(1);
		pe.Update(0);
		assertEquals(450, pe.getParticleList().get(0).pts[0], 0.001f);
		assertEquals(100, pe.getParticleList().get(0).pts[1], 0.001f);
		pe.clear();
		pe.AddParticle(100, 30, Color.RED);
		// A turn of -1 moves (100, 30) to (30, 320 - 100) = (30, 220).
		pe.setOrientationChanged(-1);
		pe.Update(0);
		assertEquals(30, pe.getParticleList().get(0).pts[0], 0.001f);
		assertEquals(320 - 100, pe.getParticleList().get(0).pts[1], 0.001f);
	}

	@Test
	public void thePointIsSteeredBeforeTheFieldAndRememberKeepsACopyApart() {
		World world = new World(480, 320);
		world.AddDeintegrationField(10, 10, World.TYPE_DEINTEGRATION, 5);
		// With only the deintegration field present, the angle and the size go to that field.
		world.setPointAngleSize(45, 30);
		assertEquals(45f, world.deintegration.angle, 0f);
		assertEquals(30f, world.deintegration.size, 0f);
		world.AddGravityPoint(50, 50, World.TYPE_EXPLOSION, 0, 90, 10, 10);
		// Once a gravity point exists, it takes the angle, and the size becomes its gravity. The
		// field's size stays 30.
		world.setPointAngleSize(120, 60);
		assertEquals(120f, world.point.angle, 0f);
		assertEquals(60f, world.point.gravity, 0f);
		assertEquals(30f, world.deintegration.size, 0f);

		ParticleSystem pe = system(world, 4000);
		world.ClearGravityPoints();
		pe.AddEffect(100, 100, pe.EFFECT_EXPLOSION, 2, 0, Color.RED, 12);
		// The remembered particle keeps its x through a step of 1 s while the live list's first
		// particle moves. So the list holds copies of the particles, not just a new list.
		ArrayList<ParticleSystem.Particle> remembered = pe.getParticleList();
		float x = remembered.get(0).pts[0];
		pe.Update(1f);
		assertEquals(x, remembered.get(0).pts[0], 0f);
		assertNotEquals(x, pe.getParticleList().get(0).pts[0], 0f);
	}

	@Test
	public void aPinchInsideTenPixelsDoesNothingAndAfterASpreadNoBurstTillRelease() {
		Settings settings = new Settings();
		settings.MaxCount = Settings.MAX_COUNT;
		Host host = Host.start(settings);
		int count = host.particles().size();
		host.touch(ACTION_DOWN, 110, 60);
		host.touch(ACTION_POINTER_DOWN, 110, 60, 210, 60);
		// The fingers start 100 px apart and close to 94, a change under 10 px, and no burst
		// follows. Closing to 80 then bursts.
		host.touch(ACTION_MOVE, 113, 60, 207, 60);
		assertEquals(count, host.particles().size());
		host.touch(ACTION_MOVE, 120, 60, 200, 60);
		assertTrue(host.particles().size() > count);
		host.touch(ACTION_POINTER_UP, 120, 60, 200, 60);
		host.touch(ACTION_UP, 120, 60);

		count = host.particles().size();
		host.touch(ACTION_DOWN, 110, 60);
		host.touch(ACTION_POINTER_DOWN, 110, 60, 210, 60);
		// The fingers spread first, from 100 to 120 px apart, then close to 60. No burst is added
		// while both fingers stay down.
		host.touch(ACTION_MOVE, 100, 60, 220, 60);
		host.touch(ACTION_MOVE, 130, 60, 190, 60);
		assertEquals(count, host.particles().size());
	}

	@Test
	public void rotationsGiveTheirTurnsAndTheEqualiserRisesWithTheLevel() {
		Settings settings = new Settings();
		settings.Visualizer = true;
		Host host = Host.start(settings);
		// Each row gives a display rotation to set and the turn getOrientation must then report.
		// The turn also depends on the rotation before: 0 after 1 gives 2, 3 after 3 gives 0, and
		// 2 after 3 gives -2.
		int[][] turns = { { 1, -2 }, { 0, 2 }, { 3, 2 }, { 3, 0 }, { 2, -2 }, { 1, -2 }, { 2, 2 }, { 3, 2 }, { 0, -2 } };
		for (int[] turn : turns) {
			shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(turn[0]);
			host.screen().sendEvent(GameScreen.EVENT_RECREATED);
			assertEquals(turn[1], host.screen().getOrientation());
		}

		// Only bytes 2 and 3 of the FFT are nonzero. After one frame, the column at width / 2 - 8
		// + 3 must be lit 8 px above the bottom but still black 24 px above it.
		byte[] fft = new byte[8];
		fft[2] = 3;
		fft[3] = 4;
		host.screen().updateVisualizer(fft);
		host.frame(0);
		int x = host.activity.getWidth() / 2 - fft.length + 3, bottom = host.activity.getHeight();
		assertNotEquals(Color.BLACK, host.buffer.getPixel(x, bottom - 8));
		assertEquals(Color.BLACK, host.buffer.getPixel(x, bottom - 24));
	}

	@Test
	public void clearRepaintsEvenInEternityAndAFailedScreenshotSaysSo() throws Exception {
		Settings settings = new Settings();
		settings.Eternity = true;
		Host host = Host.start(settings);
		// The buffer is painted white first, so black at (5, 5) shows that the clear repainted it
		// even with Eternity on.
		host.canvas.drawColor(Color.WHITE);
		host.screen().sendEvent(GameScreen.EVENT_CLEAR);
		host.frame(0);
		assertEquals(0, host.particles().size());
		assertEquals(Color.BLACK, host.buffer.getPixel(5, 5));

		File folder = new File(Environment.getExternalStorageDirectory(), "image");
		folder.mkdirs();
		// A plain file named MagicArt sits where the screenshot folder goes, and Screenshot
		// returns null here.
		new File(folder, "MagicArt").createNewFile();
		assertNull(host.activity.render.Screenshot());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ListView list = (ListView) host.activity.findViewById(R.id.left_drawer);
		// With permission granted, drawer item 3 shows the save error toast, and MagicArt is still
		// not a folder.
		list.performItemClick(null, 3, list.getItemIdAtPosition(3));
		assertEquals(host.activity.getString(R.string.img_save_error), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(folder, "MagicArt").isDirectory());
	}
}
