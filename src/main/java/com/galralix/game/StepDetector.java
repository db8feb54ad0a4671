/*
 * Counts walking steps from accelerometer X and Y readings by watching the combined signal swing
 * between peaks and troughs. Callers feed readings to poll, which ignores them until 500 ms have
 * passed since the last counted step, then tracks direction changes and counts a step when a swing
 * is large and close in size to the one before. One shared instance comes from getInstance, and
 * poll locks on it while updating the running state.
 */
package com.galralix.game;

import java.util.Date;

public class StepDetector {
       private float mLimit = 1.9f;
       private float mLastValues[] = new float[3*2];
       private float mScale[] = new float[2];
       private float mYOffset;

       private float mLastDirections[] = new float[3*2];
       private float mLastExtremes[][] = { new float[3*2], new float[3*2] };
       private float mLastDiff[] = new float[3*2];
       private int mLastMatch = -1;
       private int stepCount = 0;
       private WarMageGame game;
       private Date lastStepTimeStamp;

       public StepDetector() {
           int h = 480;
           this.mYOffset = h * 0.5f;
           this.mScale[0] = -12.236594f;
           lastStepTimeStamp = new Date();
       }

	private static StepDetector instance = null;

	public static StepDetector getInstance ()
	{
		if (instance == null)
			instance = new StepDetector();

		return instance;
	}

       public int poll(float accelX, float accelY) {
               float vSum = 0;
       	synchronized (this) {
       		int millis = (int) (new Date().getTime() - lastStepTimeStamp .getTime());
       		if (millis > 500 ) {
       			for (int i=0 ; i<3 ; i++) {
       				// With the offset of 240 and both readings at 0, vSum is 480 and v is 160;
       				// each unit of acceleration shifts v by about -4.08.
       				vSum = mYOffset + accelX * mScale[0];
       				vSum += mYOffset + accelY * mScale[0];
       			}
       			int k = 0;
       			float v = vSum / 3;

       			float direction = (v > mLastValues[k] ? 1 : (v < mLastValues[k] ? -1 : 0));
       			if (direction == - mLastDirections[k]) {
       				// Direction changed
       				int extType = (direction > 0 ? 0 : 1); // minimum or maximum
       				mLastExtremes[extType][k] = mLastValues[k];
       				float diff = Math.abs(mLastExtremes[extType][k] - mLastExtremes[1 - extType][k]);

       				if (diff > mLimit) {

       					// Example: with a previous swing of 3, the new swing must exceed 2 and
       					// stay below 9 to count.
       					boolean isAlmostAsLargeAsPrevious = diff > (mLastDiff[k]*2/3);
       					boolean isPreviousLargeEnough = mLastDiff[k] > (diff/3);
       					// Rejects a step at the opposite kind of extreme from the last counted
       					// one.
       					boolean isNotContra = (mLastMatch != 1 - extType);

       					if (isAlmostAsLargeAsPrevious && isPreviousLargeEnough && isNotContra) {
       						lastStepTimeStamp = new Date();
       						incStepCount();
       						System.out.print(".");
       						mLastMatch = extType;
       					}
       					else {
       						mLastMatch = -1;
       					}
       				}
       				mLastDiff[k] = diff;
       			}
       			mLastDirections[k] = direction;
       			mLastValues[k] = v;
       		}
		}
               return stepCount;
       }

       private void incStepCount () {
               System.out.println("step: " + stepCount);
               stepCount++;
       }

	public int getStepCount() {
		return stepCount;
	}

	public void scheduleNext() {
		if (game != null && game.getCallback()!=null)
			game.getCallback().startService();
	}

	public void setGame(WarMageGame game) {
		this.game = game;
	}
}
