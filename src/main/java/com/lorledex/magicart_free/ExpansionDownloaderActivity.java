package com.lorledex.magicart_free;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.android.vending.expansion.zipfile.APKExpansionSupport;

/**
 * Stand-in for the store's expansion download service and its licence check, which are not
 * rebuilt here. The licence check always refuses, so nothing is downloaded: the screen only says
 * whether the main expansion file is already in place.
 */
public class ExpansionDownloaderActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView status = new TextView(this);
		status.setGravity(Gravity.CENTER);
		// Without the file, the licence check refuses the download.
		status.setText(isMusicPresent() ? R.string.expansion_present : R.string.expansion_refused);
		setContentView(status);
	}

	private boolean isMusicPresent() {
		try {
			return APKExpansionSupport.getAPKExpansionZipFile(this, 1060402, 0).getAllEntries().length > 0;
		} catch (Exception e) {
			return false;
		}
	}
}
