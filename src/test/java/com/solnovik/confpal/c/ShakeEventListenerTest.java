/*
 * Checks that ShakeEventListener reports one shake for three quick strong swings on the x axis,
 * ignores a weak reading, and holds back a second shake within the same two seconds.
 */
package com.solnovik.confpal.c;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ShakeEventListenerTest {

    /**
     * An accelerometer event with only the x value set, and y and z at zero.
     */
    private static SensorEvent event(float x) {
        return SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {x, 0, 0}).build();
    }

    @Test
    public void threeQuickDirectionChangesAreOneShakeAndTheNextIsHeldBack() {
        // An array, so the anonymous listener can change the count.
        final int[] shakes = {0};
        ShakeEventListener listener = new ShakeEventListener();
        listener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
            public void onShake() {
                shakes[0]++;
            }
        });
        listener.onSensorChanged(event(5));   // too weak: not counted
        for (int i = 0; i < 3; i++) {
            // Readings of 20, -20, 20: three strong values whose sign flips.
            listener.onSensorChanged(event(i % 2 == 0 ? 20 : -20));
        }
        assertEquals(1, shakes[0]);
        for (int i = 0; i < 3; i++) {
            listener.onSensorChanged(event(i % 2 == 0 ? 20 : -20));
        }
        assertEquals("a second shake within two seconds is held back", 1, shakes[0]);
    }
}
