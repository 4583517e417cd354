/*
 * Runs the first-launch flows of MainActivity through Host: the tutorial steps, the changelog
 * after an upgrade and the request to rate the app. The tests seed shared preferences before
 * Host.start, then advance time with Host.idleFor and read the snackbar text, dialogs, started
 * intents and the activity's Tutorial counter. ShadowAlertDialog.reset comes before each second
 * start, so a missing dialog there means the first run's answer was remembered.
 */
package com.lorledex.magicart_free;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WelcomeTest {
	@Test
	public void theTutorialPlaysItsStepsAsTheUserPaintsSpreadsPinchesAndTurns() {
		Host host = Host.start();
		// The 4500 ms wait lets the first-time snackbar appear; its action then starts the
		// tutorial.
		Host.idleFor(4500);
		assertEquals(host.activity.getString(R.string.tutorial_snack_first_time), snackbarText(host));
		host.activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
		View surface = host.activity.findViewById(R.id.textSurface);
		View handIn = host.activity.findViewById(R.id.image_tutorial_hand_in);
		View handOut = host.activity.findViewById(R.id.image_tutorial_hand_out);

		Host.idleFor(45000);
		assertTrue(drawsSomething(surface));
		// After the wait, the tutorial stands at step 2, with the hand-in hint animating; a
		// one-finger drag moves it to 3.
		assertEquals(2, host.activity.Tutorial);
		assertNotNull(handIn.getAnimation());
		host.drag(60, 60, 80, 60);
		assertEquals(3, host.activity.Tutorial);

		Host.idleFor(45000);
		assertEquals(4, host.activity.Tutorial);
		assertNotNull(handOut.getAnimation());
		// Fingers at 140 and 180 move to 110 and 210 on one row, spreading apart from 40 to 100
		// pixels; this moves the tutorial from 4 to 5.
		twoFingers(host, 140, 235, 180, 235, 110, 235, 210, 235);
		assertEquals(5, host.activity.Tutorial);

		Host.idleFor(45000);
		// Fingers at 90 and 230 move to 130 and 190, pinching from 140 to 60 pixels apart; the
		// tutorial jumps two steps, from 5 to 7.
		twoFingers(host, 90, 235, 230, 235, 130, 235, 190, 235);
		assertEquals(7, host.activity.Tutorial);

		Host.idleFor(45000);
		// The fingers keep their horizontal spread but tilt, one down to y 275 and one up to 195,
		// turning the pair; the tutorial goes from 7 to 9.
		twoFingers(host, 140, 235, 180, 235, 110, 275, 210, 195);
		assertEquals(9, host.activity.Tutorial);

		Host.idleFor(11000);
		// Once finished, the tutorial offers itself again and hides the text surface.
		assertEquals(host.activity.getString(R.string.tutorial_snack_again), snackbarText(host));
		assertEquals(View.GONE, surface.getVisibility());
	}

	/** Two fingers come down at the first pair of points, move to the second pair and lift. */
	private static void twoFingers(Host host, float... xy) {
		// Pointer events need the first finger down alone before the second joins; the lift
		// mirrors this, with both fingers reported until the last goes up.
		host.touch(ACTION_DOWN, xy[0], xy[1]);
		host.touch(ACTION_POINTER_DOWN, xy[0], xy[1], xy[2], xy[3]);
		host.touch(ACTION_MOVE, xy[4], xy[5], xy[6], xy[7]);
		host.touch(ACTION_POINTER_UP, xy[4], xy[5], xy[6], xy[7]);
		host.touch(ACTION_UP, xy[4], xy[5]);
	}

	private static String snackbarText(Host host) {
		return ((TextView) host.activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
	}

	private static boolean drawsSomething(View view) {
		// Transparent pixels are 0, so any nonzero pixel means the view drew something; a
		// zero-sized view would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		for (int x = 0; x < bitmap.getWidth(); x++)
			for (int y = 0; y < bitmap.getHeight(); y++)
				if (bitmap.getPixel(x, y) != 0) return true;
		return false;
	}

	@Test
	public void afterAnUpgradeTheChangelogShowsOnceThenTheWelcome() {
		// A stored last_version of 1 makes this launch look like an upgrade, which shows the
		// changelog before the welcome.
		RuntimeEnvironment.getApplication().getSharedPreferences("MagicArtSettings", Context.MODE_PRIVATE)
				.edit().putInt("last_version", 1).commit();
		Host host = Host.start();
		AlertDialog changelog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(host.activity.getString(R.string.changelog_title), shadowOf(changelog).getTitle().toString());
		changelog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idleFor(4500);
		assertEquals(host.activity.getString(R.string.tutorial_snack_first_time), snackbarText(host));

		ShadowAlertDialog.reset();
		Host again = Host.start();
		// The second start shows no changelog, then welcomes the user back instead of first time.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Host.idleFor(4500);
		assertEquals(again.activity.getString(R.string.tutorial_snack_welcome_back), snackbarText(again));
	}

	@Test
	public void afterEnoughLaunchesAndDaysTheUserIsAskedOnceToRateTheApp() {
		// Six launches counted and a first launch at 1 ms after the epoch let the rating dialog
		// show on this start.
		RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE)
				.edit().putLong("launch_count", 6).putLong("date_firstlaunch", 1).commit();
		Host host = Host.start();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(host.activity.getString(R.string.rate_title), shadowOf(rate).getTitle().toString());
		rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		Intent store = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The positive button opens the store page of this package.
		assertEquals(Uri.parse("market://details?id=com.lorledex.magicart_free"), store.getData());

		ShadowAlertDialog.reset();
		Host.start();
		// After that answer a new start shows no rating dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
