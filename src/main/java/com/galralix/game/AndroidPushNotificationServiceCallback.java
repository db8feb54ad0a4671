/*
 * Three hooks for starting, resuming and stopping a background service.
 */
package com.galralix.game;

public interface AndroidPushNotificationServiceCallback {
    public void startService();
    public void resume();
    public void stopService();
}
