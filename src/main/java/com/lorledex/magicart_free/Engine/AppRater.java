/*
 * Counts each call to app_launched in private preferences together with the time of the first
 * counted launch, and shows a three-button rating dialog once both thresholds are met. The
 * dialog's buttons write back into the same preferences through the editor that app_launched
 * opened, so a later launch sees the choice made.
 */
package com.lorledex.magicart_free.Engine;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.lorledex.magicart_free.R;

/**
 * Counts the launches and, after enough launches and days, asks once to rate the app in its
 * store. The store itself is another app: rating only sends it the view intent.
 */
public class AppRater {
	private static final String PREFS = "apprater";
	private static final String KEY_LAUNCH_COUNT = "launch_count";
	private static final String KEY_FIRST_LAUNCH = "date_firstlaunch";
	private static final String KEY_DONT_SHOW = "dontshowagain";
	private static final int LAUNCHES_UNTIL_PROMPT = 7;
	private static final long DAYS_UNTIL_PROMPT = 3;

	public static void app_launched(final Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
		final SharedPreferences.Editor editor = prefs.edit();
		// A missing count reads as 0, so the first launch stores 1 and the prompt can come on the
		// seventh at the earliest.
		long launchCount = prefs.getLong(KEY_LAUNCH_COUNT, 0) + 1;
		editor.putLong(KEY_LAUNCH_COUNT, launchCount);
		long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, 0);
		// Zero means no first launch has been recorded yet; the later-button overwrites this
		// value, which restarts the day count.
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
			editor.putLong(KEY_FIRST_LAUNCH, firstLaunch);
		}
		editor.commit();

		// DAYS_UNTIL_PROMPT is a long, so the product is computed as a long: 3 days make
		// 259,200,000 ms after the first launch. Because the count keeps growing, once seven
		// launches have passed only the days and the never-again flag hold back later prompts.
		if (!prefs.getBoolean(KEY_DONT_SHOW, false) && launchCount >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000) {
			showRateDialog(context, editor);
		}
	}

	/**
	 * 1 on the first launch.
	 */
	public static int getLaunchCount(Context context) {
		// Narrows the stored long to int; it is 0 before app_launched has ever run.
		return (int) context.getSharedPreferences(PREFS, 0).getLong(KEY_LAUNCH_COUNT, 0);
	}

	private static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.rate_title);
		builder.setMessage(R.string.rate_message);
		builder.setPositiveButton(R.string.rate_button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The choice is stored before the view intent is sent, so when no app takes the
				// intent the click still ends the prompts.
				editor.putBoolean(KEY_DONT_SHOW, true).commit();
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + context.getPackageName())));
				} catch (ActivityNotFoundException e) {
				}
			}
		});
		builder.setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Asks again once as many days have passed again.
				editor.putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis()).commit();
			}
		});
		builder.setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				editor.putBoolean(KEY_DONT_SHOW, true).commit();
			}
		});
		builder.show();
	}
}
