/*
 * Starts the main screen through Host under Robolectric with native graphics and operates its
 * drawer, its popup and options menus, and its round tools button with the fan that opens from it.
 * Each test checks the effects on the particle list, the pause state, started intents, dialogs and
 * stored settings. Particle counts taken before and after an action show what each entry did, and
 * the entries' drawer positions depend on SaveStateUndo.
 */
package com.lorledex.magicart_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import me.velronia.circularbutton.lib.CircularButton;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlsTest {
	@Test
	public void theDrawerPausesTheScreenAndItsEntriesDoTheirWork() throws Exception {
		Settings settings = new Settings();
		settings.MaxCount = Settings.MAX_COUNT;
		Host host = Host.start(settings);
		ListView list = (ListView) host.activity.findViewById(R.id.left_drawer);
		// The list has one position before its entries, so seven entries give a count of 8 and the
		// first entry sits at position 1; with the default settings that entry is the undo
		// restore.
		assertEquals(1 + 7, list.getCount());
		assertEquals(host.activity.getString(R.string.restore_state_undo), list.getItemAtPosition(1));

		// The count before painting; the undo restore must give back exactly this number.
		int logo = host.particles().size();
		host.drag(60, 60, 80, 60);
		assertTrue(host.particles().size() > logo);
		host.activity.findViewById(R.id.image_drawer).performClick();
		Host.idleFor(1000);
		// Opening the drawer must pause the screen, and taking an entry must resume it.
		assertTrue(host.paused());
		click(list, 1);
		Host.idleFor(1000);
		assertFalse(host.paused());
		assertEquals(logo, host.particles().size());

		// Entry 6 opens settings with the current Settings as a parcelable under key_settings;
		// entry 2 then clears every particle.
		click(list, 6);
		Intent settingsIntent = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(SettingsTabsActivity.class.getName(), settingsIntent.getComponent().getClassName());
		assertNotNull(settingsIntent.getParcelableExtra("key_settings"));
		click(list, 2);
		assertEquals(0, host.particles().size());

		settings.SaveStateUndo = false;
		// Returning with SaveStateUndo off rebuilds the drawer with one more entry: position 1
		// becomes an explicit save and position 2 a restore, which the drags around them check.
		host.returnFromSettings(settings);
		list = (ListView) host.activity.findViewById(R.id.left_drawer);
		assertEquals(1 + 8, list.getCount());
		assertEquals(host.activity.getString(R.string.save_state), list.getItemAtPosition(1));
		host.drag(60, 60, 80, 60);
		int painted = host.particles().size();
		click(list, 1);
		host.drag(60, 90, 80, 90);
		assertTrue(host.particles().size() > painted);
		click(list, 2);
		// The restore drops the second drag and keeps the first, because the state was saved
		// between them.
		assertEquals(painted, host.particles().size());
		click(list, 8);
		assertTrue(host.activity.isFinishing());
	}

	private static void click(ListView list, int position) {
		// Goes through the list's item-click path with no row view, using the id the adapter gives
		// for that position.
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
	}

	@Test
	public void theMenusOfferTheActionsAndPauseTheScreenWhileOpen() throws Exception {
		Settings settings = new Settings();
		settings.MaxCount = Settings.MAX_COUNT;
		settings.SaveStateUndo = false;
		Host host = Host.start(settings);
		host.activity.findViewById(R.id.image_menu).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// The popup holds eight items, and the screen stays paused while it is shown.
		assertEquals(8, popup.getMenu().size());
		assertTrue(host.paused());

		int logo = host.particles().size();
		popup.getMenu().performIdentifierAction(R.id.save_state, 0);
		host.drag(60, 60, 80, 60);
		assertTrue(host.particles().size() > logo);
		popup.getMenu().performIdentifierAction(R.id.restore_state, 0);
		assertEquals(logo, host.particles().size());
		popup.getMenu().performIdentifierAction(R.id.clear, 0);
		assertEquals(0, host.particles().size());
		popup.dismiss();
		assertFalse(host.paused());

		shadowOf(host.activity).clickMenuItem(R.id.settings);
		assertEquals(SettingsTabsActivity.class.getName(),
				shadowOf(host.activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(host.activity).clickMenuItem(R.id.exit);
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void theToolsButtonFansOutScreenshotEternityExplosionTypeAndColour() throws Exception {
		Host host = Host.start();
		CircularButton tools = (CircularButton) host.activity.findViewById(R.id.button_tools_main);
		View[] fan = { host.activity.findViewById(R.id.button_tools_1), host.activity.findViewById(R.id.button_tools_1_2),
				host.activity.findViewById(R.id.button_tools_2), host.activity.findViewById(R.id.button_tools_3) };
		// The fan starts hidden; a press on the main button held across one idle opens all four
		// fan buttons.
		assertEquals(View.GONE, fan[0].getVisibility());
		press(tools, MotionEvent.ACTION_DOWN, 10);
		Host.idle();
		press(tools, MotionEvent.ACTION_UP, 10);
		for (View button : fan)
			assertEquals(View.VISIBLE, button.getVisibility());

		// Painting white and then running a frame shows whether trails fade: with Eternity
		// switched on by the second fan button, the pixel stays white.
		host.canvas.drawColor(Color.WHITE);
		fan[1].performClick();
		host.frame(0.016f);
		assertEquals(Color.WHITE, host.buffer.getPixel(5, 5));

		fan[2].performClick();
		Spinner types = (Spinner) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0);
		// The explosion-type dialog's spinner lists 11 types; position 3 is later read back as
		// ExplosionType 3.
		assertEquals(11, types.getCount());
		types.setSelection(3);
		Host.idle();

		int h = fan[0].getHeight();
		press(tools, MotionEvent.ACTION_DOWN, 10);
		// Sliding from the main button to half a fan button's height above it presses the fourth
		// fan button but not the third, and releasing there opens the colour dialog.
		press(tools, MotionEvent.ACTION_MOVE, -0.5f * h);
		assertTrue(fan[3].isPressed() && !fan[2].isPressed());
		press(tools, MotionEvent.ACTION_UP, -0.5f * h);
		AlertDialog colours = ShadowAlertDialog.getLatestAlertDialog();
		((ColorPicker) colours.findViewById(R.id.picker)).setColor(Color.BLUE);
		colours.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();

		press(tools, MotionEvent.ACTION_DOWN, 10);
		Host.idle();
		// Releasing four fan heights above the main button reaches an action that needs storage
		// writing, so the permission rationale dialog appears.
		press(tools, MotionEvent.ACTION_UP, -4f * h);
		assertEquals(host.activity.getString(R.string.permission_storage_write),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// Pausing the activity must have stored all three choices, which a fresh Settings reads
		// back here.
		host.controller.pause();
		Settings saved = new Settings();
		saved.load(host.activity);
		assertTrue(saved.Eternity);
		assertEquals(Color.BLUE, saved.Color);
		assertEquals(3, saved.ExplosionType);
	}

	@Test
	public void aRoundButtonDrawsItsLayoutColourAndADarkerShadeWhilePressed() {
		Host host = Host.start();
		View tools = host.activity.findViewById(R.id.button_tools_main);
		int colour = host.activity.getResources().getColor(R.color.tool_button);
		assertEquals(colour, pixelOf(tools));
		tools.setPressed(true);
		int pressed = pixelOf(tools);
		// The pressed colour keeps the hue and scales the HSV value by 0.7, so every nonzero
		// channel falls; the test checks green and blue.
		assertTrue(Color.green(pressed) < Color.green(colour) && Color.blue(pressed) < Color.blue(colour));
	}

	/** A pixel of the drawn button inside its circle, clear of its icon. */
	private static int pixelOf(View button) {
		Bitmap bitmap = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
		button.draw(new Canvas(bitmap));
		return bitmap.getPixel(button.getWidth() / 2, button.getHeight() / 5);
	}

	@Test
	public void aScreenshotIsSavedAfterThePermissionAndSharedThroughAChooser() throws Exception {
		Host host = Host.start();
		ListView list = (ListView) host.activity.findViewById(R.id.left_drawer);
		// Drawer entry 3 asks for storage permission first, showing the rationale and pausing the
		// screen.
		click(list, 3);
		AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(host.activity.getString(R.string.permission_storage_write), shadowOf(rationale).getMessage());
		assertTrue(host.paused());
		rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		// Accepting the rationale requests the permission with request code 1, the same code the
		// result below is delivered with.
		assertEquals(1, shadowOf(host.activity).getLastRequestedPermission().requestCode);

		shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		host.activity.onRequestPermissionsResult(1, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_GRANTED });
		assertFalse(host.paused());
		// The granted result saves one picture, as wide as the screen, into image/MagicArt on
		// external storage.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "image/MagicArt").listFiles();
		assertEquals(1, saved.length);
		Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
		assertEquals(host.activity.getWidth(), picture.getWidth());

		Host.idleFor(500);
		// Half a second later the snackbar offers sharing; its chooser wraps a SEND whose stream
		// is the saved file's URI.
		TextView share = (TextView) host.activity.findViewById(android.support.design.R.id.snackbar_action);
		assertEquals(host.activity.getString(R.string.share_label), share.getText().toString());
		share.performClick();
		Intent chooser = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(saved[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));

		click(list, 4);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(host.activity).getNextStartedActivity().getAction());
	}

	@Test
	public void galleryOpensTheGalleryAppOrSaysThereIsNone() {
		Host host = Host.start();
		ListView list = (ListView) host.activity.findViewById(R.id.left_drawer);
		click(list, 5);
		assertTrue(shadowOf(host.activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_APP_GALLERY));
		// With activity checking on, Robolectric refuses intents that no activity resolves, so the
		// same entry now shows the no-gallery toast.
		shadowOf(host.activity.getApplication()).checkActivities(true);
		click(list, 5);
		assertEquals(host.activity.getString(R.string.toast_no_gallery), ShadowToast.getTextOfLatestToast());
	}

	private static void press(View button, int action, float y) {
		// Coordinates are relative to the button: x 10 and y 10 lie on it, and a negative y lies
		// above it, where the fan buttons are reached.
		button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0));
	}
}
