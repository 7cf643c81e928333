/*
 * Drives EfunOpenWeb end to end against the notice-config server in stubs, which runs as a
 * separate JVM on port 8765 and reads a temp file rewritten before each start. Each case signs a
 * player in or out, starts the wall, and pumps the main looper until a screen intent, the close
 * callback or a toast shows which way the wall went. The cases cover the URL parameters, the
 * spliced ad URLs, the error toasts, and the rules on time window, whitelist, platform and system
 * notice.
 */
package com.talnora.web.ads.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.talnora.krui.callback.EfunRestarGameCallback;
import com.talnora.web.ads.bean.URLBean;
import com.talnora.web.ads.view.KRADSWebView;

import java.io.File;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.SignInStandIn;

@RunWith(RobolectricTestRunner.class)
public class EfunOpenWebTest {
	/**
	 * startTime 1 and a large endTime with no currentTime, so the server adds its own clock; with
	 * this entry the wall opens.
	 */
	private static final String OPEN_WINDOW = "\"startTime\":1,\"endTime\":4102444800000";
	private static final String TWO_ADS = "\"payUrl\":\"http://ads/pay\",\"snsUrl\":\"http://ads/sns\"";
	private static Path config;
	private static Process server;
	private Activity game;
	private EfunOpenWeb wall;
	private boolean closed;

	@BeforeClass
	public static void startServer() throws Exception {
		config = Files.createTempFile("notice-config", ".json");
		// Launched as a single-file source program; the temp path tells it which config to read,
		// and its output goes to target/stub-server.log.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/NoticeConfigServer.java", config.toString())
				.redirectOutput(new File("target/stub-server.log")).redirectErrorStream(true).start();
		// Polls the port every 200 ms and, after about 100 failed tries, rethrows the last connect
		// error.
		for (int tries = 0; ; tries++) {
			try (Socket socket = new Socket("localhost", 8765)) {
				return;
			} catch (java.io.IOException e) {
				if (tries > 100) throw e;
				Thread.sleep(200);
			}
		}
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.destroy();
		// Waiting for the exit frees the port before errorPathsShowToasts starts the server again.
		server.waitFor();
	}

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// One instance a test, as a game that starts the wall again from its lobby.
		wall = new EfunOpenWeb();
		// The user is static, so without this a sign-in would leak into the next test.
		EfunRestarGameCallback.setUser(null);
	}

	/** Starts the wall against the given config entry of this game and returns the started screen's intent, or null. */
	private Intent openWall(String entry) throws Exception {
		return openWallWithConfig("{\"demogame\":{" + entry + "}}");
	}

	private Intent openWallWithConfig(String configFile) throws Exception {
		Files.writeString(config, configFile);
		closed = false;
		// Without this, a toast left from an earlier start would end the wait at once.
		ShadowToast.reset();
		wall.efunStartNoticeWall(game, () -> closed = true, "Hide today");
		for (int tries = 0; tries < 300; tries++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(game).getNextStartedActivity();
			// Only a started screen gives an intent; the callback and a toast both give null, so
			// callers tell them apart by closed and the toast text.
			if (started != null || closed || ShadowToast.getTextOfLatestToast() != null) {
				return started;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("nothing followed");
	}

	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		// Signum 1 reads the digest as unsigned and %032x keeps leading zeros, so this matches the
		// library's 32-character lowercase form.
		return String.format("%032x", new BigInteger(1, digest));
	}

	@Test
	public void ininUrlBeanFillsParametersAndUserData() throws Exception {
		Context context = game;
		URLBean bean = EfunOpenWeb.ininUrlBean(context);
		assertEquals("", bean.getData());

		EfunRestarGameCallback.User user = SignInStandIn.signIn(context, "player1");
		bean = EfunOpenWeb.ininUrlBean(context);
		assertEquals("demogame", bean.getGameCode());
		assertEquals("demo-activity", bean.getActivityCode());
		assertEquals("en_US", bean.getLanguage());
		assertEquals("1.0.0", bean.getVersions());
		assertEquals("com.talnora.web.ads", bean.getPackageName());
		assertEquals(md5("demo-app-key" + bean.getTimestamp() + "demogame" + "demo-activity"), bean.getSignature());
		assertEquals("{\"userid\":\"" + user.getUserId() + "\",\"sign\":\"" + user.getSign()
				+ "\",\"timestamp\":\"" + user.getTimestamp() + "\"}", bean.getData());
	}

	@Test
	public void startsAdsScreenWithSplicedUrls() throws Exception {
		SignInStandIn.signIn(game, "player1");
		URLBean bean = EfunOpenWeb.ininUrlBean(game);
		openWall(OPEN_WINDOW + "," + TWO_ADS);
		Intent started = openWall(OPEN_WINDOW + "," + TWO_ADS);
		assertEquals(KRADSWebView.class.getName(), started.getComponent().getClassName());
		ArrayList<String> urls = started.getStringArrayListExtra("URLLIST");
		assertEquals(2, urls.size());
		// Shared query prefix of both URLs, which keep the config's pay-then-sns order.
		String query = "timestamp=" + bean.getTimestamp() + "&signature=" + bean.getSignature() + "&gameCode=demogame&";
		assertTrue(urls.get(0), urls.get(0).startsWith("http://ads/pay?" + query));
		assertTrue(urls.get(1), urls.get(1).startsWith("http://ads/sns?" + query));
		assertEquals(bean.getData(), Uri.parse(urls.get(0)).getQueryParameter("data"));
		assertEquals("Hide today", started.getStringExtra("chekboxText"));
	}

	@Test
	public void errorPathsShowToasts() throws Exception {
		ReflectionHelpers.setStaticField(EfunOpenWeb.class, "bean", null);
		assertNull(openWall(OPEN_WINDOW + "," + TWO_ADS));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请先调用EfunOpenWeb.ininUrlBean"));

		EfunOpenWeb.ininUrlBean(game);
		// An unknown game code makes the server answer 404, which shows the same toast as a dead
		// server.
		assertNull(openWallWithConfig("{\"othergame\":{" + OPEN_WINDOW + "," + TWO_ADS + "}}"));
		assertEquals("Network Error !", ShadowToast.getTextOfLatestToast());

		stopServer();
		try {
			assertNull(openWall(OPEN_WINDOW + "," + TWO_ADS));
			assertEquals("Network Error !", ShadowToast.getTextOfLatestToast());
			// A network failure shows the toast without calling the close callback.
			assertFalse(closed);
		} finally {
			startServer();
		}
	}

	@Test
	public void rulesDecideWhetherTheWallOpens() throws Exception {
		EfunOpenWeb.ininUrlBean(game);
		// A window that has already ended, so only a whitelisted name can open the wall.
		String pastWindow = "\"startTime\":1,\"endTime\":2," + TWO_ADS;

		SignInStandIn.signIn(game, "vip");
		assertTrue(openWall(pastWindow + ",\"whiteListNames\":\"tester|vip\"") != null);
		SignInStandIn.signIn(game, "vip2");
		// "vip2" is not among the |-separated names even though it begins with "vip", so it gets
		// the callback.
		assertNull(openWall(pastWindow + ",\"whiteListNames\":\"tester|vip\""));
		assertTrue(closed);

		// A currentTime equal to startTime keeps the wall closed despite the wide window.
		assertNull(openWall("\"startTime\":1000,\"currentTime\":1000,\"endTime\":4102444800000," + TWO_ADS));
		assertTrue(closed);

		assertNull(openWall(OPEN_WINDOW + "," + TWO_ADS + ",\"appPlatform\":\"e0009|e0001\""));
		assertTrue(closed);

		// With the system notice switch on, ad URLs alone close the wall; only a gameUrl opens the
		// screen, and it arrives as noticeUrl.
		game.getSharedPreferences("Efun.web.show", 0).edit().putBoolean("isSystemNotice", true).commit();
		assertNull(openWall(OPEN_WINDOW + "," + TWO_ADS));
		assertTrue(closed);
		Intent notice = openWall(OPEN_WINDOW + ",\"gameUrl\":\"http://notice\"");
		assertEquals("http://notice", notice.getStringExtra("noticeUrl"));
	}
}
