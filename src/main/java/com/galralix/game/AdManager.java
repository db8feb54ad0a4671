/*
 * Builds a Google Mobile Ads medium-rectangle view that starts hidden. show, hide and reload are
 * prepared runnables posted to the launcher's UI thread, because Android views may only be changed
 * on that thread. createAdView must run before the other methods: it stores the launcher, builds
 * the three runnables, reads the device id and creates the view they act on. The caller places the
 * returned view using the parameters from getAdParams.
 */
package com.galralix.game;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.security.MessageDigest;
import java.util.Locale;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.GoogleApiAvailability;

public class AdManager implements Ad {
    AdView adView;
    String androidId;

    Runnable runnableShow;
    Runnable runnableHide;
    Runnable runnableLoadNew;

    AndroidLauncher androidLauncher;

    @Override
    public void show() {
        androidLauncher.runOnUiThread(runnableShow);
    }

    @Override
    public void hide() {
        androidLauncher.runOnUiThread(runnableHide);
    }

    @Override
    public void loadNewAd() {
        androidLauncher.runOnUiThread(runnableLoadNew);
    }

    public View createAdView(AndroidLauncher androidLauncher, Context context){
        this.androidLauncher = androidLauncher;
        runnableShow = new Runnable() {
            @Override
            public void run() {
                adView.setEnabled(true);
                adView.setVisibility(View.VISIBLE);
            }
        };
        runnableHide = new Runnable() {
            @Override
            public void run() {
                adView.setEnabled(false);
                adView.setVisibility(View.GONE);
            }
        };
        runnableLoadNew = new Runnable() {
            @Override
            public void run() {
                // In dev mode the MD5 hash of this device's ANDROID_ID is registered as a test
                // device, so it gets test ads.
                if(Config.isDevMode()) {
                    adView.loadAd(new AdRequest.Builder().addTestDevice(md5(androidId)).build());
                }
                else {
                    adView.loadAd(new AdRequest.Builder().build());
                }
                System.out.println("Ad refreshed");
            }
        };
        // Read before the first load below, because the dev-mode branch of the load runnable
        // hashes this id.
        androidId = Settings.Secure.getString(androidLauncher.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        MobileAds.initialize(androidLauncher, "ca-app-pub-0000000000000000~0000000000");
        int playServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        System.out.println("playServicesAvailable " + playServicesAvailable);
        adView = new AdView(androidLauncher);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // runOnUiThread runs the runnable at once when called on the UI thread, as it is from the
        // launcher's onCreate. So the first ad is requested before the view is hidden below.
        loadNewAd();
        // The view starts disabled and gone; show() makes it visible and enabled.
        adView.setEnabled(false);
        adView.setVisibility(View.GONE);
        return adView;
    }

    /**
     * Wrap-content size centered on both axes, so the ad sits in the middle of the RelativeLayout
     * above the game view.
     */
    public ViewGroup.LayoutParams getAdParams(){
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adParams.addRule(RelativeLayout.CENTER_VERTICAL);
        return adParams;
    }

    /**
     * Returns the digest as uppercase hex with two digits per byte, which gives 32 characters for
     * MD5's 16 bytes. Any exception yields an empty string.
     */
    private static String md5(String s) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format(Locale.US, "%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
