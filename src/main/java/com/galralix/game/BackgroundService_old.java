/*
 * Older push-notification callback that starts an Android service through the launcher.
 * startService creates the RSSPullService that resume later calls, so resume needs startService to
 * have run first. stopService only prints.
 */
package com.galralix.game;

import android.app.Service;
import android.content.Intent;

@Deprecated
public class BackgroundService_old implements AndroidPushNotificationServiceCallback {
    Intent intent;
    AndroidLauncher launcher;
    RSSPullService service;

    public BackgroundService_old(Intent intent, AndroidLauncher launcher) {
        this.intent = intent;
        this.launcher = launcher;
    }

    public void setService(Service service) {}

    @Override
    public void startService() {
        System.out.println("BackgroundService.startService() called");
        service = new RSSPullService("myService");

        launcher.startService(intent);
    }

    @Override
    public void stopService() {
        System.out.println("BG service stopService. ");
    }

    @Override
    public void resume() {
        service.resume();
    }
}
