/*
 * On each alarm broadcast, asks the step detector to schedule the next alarm. It then starts a
 * loop that feeds accelerometer X and Y readings to the detector and passes each new step count to
 * the player's started adventure.
 */
package com.galralix.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.badlogic.gdx.Gdx;

public class AlarmReceiver extends BroadcastReceiver
{
    int debugCnt = 0;
    /**
     * The last count sent to the adventure, so the adventure is updated only when the detector's
     * count changes.
     */
    private int stepCount;
    int pollsCount = 0;
    /**
     * Bound to the looper of the thread that constructs the receiver, so every reposted poll runs
     * on that thread.
     */
    final Handler handler = new Handler();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.i("warmage", "onreceive + debugCnt: " + debugCnt++);
        pollsCount = 0;
        StepDetector.getInstance().scheduleNext();

        System.out.print("This should happen every ten seconds.");
        pollStepDetector();
    }

    // Feeds accelerometer data to the step detector and reschedules itself.
    private void pollStepDetector() {
        if (Gdx.input != null) {
            float mSensorX = Gdx.input.getAccelerometerX();
            float mSensorY = Gdx.input.getAccelerometerY();
            StepDetector.getInstance().poll(mSensorX, mSensorY);

            if (stepCount != StepDetector.getInstance().getStepCount() && Player.getInstance() != null && Player.getInstance().getAdventure() != null && Player.getInstance().getAdventure().isStarted()) {
                stepCount = StepDetector.getInstance().getStepCount();

                // Sends the cumulative count. Example: a detector count of 12 after a cached 10
                // sends 12.
                Player.getInstance().getAdventure().update(stepCount,0);
            }
        }
        // Reposts with a 1 ms delay even when Gdx.input is null, so polling carries on until input
        // exists.
        handler.postDelayed(new Runnable() {
            public void run() {
                pollStepDetector();
            }
        }, 1);
    }

    private void sleep(int i) {
        try {
            Thread.sleep(i);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }
}
