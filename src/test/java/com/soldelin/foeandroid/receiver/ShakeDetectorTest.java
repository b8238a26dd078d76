/*
 * Builds the activity without starting it, so that an accelerometer is on the sensor manager
 * before setup registers the app's listener. It then feeds two readings. It checks the values
 * ShakeDetector keeps and the one shake reported to the game.
 */
package com.soldelin.foeandroid.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.soldelin.foeandroid.GameLog;
import com.soldelin.foeandroid.Host;
import com.soldelin.foeandroid.foeandroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShakeDetectorTest {
    @Test
    public void shakeReachesTheGameAndTheLastReadingIsKept() {
        ActivityController<foeandroid> controller = Robolectric.buildActivity(foeandroid.class, Host.launcherIntent());
        ShadowSensorManager sensors = shadowOf(controller.get().getSystemService(SensorManager.class));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        controller.setup();

        // at rest: gravity only
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.80665f}).build());
        // Readings are kept divided by gravity with the sign reversed, so 9.80665 on z gives -1.
        assertEquals(-1, ShakeDetector.getDataZ(), 0.001);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {29.42f, 0, 9.80665f}).build());
        // 29.42 on x gives about -3 (29.42 / 9.80665 ≈ 3.0, negated), and this reading sends
        // exactly one onShake(1).
        assertEquals(-3, ShakeDetector.getDataX(), 0.001);
        assertEquals(List.of("onShake(1)"), GameLog.lines().stream().filter(l -> l.startsWith("onShake")).toList());
    }
}
