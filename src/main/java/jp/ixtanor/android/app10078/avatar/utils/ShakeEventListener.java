/*
 * Tracks accelerometer events whose summed change from the last counted reading exceeds MIN_FORCE.
 * Three counted events, each less than 200 ms after the previous one and all within 400 ms of the
 * first, call onShake, and then the state resets.
 */
package jp.ixtanor.android.app10078.avatar.utils;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * 加速度センサーで端末を振ったことを検出するリスナ.
 * 短い間に加速度が一定以上、何度か向きを変えて変化したら振ったと判定する.
 */
public class ShakeEventListener implements SensorEventListener {

	/** 振ったと判定する加速度の変化量 */
	private static final int MIN_FORCE = 10;

	/** 振ったと判定する向きの変化の回数 */
	private static final int MIN_DIRECTION_CHANGE = 3;

	/** 向きの変化の最大間隔(ms) */
	private static final int MAX_PAUSE_BETWEEN_DIRECTION_CHANGE = 200;

	/** 振る動作全体の最大時間(ms) */
	private static final int MAX_TOTAL_DURATION_OF_SHAKE = 400;

	private long mFirstDirectionChangeTime = 0;
	private long mLastDirectionChangeTime;
	private int mDirectionChangeCount = 0;

	private float lastX = 0;
	private float lastY = 0;
	private float lastZ = 0;

	private OnShakeListener mShakeListener;

	/**
	 * 振ったときに呼ばれるリスナ.
	 */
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

		// Compares the sums of the axes, not the change on each axis. After a reset the reference
		// is 0, so a reading of (3, 2, 7) sums to 12 and counts.
		float totalMovement = Math.abs(x + y + z - lastX - lastY - lastZ);

		if (totalMovement > MIN_FORCE) {
			long now = System.currentTimeMillis();

			// Zero means no shake is in progress, so the first strong event starts the timing.
			if (mFirstDirectionChangeTime == 0) {
				mFirstDirectionChangeTime = now;
				mLastDirectionChangeTime = now;
			}

			// For the first event, now equals the times just set, so the gap is 0 and the event
			// counts. A gap of 200 ms or more resets instead, and that event itself is not
			// counted.
			if (now - mLastDirectionChangeTime < MAX_PAUSE_BETWEEN_DIRECTION_CHANGE) {
				mLastDirectionChangeTime = now;
				mDirectionChangeCount++;

				lastX = x;
				lastY = y;
				// The reference moves only on counted events, so weak readings in between do not
				// shift it.
				lastZ = z;

				if (mDirectionChangeCount >= MIN_DIRECTION_CHANGE) {
					if (now - mFirstDirectionChangeTime < MAX_TOTAL_DURATION_OF_SHAKE) {
						if (mShakeListener != null) {
							mShakeListener.onShake();
						}
					}
					// Resets after the third count even when the shake took 400 ms or more, so a
					// slow shake starts over without firing.
					resetShakeParameters();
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

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
