/*
 * Drives AcWelcome's update check against a PlatformServer on 127.0.0.1. The server's reply
 * carries a version, a flag ('1' in the forced test, '0' in the optional ones), a message and the
 * download URL. Each test writes the server address into the "com.selvaFen.AcRegister"
 * preferences, launches the manifest's launcher activity with start(), waits with awaitDialog()
 * for the dialog that the check's background thread posts, and presses a button with click(). The
 * assertions then read what Robolectric recorded: the dialog text, the next started activity,
 * whether the process was killed, and how many version checks the server counted.
 */
package com.selvaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import stubserver.PlatformServer;

/** AcWelcome's update check (Update()) against the stand-in platform server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	private PlatformServer server;
	private String url;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server take any free port; getPort() then gives the real one, which
		// builds both host and url.
		server = new PlatformServer(0);
		server.start();
		String host = "127.0.0.1:" + server.getPort();
		url = "http://" + host + "/app.apk";
		// Written before any launch so the check reads this host, both as "server" and
		// "update_server"; commit() writes at once rather than in the background.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.selvaFen.AcRegister", Context.MODE_PRIVATE)
				.edit().putString("server", host).putString("update_server", host).commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void forcedUpdateOpensTheUrlOrEndsTheApp() throws Exception {
		// Version "2" is above the app's versionCode of 1, so a dialog must appear; with flag "1"
		// its negative button ends the app instead of only closing.
		server.setUpdate("2", "1", "修复若干问题", url);
		Activity welcome = start();
		AlertDialog dialog = awaitDialog();
		assertEquals(welcome.getString(R.string.want_update), shadowOf(dialog).getTitle().toString());
		assertEquals("修复若干问题", shadowOf(dialog).getMessage().toString());
		// The positive button must start an ACTION_VIEW for the url and leave the process alive.
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		Intent view = shadowOf(welcome).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(url, view.getDataString());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		// A second launch gets the same reply; start() clears the last dialog, so awaitDialog()
		// only returns the new one.
		welcome = start();
		dialog = awaitDialog();
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void optionalUpdateCancelOnlyClosesAndNoDialogWhenNotNewer() throws Exception {
		// the app's versionCode is 1: version 1 is not newer
		server.setUpdate("1", "1", "无", url);
		start();
		// No dialog is expected here, so awaitDialog() cannot be used: this waits up to 10 s for
		// the server to count the check, then 500 ms more for the reply to be handled, then idles
		// the main looper so anything posted from it runs.
		long end = System.currentTimeMillis() + 10000;
		while (server.versionChecks() == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, server.versionChecks());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Version 3 with flag "0" is newer but optional.
		server.setUpdate("3", "0", "可选更新", url);
		Activity welcome = start();
		AlertDialog dialog = awaitDialog();
		// Cancelling an optional update only closes the dialog: no kill, no finish and no started
		// activity.
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		assertFalse(welcome.isFinishing());
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	@Test
	public void withoutTheStockBrowserAnyBrowserOpensTheUpdate() throws Exception {
		server.setUpdate("2", "0", "可选更新", url);
		Activity welcome = start();
		AlertDialog dialog = awaitDialog();
		// A ResolveInfo for an arbitrary browser package is registered for the url's VIEW intent,
		// and checkActivities(true) makes Robolectric throw on intents that nothing resolves, so
		// the start succeeds only through this entry.
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "org.example.browser";
		browser.activityInfo.name = "org.example.browser.Main";
		shadowOf(welcome.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		Intent view = shadowOf(welcome).getNextStartedActivity();
		assertEquals(url, view.getDataString());
		// No component means the intent stays implicit, open to any activity that handles the url.
		assertNull(view.getComponent());
	}

	@Test
	public void aBadReplyOffersNoUpdateAndTheAppGoesOn() throws Exception {
		// An exception on the check's thread would go to the default handler and never fail the
		// test on the main thread; collecting it here lets died.isEmpty() catch it, and finally
		// restores the old handler.
		List<Throwable> died = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> died.add(e));
		// "2.0" is not a plain whole number and the second flag is empty; neither reply may crash
		// the app or raise a dialog.
		String[][] replies = { { "2.0", "1" }, { "2", "" } }; // version, flag
		try {
			for (int i = 0; i < replies.length; i++) {
				server.setUpdate(replies[i][0], replies[i][1], "无", url);
				start();
				long end = System.currentTimeMillis() + 10000;
				// On pass i the count is still i until this launch's check arrives; e.g. the first
				// pass waits for the count to reach 1.
				while (server.versionChecks() == i && System.currentTimeMillis() < end) {
					Thread.sleep(50);
				}
				Thread.sleep(500);
				shadowOf(Looper.getMainLooper()).idle();
			}
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
		assertEquals(2, server.versionChecks());
		assertTrue(died.isEmpty());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Starts the launcher activity the manifest names (AcWelcome), with no dialog seen yet. */
	private static Activity start() throws Exception {
		// Clears the latest dialog so one left by an earlier launch cannot be mistaken for this
		// launch's.
		ShadowAlertDialog.reset();
		Context app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// Resolves MAIN/LAUNCHER within the app's package, so the test follows the manifest; the
		// assert then pins it to AcWelcome.
		ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
		assertEquals(AcWelcome.class, cls);
		// setup() carries the activity through create, start and resume, which is where the update
		// check begins.
		return Robolectric.buildActivity(cls, main).setup().get();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs whatever the click posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the check's thread to post its dialog to the main thread. */
	private static AlertDialog awaitDialog() throws InterruptedException {
		// Polls every 50 ms for up to 10 s, idling the main looper each time so the posted dialog
		// can be shown.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			if (d != null && d.isShowing()) {
				return d;
			}
			Thread.sleep(50);
		}
		// assertNotNull on null always fails, giving the message "no update dialog"; the return
		// after it is never reached.
		assertNotNull("no update dialog", null);
		return null;
	}
}
