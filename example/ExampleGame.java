/*
 * Signs a player in, fills the shared URL parameters and asks EfunOpenWeb for the notice wall from
 * a game activity's onCreate. It then pumps the main looper under Robolectric and reports which of
 * three outcomes came first: a started KRADSWebView, the close callback, or a toast. The notice
 * switch is written to the Efun.web.show preferences before the wall is asked for, so the wall
 * reads it on this call.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talnora.web.ads.core.EfunOpenWeb;
import com.talnora.web.ads.inter.EfunAdsWeb;
import com.talnora.web.ads.view.KRADSWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.SignInStandIn;

/**
 * The one short example: a game's screen that signs its player in and opens the notice wall.
 * example/run starts the stand-in server and runs it under Robolectric, which hosts the screen,
 * and prints what followed. It asserts nothing and is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

	public static class GameActivity extends Activity {
		boolean closed;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The game's switch: the system notice instead of the ad pages.
			getSharedPreferences("Efun.web.show", 0).edit()
					.putBoolean("isSystemNotice", Boolean.getBoolean("systemNotice")).commit();
			// The switch above comes from Boolean.getBoolean, so it is true only when the JVM
			// property systemNotice is "true". Signing in comes before ininUrlBean so that the
			// bean's data carries this player.
			SignInStandIn.signIn(this, "player1");
			EfunOpenWeb.ininUrlBean(this).setAppPlatform("e0001");
			new EfunOpenWeb().efunStartNoticeWall(this, new EfunAdsWeb.CloseCallBack() {
				@Override
				public void webViewClosed() {
					closed = true;
				}
			}, "Don't show again today");
		}
	}

	@Test
	public void run() throws InterruptedException {
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// 300 rounds with 50 ms sleeps bound the wait at about 15 seconds.
		for (int tries = 0; tries < 300; tries++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(game).getNextStartedActivity();
			if (started != null) {
				// Robolectric only records the started intent, so the screen is built from it here
				// to see what it loads.
				KRADSWebView screen = Robolectric.buildActivity(KRADSWebView.class, started).setup().get();
				System.out.println("KRADSWebView opened, showing " + shadowOf(findWebView(screen.getWindow().getDecorView())).getLastLoadedUrl());
				return;
			}
			if (game.closed) {
				System.out.println("The wall did not open: the close callback ran.");
				return;
			}
			if (ShadowToast.getTextOfLatestToast() != null) {
				System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
				return;
			}
			Thread.sleep(50);
		}
		System.out.println("Nothing followed within 15 seconds.");
	}

	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		// Depth-first, taking the first WebView in child order; a view that is not a group ends
		// the loop at once and gives null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = findWebView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
