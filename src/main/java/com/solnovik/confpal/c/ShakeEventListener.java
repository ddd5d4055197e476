/*
 * Turns accelerometer-style readings into shake callbacks. onSensorChanged counts readings whose
 * summed axis change from a stored reference passes a force threshold. It fires the listener when
 * enough of these readings arrive close together and a cooldown since the last call has passed.
 * The reset helper clears the counters and reference after each shake or after a long pause. The
 * listener must be set before events arrive.
 */
package com.solnovik.confpal.c;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * detects shake gestures from sensor events
 *
 */
public class ShakeEventListener implements SensorEventListener {

	public static final String LOG_PREFIX_CONFPAL = "ShakeEventListener";

	private OnShakeListener mShakeListener;

	private static final int MIN_DIRECTION_CHANGE = 3;
	private static final int MAX_PAUSE_BETHWEEN_DIRECTION_CHANGE = 200;
	private static final int MAX_TOTAL_DURATION_OF_SHAKE = 400;
	private static final int MIN_FORCE = 15;
	private static final int INTERVAL_OF_SHAKES = 2000;
	private long lastCallingShakeTime = 0;

	private long mFirstDirectionChangeTime = 0;
	private long mLastDirectionChangeTime;
	private int mDirectionChangeCount = 0;

	private float lastX = 0;
	private float lastY = 0;
	private float lastZ = 0;

	public interface OnShakeListener {
		public void onShake();
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// no need to implement
	}

	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];

		// The sum of the three axes is compared with the sum stored at the last counted reading,
		// which is zero after a reset, so changes on different axes can cancel out.
		float totalMovement = Math.abs(x + y + z - lastX - lastY - lastZ);

		if (totalMovement > MIN_FORCE) {
			// gets the time
			long now = System.currentTimeMillis();

			// stores the first acceleration direction change
			if (mFirstDirectionChangeTime == 0) {
				mFirstDirectionChangeTime = now;
				mLastDirectionChangeTime = now;
			}

			// check if the last acceleration was long ago
			long lastChangeWasAgo = now - mLastDirectionChangeTime;
			// A gap of 200 ms or more since the last counted reading restarts the sequence, and
			// the current reading is not counted.
			if (lastChangeWasAgo < MAX_PAUSE_BETHWEEN_DIRECTION_CHANGE) {
				// stores the last direction
				mLastDirectionChangeTime = now;
				// The first reading counts as well, since its gap is zero. Three counted readings
				// spanning under 400 ms, more than 2000 ms after the previous shake, fire the
				// callback.
				mDirectionChangeCount++;

				lastX = x;
				lastY = y;
				lastZ = z;

				// check if there is the minimum direction change and leaves
				// time
				if (mDirectionChangeCount >= MIN_DIRECTION_CHANGE && (now - mFirstDirectionChangeTime) < MAX_TOTAL_DURATION_OF_SHAKE && (now - lastCallingShakeTime) > INTERVAL_OF_SHAKES) {
					lastCallingShakeTime = now;
					resetShakeParameters();
					mShakeListener.onShake();
				}

			} else {
				resetShakeParameters();
			}
		}

	}

	private void resetShakeParameters() {
		mFirstDirectionChangeTime = 0;
		mDirectionChangeCount = 0;
		mLastDirectionChangeTime = 0;
		lastX = 0;
		lastY = 0;
		lastZ = 0;
	}

	public void setOnShakeListener(OnShakeListener listener) {
		this.mShakeListener = listener;
	}
}
