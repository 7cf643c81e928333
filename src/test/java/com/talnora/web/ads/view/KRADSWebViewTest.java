/*
 * Starts KRADSWebView directly with the extras EfunOpenWeb would send and checks both modes: ads
 * mode steps through URLLIST with the close button and stores the opt-out, while notice mode loads
 * noticeUrl and adds a back button. A lambda planted in EfunOpenWeb's static closeCallBack counts
 * closes, and the Efun.web.show preferences are read back to see what was stored. Other cases
 * cover the page dialogs, the file picker, the back key and how long the opt-out lasts.
 */
package com.talnora.web.ads.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import com.talnora.web.ads.core.EfunOpenWeb;
import com.talnora.web.ads.inter.EfunAdsWeb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class KRADSWebViewTest {
	/**
	 * 86,400,000 ms, used to date the stored opt-out one and two days back.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private Activity game;
	/**
	 * Holds isShow, beforTime and isSystemNotice, the keys that the screen and the wall share.
	 */
	private SharedPreferences shown;
	private int closedCount;

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		shown = game.getSharedPreferences("Efun.web.show", 0);
		// Put where the screen looks for the game's callback, so each close adds one to
		// closedCount.
		ReflectionHelpers.setStaticField(EfunOpenWeb.class, "closeCallBack", (EfunAdsWeb.CloseCallBack) () -> closedCount++);
		// EfunOpenWeb reads the opt-out before it starts the screen.
		KRADSWebView.getParams(game);
		KRADSWebView.jurdgeShow();
	}

	/** Starts the screen with the extras that EfunOpenWeb puts in its intent; with no ad URLs, without the list. */
	private KRADSWebView start(String noticeUrl, String checkboxText, String... adUrls) {
		Intent intent = new Intent(game, KRADSWebView.class)
				.putStringArrayListExtra("URLLIST", adUrls.length == 0 ? null : new ArrayList<>(Arrays.asList(adUrls)))
				.putExtra("noticeUrl", noticeUrl)
				.putExtra("chekboxText", checkboxText);
		return Robolectric.buildActivity(KRADSWebView.class, intent).setup().get();
	}

	private int drawable(KRADSWebView screen, String name) {
		// The drawable's id, or 0 for an unknown name, to compare with the id a background was
		// created from.
		return screen.getResources().getIdentifier(name, "drawable", screen.getPackageName());
	}

	@Test
	public void adsModeShowsEachAdAndStoresTheOptOut() {
		KRADSWebView screen = start(null, null, "http://ad/1", "http://ad/2", "http://ad/3");
		assertEquals("http://ad/1", shadowOf(screen.wv).getLastLoadedUrl());
		assertTrue(screen.text.getBackground() != null && screen.background_buttom.getBackground() != null);
		// The close button steps to the next ad, and only the click after the last ad finishes:
		// three URLs take three clicks.
		screen.iv.performClick();
		assertEquals("http://ad/2", shadowOf(screen.wv).getLastLoadedUrl());
		screen.box.performClick();
		// Ticking the box swaps its background to efun_kr_checkbox_yes, and that tick is what
		// makes the final close store isShow 1.
		assertEquals(drawable(screen, "efun_kr_checkbox_yes"), shadowOf(screen.box.getBackground()).getCreatedFromResId());
		screen.iv.performClick();
		assertEquals("http://ad/3", shadowOf(screen.wv).getLastLoadedUrl());
		assertFalse(screen.isFinishing());
		screen.iv.performClick();
		assertTrue(screen.isFinishing());
		// The callback runs once, on the finishing click, not on each ad step.
		assertEquals(1, closedCount);
		assertEquals(1, shown.getInt("isShow", 0));
	}

	@Test
	public void checkboxTextShowsBesideTheBoxAndUntickedCloseKeepsAdsOn() {
		KRADSWebView screen = start(null, "Hide today", "http://ad/1");
		// With a checkbox text, the field text stays null and the label is a separate TextView in
		// rl_mainBody.
		assertNull(screen.text);
		boolean found = false;
		for (int i = 0; i < screen.rl_mainBody.getChildCount(); i++) {
			View child = screen.rl_mainBody.getChildAt(i);
			found |= child instanceof TextView && "Hide today".contentEquals(((TextView) child).getText());
		}
		assertTrue(found);
		screen.iv.performClick();
		assertTrue(screen.isFinishing());
		// Closing with the box unticked leaves isShow at 0.
		assertEquals(0, shown.getInt("isShow", 0));
	}

	@Test
	public void noticeModeBackAndCloseButtons() {
		shown.edit().putBoolean("isSystemNotice", true).commit();
		KRADSWebView screen = start("http://notice/", null);
		assertEquals("http://notice/", shadowOf(screen.wv).getLastLoadedUrl());
		// Child 1 of the body is the back button.
		View back = screen.rl_mainBody.getChildAt(1);
		shadowOf(screen.wv).pushEntryToHistory("http://game/");
		shadowOf(screen.wv).pushEntryToHistory("http://notice/");
		// While the page shown is noticeUrl itself, back does not go back, even with older
		// history.
		back.performClick();
		assertEquals(0, shadowOf(screen.wv).getGoBackInvocations());
		shadowOf(screen.wv).pushEntryToHistory("http://notice/detail");
		// Once the page has moved past noticeUrl, back goes back one step.
		back.performClick();
		assertEquals(1, shadowOf(screen.wv).getGoBackInvocations());
		screen.iv.performClick();
		assertTrue(screen.isFinishing());
		assertEquals(1, closedCount);
	}

	@Test
	public void pageDialogsFilePickAndBackKey() {
		KRADSWebView screen = start(null, null, "http://ad/1");
		WebChromeClient chrome = shadowOf(screen.wv).getWebChromeClient();
		boolean[] confirmed = {false};
		chrome.onJsAlert(screen.wv, "http://ad/1", "Hello", new JsResult(result -> confirmed[0] = result.getResult()));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Hello", shadowOf(dialog).getMessage());
		// The neutral button confirms the alert; idling the looper lets the result reach the
		// listener.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(confirmed[0]);
		// NO answers each kind of dialog too, so the page's script goes on.
		confirmed[0] = false;
		chrome.onJsAlert(screen.wv, "http://ad/1", "a", new JsResult(result -> confirmed[0] = true));
		// On NO the alert is still confirmed, while the confirm and prompt dialogs below end
		// cancelled.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		JsResult confirm = new JsResult(result -> { });
		chrome.onJsConfirm(screen.wv, "http://ad/1", "b", confirm);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		JsPromptResult prompt = new JsPromptResult(result -> { });
		chrome.onJsPrompt(screen.wv, "http://ad/1", "c", "", prompt);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(confirmed[0] && shadowOf(confirm).wasCancelled() && shadowOf(prompt).wasCancelled());

		List<Uri[]> picked = new ArrayList<>();
		chrome.onShowFileChooser(screen.wv, picked::add, null);
		ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(KRADSWebView.FILECHOOSER_RESULTCODE, chooser.requestCode);
		Uri image = Uri.parse("content://images/1");
		// Two results arrive for the one request, but only the first reaches the page's callback.
		shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(image));
		shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(image));
		assertEquals(1, picked.size());
		assertEquals(image, picked.get(0)[0]);
		chrome.onShowFileChooser(screen.wv, picked::add, null);
		chooser = shadowOf(screen).getNextStartedActivityForResult();
		shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		// A cancelled pick still answers the page, with null.
		assertNull(picked.get(1));

		screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(screen.isFinishing());
		shadowOf(screen.wv).pushEntryToHistory("http://ad/1");
		shadowOf(screen.wv).pushEntryToHistory("http://ad/1/more");
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back steps through page history while there is some; the next back finishes the screen
		// and calls the callback once.
		assertEquals("http://ad/1", screen.wv.getUrl());
		assertFalse(screen.isFinishing());
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
		assertEquals(1, closedCount);
	}

	@Test
	public void optOutLastsTheDayOnly() {
		shown.edit().putInt("isShow", 1).putString("beforTime", String.valueOf(System.currentTimeMillis())).commit();
		KRADSWebView.getParams(game);
		// An opt-out stored at this moment still hides the ads.
		assertFalse(KRADSWebView.jurdgeShow());
		for (long daysAgo : new long[] {1, 2}) {
			shown.edit().putInt("isShow", 1).putString("beforTime", String.valueOf(System.currentTimeMillis() - daysAgo * DAY)).commit();
			KRADSWebView.getParams(game);
			long now = System.currentTimeMillis();
			assertTrue(KRADSWebView.jurdgeShow());
			// now is read before jurdgeShow, so a beforTime at or after it shows that jurdgeShow
			// rewrote the stored time when it let the ads show again.
			assertTrue(Long.parseLong(shown.getString("beforTime", "0")) >= now);
		}
	}
}
