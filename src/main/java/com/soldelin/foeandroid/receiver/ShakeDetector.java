/*
 * Listens to three-axis sensor readings and keeps the latest one, in g units, in a static vector
 * that the static getters read. It calls a registered ShakeListener when the total acceleration
 * passes 2.7 g. Shakes closer together than 500 ms are ignored, and a gap of over 3 s restarts the
 * count passed to the listener.
 */
package com.soldelin.foeandroid.receiver;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {
    private static final int SHAKE_COUNT_RESET_TIME_MS = 3000;
    private static final int SHAKE_SLOP_TIME_MS = 500;
    private static final double SHAKE_THRESHOLD_GRAVITY = 2.7;

    private ShakeListener mListener;
    private long mShakeTimestamp;
    private int mShakeCount;

    static class Vec3 {
        public float x = 0.0f, y = 0.0f, z = 0.0f;
    }

    /**
     * Shared by every instance and written on every reading, even with no listener set; each axis
     * is negated and divided by standard gravity.
     */
    private static Vec3 data = new Vec3();


    public void setOnShakeListener(ShakeListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        data.x = -event.values[0] / SensorManager.GRAVITY_EARTH;
        data.y = -event.values[1] / SensorManager.GRAVITY_EARTH;
        data.z = -event.values[2] / SensorManager.GRAVITY_EARTH;

        if (mListener != null) {
            double x = event.values[0];
            double y = event.values[1];
            double z = event.values[2];

            double gX = x / SensorManager.GRAVITY_EARTH;
            double gY = y / SensorManager.GRAVITY_EARTH;
            double gZ = z / SensorManager.GRAVITY_EARTH;

            // gForce will be close to 1 when there is no movement.
            double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);

            if (gForce > SHAKE_THRESHOLD_GRAVITY) {
                // The timestamp starts at 0, so the first shake passes both checks. Example:
                // shakes at t, t+300, t+1000 and t+4500 ms report count 1, nothing, count 2, then
                // count 1 again after the 3500 ms gap.
                long now = System.currentTimeMillis();

                // ignore shake events too close to each other (500ms)
                if (mShakeTimestamp + SHAKE_SLOP_TIME_MS > now) {
                    return;
                }

                // reset the shake count after 3 seconds of no shakes
                if (mShakeTimestamp + SHAKE_COUNT_RESET_TIME_MS < now) {
                    mShakeCount = 0;
                }

                mShakeTimestamp = now;
                mShakeCount++;

                mListener.onShake(mShakeCount);
            }
        }
    }

    public static float getDataX() {
        return data.x;
    }

    public static float getDataY() {
        return data.y;
    }

    public static float getDataZ() {
        return data.z;
    }
}
