package com.lorledex.magicart_free;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ad service, which is not rebuilt here: the ad button opens this placeholder
 * banner instead of an ad.
 */
public class BannerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView banner = new TextView(this);
		banner.setText(R.string.banner_placeholder);
		banner.setGravity(Gravity.CENTER);
		banner.setBackgroundColor(0xFFFFD54F);
		banner.setTextColor(0xFF000000);
		setContentView(banner);
	}
}
