/*
 * The Android entry activity, which connects the libGDX game to platform services: a date
 * formatter, an alarm-driven BackgroundService, in-app billing, a network object and the ad view.
 * onCreate builds a full-screen RelativeLayout with the game view under a centered ad. It then
 * holds a partial wake lock until onDestroy releases it. Activity results go to the billing helper
 * first.
 */
package com.galralix.game;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.galralix.game.inappbilling.AndroidMerchant;
import com.galralix.game.net.Network;

public class AndroidLauncher extends AndroidApplication {
	private AlarmManager manager;
    private PendingIntent pendingIntent;
    private static final String TAG =
            "com.galralix.game";
    AndroidMerchant merchant;
    private AdManager ad;
    private PowerManager.WakeLock wakeLock;

    @Override
	protected void onCreate (Bundle savedInstanceState) {
        System.out.println("Android game launched");
		super.onCreate(savedInstanceState);
        NonGwtDateFormatter format = new NonGwtDateFormatter();
        Helper.setFormatter(format);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useAccelerometer = true;
		config.useCompass = false;
        config.useWakelock = true;
		// The broadcast targets AlarmReceiver. The pending intent, the alarm manager and the
		// intent are passed to BackgroundService, and that service is passed to the game.
		Intent alarmIntent = new Intent(getApplicationContext(), AlarmReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, alarmIntent, 0);
        manager = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		BackgroundService backgroundService = new BackgroundService(manager,alarmIntent,pendingIntent);

        Log.i("warmage","startstartstart");

        RelativeLayout layout = new RelativeLayout(this);
        // Android requires window features to be requested before setContentView, which is called
        // further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        merchant = new AndroidMerchant(this);
        WarMageGame game = new WarMageGame(backgroundService,merchant, new Network(), null, false);
        if(game.getCallback() == null){
            System.out.println("game.getCallback() == null");
        }
        else {
            System.out.println("game.getCallback() not null");
        }
        View gameView = initializeForView(game, config);

        // The game view is added first, so the ad view added next is drawn on top of it.
        layout.addView(gameView);
        ad = new AdManager();
        layout.addView(ad.createAdView(this, getApplicationContext()), ad.getAdParams());
        game.setAd(ad);
        setContentView(layout);
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off. onDestroy releases
        // it.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
        wakeLock.acquire();
        // Gdx.input exists only after initializeForView. Catching the back key sends it to the
        // game instead of closing the activity.
        Gdx.input.setCatchBackKey(true);
        
	}

    @Override
    protected void onDestroy() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        Log.d(TAG, "onActivityResult(" + request + "," + response + "," + data);

        // Results the billing helper does not handle fall through to the default activity
        // handling.
        if (!merchant.getmHelper().handleActivityResult(request, response, data)) {
            super.onActivityResult(request, response, data);
        }
        else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }
}
