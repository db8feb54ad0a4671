/*
 * Tracks steps in the background from the accelerometer and feeds them to the game. Each reading
 * is remapped from device axes to screen axes using the current display rotation and passed to
 * StepDetector. When the detector's total changes, the new total is pushed into the player's
 * adventure. The listener is registered by onStartCommand, resume or onBind, but readings are only
 * handled while running is true. stopService and onDestroy clear running, and onDestroy also
 * unregisters the listener.
 */
package com.galralix.game;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

public class RSSPullService extends Service {
    /**
     * Last step total read from StepDetector; each reading is compared against it, so the
     * adventure is updated only when the total changes.
     */
    int stepCount = 0;
    private SensorManager mySensorManager;
    private Sensor mAccelerometer;

    /**
     * Gates sensor handling, so readings that arrive while it is false are dropped. onStartCommand
     * and resume set it; stopService and onDestroy clear it.
     */
    protected boolean running;

    public RSSPullService() {
    }

    public RSSPullService(String s) {
    }

    private final SensorEventListener mySensorEventListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            System.out.println("onSensorChanged() happened");
            if (running) {
                // Both axes stay 0 if the rotation matches none of the cases below.
                float mSensorX = 0, mSensorY = 0;
                // Turns device axes into screen axes for the current rotation; at ROTATION_90 a
                // reading of x=2, y=5 becomes X=-5, Y=2.
                switch (((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()) {
                    case Surface.ROTATION_0:
                        mSensorX = event.values[0];
                        mSensorY = event.values[1];
                        break;
                    case Surface.ROTATION_90:
                        mSensorX = -event.values[1];
                        mSensorY = event.values[0];
                        break;
                    case Surface.ROTATION_180:
                        mSensorX = -event.values[0];
                        mSensorY = -event.values[1];
                        break;
                    case Surface.ROTATION_270:
                        mSensorX = event.values[1];
                        mSensorY = -event.values[0];
                        break;
                }
                StepDetector.getInstance().poll(mSensorX, mSensorY);
                if (stepCount != StepDetector.getInstance().getStepCount()) {
                    stepCount = StepDetector.getInstance().getStepCount();
                    Log.d("TheftAlertService1", "stepCount " + stepCount);
                    Player.getInstance().getAdventure().update(stepCount, 0);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {}
    };

    public int onStartCommand(Intent intent, int flags, int startId) {
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        if (mySensorManager == null) {
            mySensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        }
        mAccelerometer = mySensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The same listener object is used by every registration path, so the single unregister in
        // onDestroy removes it.
        mySensorManager.registerListener(mySensorEventListener, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);

        Log.d("Background service", "Service registered at sensor manager");
        System.out.println("onStartCommand() listener registered");
        running = true;

        return START_STICKY;
    }
    public void resume(){
        mySensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mySensorManager.registerListener(mySensorEventListener, mySensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        Log.d("Background service", "Service registered at sensor manager");
        System.out.println("onStartCommand() listener registered");
        running = true;
    }

    @Override
    public boolean stopService(Intent name) {
        // Only stops event processing; the listener stays registered until onDestroy.
        running = false;
        return super.stopService(name);
    }

    @Override
    public void onDestroy() {
        running = false;
        if (mySensorManager != null) {
            mySensorManager.unregisterListener(mySensorEventListener);
        }
        super.onDestroy();
    }

    public void start(Intent  intent){
        startService(intent);
    }

   @Override
    public IBinder onBind(Intent intent) {
       // Registers without setting running, so readings are ignored until onStartCommand or resume
       // runs; returning null offers no binding interface.
       mySensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
       mySensorManager.registerListener(mySensorEventListener, mySensorManager
               .getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        Log.d("TheftAlertService1", "Inside shake onHandleEvent");
        return null;
    }
}
