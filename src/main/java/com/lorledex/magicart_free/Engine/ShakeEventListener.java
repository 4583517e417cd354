package com.lorledex.magicart_free.Engine;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells the accelerometer's shakes apart from lying still or turning slowly: a shake is a few
 * strong movements, each soon after the last.
 */
public class ShakeEventListener implements SensorEventListener {
	/** Acceleration beyond gravity, in m/s², that counts as a strong movement. */
	private static final float MIN_FORCE = 10f;
	/** Strong movements that make one shake. */
	private static final int MIN_MOVEMENTS = 3;
	/** Longest pause between two movements of one shake, in ms. */
	private static final long MAX_PAUSE = 300;

	public interface OnShakeListener {
		void onShake();
	}

	private OnShakeListener mShakeListener;
	private int movements = 0;
	private long lastMovement = 0;

	public void setOnShakeListener(OnShakeListener listener) {
		mShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float force = (float) Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
		if (force < MIN_FORCE)
			return;

		long now = event.timestamp / 1000000;
		if (movements > 0 && now - lastMovement > MAX_PAUSE)
			movements = 0;
		lastMovement = now;
		if (++movements >= MIN_MOVEMENTS) {
			movements = 0;
			if (mShakeListener != null)
				mShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
