/*
 * Robolectric tests of the Android background services: the alarm that the game's callback
 * schedules and cancels, and the path from an alarm through AlarmReceiver and StepDetector to the
 * adventure log. Both tests build AndroidLauncher with the GL shadows, so the game singleton and
 * Player exist before any service is touched. The second test does not move a real sensor: it
 * feeds made-up accelerometer events to the listeners registered on the shadow SensorManager.
 */
package com.galralix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;

import com.galralix.game.adventure.Adventure;
import com.galralix.game.units.UnitFactory;
import com.galralix.game.units.UnitType;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AndroidHost.ShadowAndroidGraphics.class, AndroidHost.ShadowGLES20.class })
public class AndroidServicesTest {

	@Test
	public void backgroundServiceSetsTheExactAlarmAndCancelsIt() {
		AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		ShadowAlarmManager alarms = shadowOf(launcher.getSystemService(AlarmManager.class));
		// Taken before startService: the alarm should fire about ten seconds after this time.
		long now = System.currentTimeMillis();
		WarMageGame.getInstance().getCallback().startService();

		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertTrue(alarm.isAllowWhileIdle());
		// The trigger must fall within one second of now plus 10000 ms. For example, now = 0
		// allows any trigger from 9001 to 10999.
		assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 10000) < 1000);
		// The alarm's PendingIntent must start AlarmReceiver.
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());

		WarMageGame.getInstance().getCallback().stopService();
		assertNull(alarms.getNextScheduledAlarm());
	}

	/**
	 * The phone swings from side to side; each alarm starts the receiver's polling, and every
	 * fifth step (from the second on) writes an event into the running adventure's log.
	 */
	@Test
	public void stepsCountedByTheAlarmReceiverAdvanceTheAdventure() throws Exception {
		// Only created at first: the accelerometer is added to the shadow SensorManager before the
		// activity starts and resumes.
		ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class).create();
		AndroidLauncher launcher = controller.get();
		SensorManager sensors = launcher.getSystemService(SensorManager.class);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		controller.start().resume().visible();
		AndroidHost.frame();

		Adventure adventure = Player.getInstance().getAdventure();
		adventure.setAdventurer(new UnitFactory().build(UnitType.DWARF_FIGHTER, 0, 0, Team.LEFT));
		adventure.start();
		// Baseline values: the test checks only that both grow.
		int logSize = adventure.getLog().size();
		int steps = StepDetector.getInstance().getStepCount();

		// An empty Intent is enough to start the receiver.
		new AlarmReceiver().onReceive(launcher, new Intent());
		// The loop runs for at most 40 swings, about 21 seconds of sleep, and stops as soon as the
		// log grows.
		for (int i = 0; i < 40 && adventure.getLog().size() == logSize; i++) {
			// The detector counts no step within 500 ms of the last one.
			Thread.sleep(520);
			// The sign alternates, so x swings between +4 and -4 while z holds about gravity.
			float swing = i % 2 == 0 ? 4f : -4f;
			for (SensorEventListener listener : shadowOf(sensors).getListeners()) {
				listener.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
						.setValues(new float[] { swing, 0f, 9.8f }).build());
			}
			// Lets the main looper run what the receiver or the detector posted to it.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		}
		assertTrue(StepDetector.getInstance().getStepCount() > steps);
		assertTrue(adventure.getLog().size() > logSize);
	}
}
