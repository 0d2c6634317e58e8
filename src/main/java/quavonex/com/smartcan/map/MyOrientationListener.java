/*
 * Wraps a SensorManager registration: start attaches this object to the default orientation sensor
 * at UI rate, and stop detaches it. Each reading is compared with the previous one before the
 * listener is called.
 */
package quavonex.com.smartcan.map;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports the device heading (degrees from the orientation sensor) to its listener when it turns
 * by more than one degree.
 */
public class MyOrientationListener implements SensorEventListener {
    private SensorManager sensorManager;
    private OnOrientationListener onOrientationListener;
    private float lastX;

    public MyOrientationListener(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void start() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // On devices without this sensor, start does nothing and no callbacks ever arrive.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        // Only values[0] is used, and lastX starts at 0. lastX is updated on every event, so slow
        // turns never add up: 10.0, then 10.8, then 11.6 reports nothing. A move from 359.5 to 0.3
        // counts as a jump of 359.2 and is reported.
        if (Math.abs(x - lastX) > 1.0 && onOrientationListener != null) {
            onOrientationListener.onOrientationChanged(x);
        }
        lastX = x;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void setOnOrientationListener(OnOrientationListener onOrientationListener) {
        this.onOrientationListener = onOrientationListener;
    }

    public interface OnOrientationListener {
        void onOrientationChanged(float x);
    }
}
