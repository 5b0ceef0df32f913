package com.zalrotia.sdk.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.zalrotia.sdk.LvgApplication;

/**
 * Singleton that turns accelerometer and magnetic field readings into orientation angles and
 * reports only the pitch, in degrees, to one listener.
 */
public class LvgSensorManager implements SensorEventListener {

    private static LvgSensorManager instance = null;

    // Sensor as found on the phone
    private SensorManager sensorManager;
    private Sensor magnetometer;
    private Sensor accelerometer;

    // Magnetic sensor data
    private float[] magData = new float[3];
    // Accelerometer sensor data
    private float[] accelData = new float[3];
    // Rotation matrix
    private float[] mRIn = new float[9];
    // Rotation matrix remapped to the chosen coordinate system
    private float[] mROut = new float[mRIn.length];
    // Inclination matrix
    private float[] inclineMatrix = new float[9];
    //filler array to hold azimuth, pitch and roll values
    private float[] prefValues = new float[3];

    // Listener notified with pitch values
    public LvgSensorManagerEvents sensorUtilEvents;

    private int counter;
    private float yaw, pitch, roll;

    /**
     * The context is not used; initSensor reads the system service from LvgApplication.
     */
    private LvgSensorManager(Context context) {
        initSensor();
    }

    /**
     * Returns null until getInstance(Context) has created the instance.
     */
    public static LvgSensorManager getInstance() {
        return instance;
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized LvgSensorManager getInstance(Context context) {
        if (instance == null) {
            instance = new LvgSensorManager(context);
        }
        return instance;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Must be called on the same instance that registered, or the sensors keep delivering events.
     */
    public void onDestroy() {
        sensorManager.unregisterListener(this);
    }

    public void onPause() {
        sensorManager.unregisterListener(this);
    }

    /**
     * Listeners are registered only here, not in the constructor, so no readings arrive before the
     * first onResume.
     */
    public void onResume() {
        registerListeners();
    }

    private void initSensor() {
        // Get sensor manager
        sensorManager = (SensorManager) LvgApplication.getContext().getSystemService(Context.SENSOR_SERVICE);
        // Magnetic field sensor
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Accelerometer sensor
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    private void registerListeners() {
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Cloned because the framework may reuse the event's values array for later events.
            accelData = event.values.clone();
        }
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            magData = event.values.clone();
        }

        if (magData != null && accelData != null) {
            // Returns false when the rotation matrix cannot be computed, and that reading is
            // dropped.
            if (SensorManager.getRotationMatrix(mRIn, inclineMatrix, accelData, magData)) {

                //To compute the device’s relative orientation, call SensorManager.remapCoordinateSystem() to
                //map the rotation matrix returned by getRotationMatrix() into a new coordinate system.
                SensorManager.remapCoordinateSystem(mRIn, SensorManager.AXIS_X, SensorManager.AXIS_Y, mROut);
                // Compute orientation from the remapped matrix
                SensorManager.getOrientation(mROut, prefValues);

                // Calculate yaw, pitch and roll
                yaw = (float) Math.toDegrees(prefValues[0]);
                // getOrientation yields radians in azimuth, pitch, roll order.
                pitch = (float) Math.toDegrees(prefValues[1]);
                roll = (float) Math.toDegrees(prefValues[2]);

                // Throttle listener notifications
                if ((counter++) % 15 == 0) {
                    // The first computed reading notifies at once. After the reset to 1, counter
                    // runs 1 to 14 without notifying and hits 15 on the next one. So every 15th
                    // successful computation notifies.
                    if (null != sensorUtilEvents) { sensorUtilEvents.onChanged(pitch); }
                    counter = 1;
                }
            }
        }
    }

    public interface LvgSensorManagerEvents {
        public void onChanged(float pitch);
    }
}
