/*
 * Turns raw accelerometer samples into shake callbacks. Each sample is compared with the previous
 * one. Jumps above MIN_FORCE are counted as long as they stay within MAX_PAUSE of each other, and
 * the listener fires when enough of them fall within MAX_DURATION. The counters live in the
 * instance, so one listener should serve one sensor stream.
 */
package com.solnovik.confpal.c;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Accelerometer listener that reports a shake: at least MIN_DIRECTION_CHANGE strong movements,
 * each within MAX_PAUSE ms of the previous one, all within MAX_DURATION ms.
 */
public class ShakeEventListener implements SensorEventListener {

	static final float MIN_FORCE = 10f;
	static final int MIN_DIRECTION_CHANGE = 3;
	static final long MAX_PAUSE = 200;
	static final long MAX_DURATION = 400;

	private long firstChangeTime = 0;
	private long lastChangeTime = 0;
	private int directionChangeCount = 0;
	private boolean hasLast = false;
	private float lastX, lastY, lastZ;

	private OnShakeListener mShakeListener;

	public interface OnShakeListener {
		void onShake();
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent se) {
		float x = se.values[0];
		float y = se.values[1];
		float z = se.values[2];
		// The first sample only sets the baseline; there is nothing yet to compare it with.
		if (!hasLast) {
			hasLast = true;
			lastX = x;
			lastY = y;
			lastZ = z;
			return;
		}
		// Movement is the change in the summed axes, not a vector length. For example, going from
		// (0, 9.8, 0) to (12, 9.8, 0) changes the sum by 12, which is above MIN_FORCE. Opposite
		// changes on two axes cancel out.
		float movement = Math.abs(x + y + z - lastX - lastY - lastZ);
		lastX = x;
		lastY = y;
		lastZ = z;
		if (movement <= MIN_FORCE) {
			return;
		}
		long now = System.currentTimeMillis();
		// A first move, or a gap over MAX_PAUSE since the last one, starts a new run timed from
		// now.
		if (directionChangeCount == 0 || now - lastChangeTime > MAX_PAUSE) {
			firstChangeTime = now;
			directionChangeCount = 0;
		}
		lastChangeTime = now;
		directionChangeCount++;
		// With moves at 0, 150 and 300 ms, the count reaches 3 and 300 - 0 < 400, so onShake
		// fires. With moves at 0, 190 and 390 ms it also fires. The count resets either way, so
		// the next shake needs three fresh moves.
		if (directionChangeCount >= MIN_DIRECTION_CHANGE) {
			if (now - firstChangeTime < MAX_DURATION && mShakeListener != null) {
				mShakeListener.onShake();
			}
			directionChangeCount = 0;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
