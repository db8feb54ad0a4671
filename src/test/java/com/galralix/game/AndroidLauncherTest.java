/*
 * Robolectric test that builds the Android launcher with AndroidHost's GL shadows. It checks the
 * launcher's view layout, the platform services the game receives and that the game reaches the
 * logo screen.
 */
package com.galralix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galralix.game.inappbilling.AndroidMerchant;
import com.galralix.game.screens.LogoScreen;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AndroidHost.ShadowAndroidGraphics.class, AndroidHost.ShadowGLES20.class })
public class AndroidLauncherTest {

	@Test
	public void launcherLaysOutGameAndHiddenAdAndStartsTheLogo() {
		AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		ViewGroup content = launcher.findViewById(android.R.id.content);
		RelativeLayout layout = (RelativeLayout) content.getChildAt(0);
		// The launcher's root layout has two children: the second is the ad view, which starts out
		// GONE.
		assertEquals(2, layout.getChildCount());
		assertTrue(layout.getChildAt(1) instanceof AdView);
		assertEquals(View.GONE, layout.getChildAt(1).getVisibility());

		WarMageGame game = WarMageGame.getInstance();
		assertTrue(game.getMerchant() instanceof AndroidMerchant);
		assertTrue(game.getCallback() instanceof BackgroundService);
		assertTrue(game.getAd() instanceof AdManager);

		// AndroidHost.frame also creates the game on its first call. The logo screen must be
		// current after these two frames.
		AndroidHost.frame();
		AndroidHost.frame();
		assertTrue(game.getScreen() instanceof LogoScreen);
		assertSame(launcher, com.badlogic.gdx.Gdx.app);
	}
}
