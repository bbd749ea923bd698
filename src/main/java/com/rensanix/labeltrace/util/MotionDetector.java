/*
 * Watches the accelerometer and asks CameraManager to refocus when the device moves. The
 * constructor registers for readings at once, and each reading updates a per-axis low-pass filter.
 * If any axis differs from its filtered value by more than 0.5, autoFocus is called. stop
 * unregisters the listener.
 */
package com.rensanix.labeltrace.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 手机移动传感器，发出对焦请求
 */
public class MotionDetector implements SensorEventListener {
    private static final String TAG = MotionDetector.class.getSimpleName();

    private Context context;
    private CameraManager listener;
    private SensorManager sensorManager;

    private float[] filteredValues = new float[3];
    /**
     * Weight kept from the previous filtered value, so each reading moves the filter 20 percent of
     * the way toward the new value.
     */
    private final float smoothing = 0.8f;

    private void startListening() {
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
    }

    private void stopListening() {
        sensorManager.unregisterListener(this);
    }

    private void setupSensor() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Without an accelerometer no listener is registered, and motion never triggers focusing.
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
            Logger.logError(TAG, "手机不支持加速传感器");
            return;
        }

        startListening();
    }

    /**
     * 构造函数
     *
     * @param listener 移动监听者
     */
    public MotionDetector(Context context, CameraManager listener) {
        this.listener = listener;
        this.context = context;
        setupSensor();
    }


    public void stop() {
        stopListening();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            try {
                filteredValues[0] = filteredValues[0] * smoothing + event.values[0] * (1.0f - smoothing);
                filteredValues[1] = filteredValues[1] * smoothing + event.values[1] * (1.0f - smoothing);
                filteredValues[2] = filteredValues[2] * smoothing + event.values[2] * (1.0f - smoothing);
                // Starting from zero, a steady reading of 9.8 leaves a gap of 9.8 × 0.8^n after n
                // readings, which stays above 0.5 for the first 13 readings; focus is therefore
                // requested right after start even when still, and CameraManager drops requests
                // while one is pending.
                if ((Math.abs(event.values[0] - filteredValues[0]) > 0.5)
                        || (Math.abs(event.values[1] - filteredValues[1]) > 0.5)
                        || (Math.abs(event.values[2] - filteredValues[2]) > 0.5)) {
                    if (listener != null) {
                        listener.autoFocus();
                    }
                }

            } catch (Exception e) {
                Logger.logException(TAG, "对焦失败", e);
            }

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
