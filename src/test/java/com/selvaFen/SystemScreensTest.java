/*
 * Opens each system screen the way SystemActivity does, clicks its widgets, and checks both the
 * widgets and what Option.Read, StreamData or the preferences hold afterwards. Results are
 * followed into the screens that use them: AcRegister and AcLogin obey the saved password and
 * auto-login settings. The push boxes are checked against a stub PlatformServer. The tests change
 * static StreamData fields and the default Locale, and restore puts these back after each test so
 * later tests start from known values.
 */
package com.selvaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.MainApp;
import com.selvaFen.Device.PictureRecord;
import com.selvaFen.Device.Record;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.PlatformServer;

/** What the system screens do, each started from SystemActivity as ManageActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class SystemScreensTest {
	/**
	 * Captured when the test object is created, before any test changes the static values.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final String server = StreamData.PUSH_SERVER;
	private final Locale locale = Locale.getDefault();

	@After
	public void restore() {
		StreamData.PUSH_SERVER = server;
		// Set back to the fixed value 1, not to a captured value.
		StreamData.MediaStreamType = 1;
		Locale.setDefault(locale);
	}

	/** Clicks the row of SystemActivity and starts the screen it opens. */
	private <T extends Activity> T open(int row, Class<T> expected) {
		Activity system = Robolectric.buildActivity(SystemActivity.class).setup().get();
		system.findViewById(row).performClick();
		Intent next = shadowOf(system).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		// The screen is built from the exact intent SystemActivity started, so any extras it added
		// reach the screen.
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	private void click(Activity a, int... ids) {
		for (int id : ids) {
			a.findViewById(id).performClick();
		}
	}

	/** Where the cursor's last animation leaves it, in pixels right of its layout place. */
	private static float cursorX(Activity a, int id) {
		Animation anim = a.findViewById(id).getAnimation();
		// With no animation, the cursor has never moved and sits at its layout position.
		if (anim == null) {
			return 0;
		}
		// An animation needs sizes before it can compute a transformation: 10 by 10 for the view
		// and 100 by 100 for its parent.
		anim.initialize(10, 10, 100, 100);
		anim.setStartTime(0);
		Transformation t = new Transformation();
		// Samples the transformation 1 ms past the duration and returns the x translation of its
		// matrix.
		anim.getTransformation(anim.getDuration() + 1, t);
		float[] v = new float[9];
		t.getMatrix().getValues(v);
		return v[Matrix.MTRANS_X];
	}

	private static int colour(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void sevenSwitchesMoveTheirCursorsAndSaveWritesThem() {
		SystemSetActivity set = open(R.id.system, SystemSetActivity.class);
		// A switch's chosen label is drawn in texLittle, as the later checks on auto_no and then
		// auto_yes show.
		int little = app.getResources().getColor(R.color.texLittle);
		// Option.Read defaults: autoLoad, onlyWifi and IsAudio off put their cursors on the second label
		assertTrue(cursorX(set, R.id.auto_imageView1) > 0);
		assertEquals(0, cursorX(set, R.id.one_imageView1), 0);
		assertEquals(little, colour(set, R.id.auto_no));

		// The save checks below give the mapping: auto_yes sets autoLoad, one_no sets
		// multichannel, fluence_no sets play_style 0, code_no sets MediaStreamType 0, scale_no
		// clears IsScaleFitCenter, wifi_yes sets onlyWifi and audio_yes sets IsAudio.
		click(set, R.id.auto_yes, R.id.one_no, R.id.fluence_no, R.id.code_no, R.id.scale_no, R.id.wifi_yes,
				R.id.audio_yes);
		for (int cursor : new int[] { R.id.auto_imageView1, R.id.wifi_imageView1, R.id.audio_imageView1 }) {
			assertEquals(0, cursorX(set, cursor), 0);
		}
		for (int cursor : new int[] { R.id.one_imageView1, R.id.fluence_imageView1, R.id.code_imageView1,
				R.id.scale_imageView1 }) {
			assertTrue(cursorX(set, cursor) > 0);
		}
		assertEquals(little, colour(set, R.id.auto_yes));
		assertEquals(little, colour(set, R.id.one_no));
		// The stream type reaches StreamData as soon as it is clicked, before any save.
		assertEquals(0, StreamData.MediaStreamType); // the stream type applies at once

		click(set, R.id.sset_Save);
		assertTrue(set.isFinishing());
		assertEquals(app.getString(R.string.save_success), ((TextView) ShadowToast.getLatestToast().getView()).getText());
		OptionInfo saved = Option.Read(app);
		assertTrue(saved.autoLoad);
		assertTrue(saved.multichannel);
		assertEquals(0, saved.play_style);
		assertEquals(0, saved.MediaStreamType);
		assertFalse(saved.IsScaleFitCenter);
		assertTrue(saved.onlyWifi);
		assertTrue(saved.IsAudio);

		// a new screen starts from the saved values, and the auto-login switch is the one AcRegister obeys
		SystemSetActivity again = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
		assertEquals(0, cursorX(again, R.id.auto_imageView1), 0);
		assertTrue(cursorX(again, R.id.one_imageView1) > 0);
		// With autoLoad on, AcRegister starts AcMyDevicesActivity and finishes during setup, with
		// no click.
		Activity register = Robolectric.buildActivity(AcRegister.class).setup().get();
		assertEquals(AcMyDevicesActivity.class.getName(),
				shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		assertTrue(register.isFinishing());
	}

	@Test
	public void backKeyAsksWhetherToSave() {
		SystemSetActivity set = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
		click(set, R.id.audio_yes);
		set.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.saveMessage), shadowOf(ask).getMessage().toString());
		// Negative closes the screen without saving, so IsAudio stays false.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(set.isFinishing());
		assertFalse(Option.Read(app).IsAudio);

		set = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
		click(set, R.id.audio_yes);
		set.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(set.isFinishing());
		// Positive saves before closing, so IsAudio is now true.
		assertTrue(Option.Read(app).IsAudio);

		// the back button leaves without saving
		set = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
		// audio_no followed by the Back button closes the screen, and IsAudio keeps its saved
		// value, true.
		click(set, R.id.audio_no, R.id.sset_Back);
		assertTrue(set.isFinishing());
		assertTrue(Option.Read(app).IsAudio);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void userScreenSetsPasswordAndAutoLoginForLoginScreens() {
		SystemUserActivity user = open(R.id.system_userM, SystemUserActivity.class);
		assertTrue(cursorX(user, R.id.user_imageView1) > 0);
		// The old-password field stays hidden until modifyPassw is clicked.
		assertFalse(user.findViewById(R.id.origin_passw).isShown());
		click(user, R.id.modifyPassw);
		assertTrue(user.findViewById(R.id.origin_passw).isShown());
		// Only the new and confirm fields are filled; the old-password field stays empty and the
		// save still goes through.
		type(user, R.id.new_passw, "1234");
		type(user, R.id.confirm_passw, "1234");
		click(user, R.id.suser_Save);
		assertTrue(user.isFinishing());
		assertEquals("1234", Option.Read(app).Password);
		assertFalse(Option.Read(app).autoLoad);

		// with a password, AcRegister goes through AcLogin, which takes only that password
		Activity register = Robolectric.buildActivity(AcRegister.class).setup().get();
		// With auto-login off, AcRegister waits for a choice, and register_user leads to AcLogin.
		click(register, R.id.register_user);
		Intent toLogin = shadowOf(register).getNextStartedActivity();
		assertEquals(AcLogin.class.getName(), toLogin.getComponent().getClassName());
		Activity login = Robolectric.buildActivity(AcLogin.class, toLogin).setup().get();
		type(login, R.id.login_passw, "123");
		click(login, R.id.login_sure);
		// A wrong password starts nothing.
		assertTrue(shadowOf(login).getNextStartedActivity() == null);
		type(login, R.id.login_passw, "1234");
		click(login, R.id.login_sure);
		assertEquals(AcMyDevicesActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		// auto-login on: AcRegister skips the choice
		user = Robolectric.buildActivity(SystemUserActivity.class).setup().get();
		click(user, R.id.user_yes);
		assertEquals(0, cursorX(user, R.id.user_imageView1), 0);
		// The password fields are hidden on this new screen, so saving changes only the switch and
		// keeps "1234".
		click(user, R.id.suser_Save);
		assertTrue(Option.Read(app).autoLoad);
		assertEquals("1234", Option.Read(app).Password);
		register = Robolectric.buildActivity(AcRegister.class).setup().get();
		assertEquals(AcMyDevicesActivity.class.getName(),
				shadowOf(register).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void passwordChangeNeedsTheOldPasswordAndTwoEqualNewOnes() {
		OptionInfo info = Option.Read(app);
		info.Password = "old";
		Option.Save(info, app);
		SystemUserActivity user = Robolectric.buildActivity(SystemUserActivity.class).setup().get();
		// user_yes is clicked first so the checks below can tell whether the switch was saved.
		click(user, R.id.user_yes, R.id.modifyPassw);
		type(user, R.id.origin_passw, "wrong");
		type(user, R.id.new_passw, "new");
		type(user, R.id.confirm_passw, "new");
		click(user, R.id.suser_Save);
		assertEquals(app.getString(R.string.originPasswErro), ShadowToast.getTextOfLatestToast());
		type(user, R.id.origin_passw, "old");
		// The old password is right now, but confirm ("neu") differs from new ("new").
		type(user, R.id.confirm_passw, "neu");
		click(user, R.id.suser_Save);
		assertEquals(app.getString(R.string.password_consistence), ShadowToast.getTextOfLatestToast());
		// Neither failed check saves anything, not even the switch.
		assertFalse(user.isFinishing());
		assertEquals("old", Option.Read(app).Password);
		assertFalse(Option.Read(app).autoLoad);

		// hiding the fields again saves the switch and keeps the password
		click(user, R.id.modifyPassw, R.id.suser_Save);
		assertTrue(user.isFinishing());
		assertEquals("old", Option.Read(app).Password);
		assertTrue(Option.Read(app).autoLoad);
	}

	@Test
	public void serverPopupStoresTheTrimmedAddress() {
		SystemActivity system = Robolectric.buildActivity(SystemActivity.class).setup().get();
		click(system, R.id.server_setting);
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pw.isShowing());
		View popup = pw.getContentView();
		EditText address = (EditText) popup.findViewById(R.id.server_id);
		assertEquals(StreamData.PUSH_SERVER, address.getText().toString());
		address.setText("  127.0.0.1:8080 ");
		popup.findViewById(R.id.button1_sure).performClick();
		assertFalse(pw.isShowing());
		// The value is trimmed, then kept both in StreamData.PUSH_SERVER and under "server" in the
		// preferences named after AcRegister.
		assertEquals("127.0.0.1:8080", StreamData.PUSH_SERVER);
		SharedPreferences prefs = app.getSharedPreferences("com.selvaFen.AcRegister", Context.MODE_PRIVATE);
		assertEquals("127.0.0.1:8080", prefs.getString("server", null));

		click(system, R.id.server_setting);
		assertTrue(pw.isShowing());
		address.setText("127.0.0.2");
		// Cancel closes the popup and leaves the stored address unchanged.
		popup.findViewById(R.id.button2_cancel).performClick();
		assertFalse(pw.isShowing());
		assertEquals("127.0.0.1:8080", prefs.getString("server", null));

		// the row toggles the popup, and a new screen shows the saved address
		click(system, R.id.server_setting, R.id.server_setting);
		assertFalse(pw.isShowing());
		// The static value is put back so that the next line shows SystemActivity reloading the
		// address from the preferences during setup.
		StreamData.PUSH_SERVER = server;
		Robolectric.buildActivity(SystemActivity.class).setup();
		assertEquals("127.0.0.1:8080", StreamData.PUSH_SERVER);
	}

	@Test
	public void aboutAndHelpShowVersionAndThePageOfTheLanguage() throws Exception {
		StreamData.versionName = "2.5";
		// Each entry gives a locale and the asset page it should load. fr-FR has no page of its
		// own and gets the English one.
		String[][] pages = { { "zh", "CN", "about_ch.html" }, { "zh", "TW", "about_ch_TW.html" },
				{ "en", "US", "about_en.html" }, { "fr", "FR", "about_en.html" } };
		for (String[] page : pages) {
			Locale.setDefault(new Locale(page[0], page[1]));
			// The help row also opens About; the TW case goes through it and still gets its page
			// by locale.
			About about = open(page[1].equals("TW") ? R.id.system_help : R.id.system_about, About.class);
			// The title is abouttitle, then " v" and versionName, here " v2.5".
			assertEquals(app.getString(R.string.abouttitle) + " v2.5",
					((TextView) about.findViewById(R.id.AboutTitleView)).getText().toString());
			assertEquals("file:///android_asset/" + page[2],
					shadowOf((android.webkit.WebView) about.findViewById(R.id.webView)).getLastLoadedUrl());
			assertNotNull(app.getAssets().open(page[2]));
			click(about, R.id.about_back);
			assertTrue(about.isFinishing());
		}
	}

	/** Ticks or unticks the push box of the first row, then waits for the request to close its dialog. */
	private static void toggleFirstRow(Activity screen) throws InterruptedException {
		ListView list = (ListView) screen.findViewById(R.id.pushlist);
		// Creates the row views so row 0 can be clicked.
		shadowOf(list).populateItems();
		list.getChildAt(0).findViewById(R.id.ispushcheck).performClick();
		// The click starts a request and shows a dialog. The loop waits up to 500 rounds of 20 ms,
		// about 10 s, and drains the main looper each round so the request's result can run there
		// and close the dialog.
		for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void pushBoxesSubscribeAndUnsubscribeAtTheServer() throws Exception {
		// Port 0 lets the stub take any free port; getPort returns the one it took.
		PlatformServer s = new PlatformServer(0);
		s.start();
		try {
			StreamData.PUSH_SERVER = "127.0.0.1:" + s.getPort();
			((MainApp) app).mPushAsid = "asid7";
			Record cam = new Record();
			cam.setSn("门口");
			cam.setAd("UID9");
			cam.setSerialNumber("SN9");
			// The server keys the subscription by the device's serial number, not by its Ad value.
			StreamData.myHistoryRecList = new ArrayList<Record>(Collections.singletonList(cam));
			// With istoVideo true, the screen lists myHistoryRecList; with it false, as below, it
			// lists myPictureHistoryRecList.
			StreamData.istoVideo = true;
			AcPushSettings push = open(R.id.system_pull, AcPushSettings.class);
			ListView list = (ListView) push.findViewById(R.id.pushlist);
			shadowOf(list).populateItems();
			assertEquals("门口", ((TextView) list.getChildAt(0).findViewById(R.id.push_tv)).getText().toString());
			toggleFirstRow(push);
			assertTrue(cam.isselectpush);
			// Ticking the box subscribes the app's mPushAsid under SN9 and sets isselectpush on
			// the record itself.
			assertEquals(Collections.singleton("asid7"), s.subscribers("SN9"));
			assertEquals(app.getString(R.string.opensuccess), ShadowToast.getTextOfLatestToast());
			toggleFirstRow(push);
			// Unticking removes the subscription and clears the flag.
			assertFalse(cam.isselectpush);
			assertTrue(s.subscribers("SN9").isEmpty());
			assertEquals(app.getString(R.string.closesuccess), ShadowToast.getTextOfLatestToast());
			click(push, R.id.back);
			assertTrue(push.isFinishing());

			// picture mode lists the picture devices, whose box id is the user number
			PictureRecord pic = new PictureRecord(0, "u", "10086", "pw", "仓库");
			StreamData.myPictureHistoryRecList = new ArrayList<PictureRecord>(Collections.singletonList(pic));
			StreamData.istoVideo = false;
			push = Robolectric.buildActivity(AcPushSettings.class).setup().get();
			toggleFirstRow(push);
			assertTrue(pic.isselectpush);
			assertEquals(Collections.singleton("asid7"), s.subscribers("10086"));

			// without a push id the server refuses, and the screen says so
			((MainApp) app).mPushAsid = "";
			StreamData.istoVideo = true;
			push = Robolectric.buildActivity(AcPushSettings.class).setup().get();
			// Cleared so that the count below covers only this toggle.
			ShadowToast.reset();
			toggleFirstRow(push);
			assertEquals(app.getString(R.string.httpPost), ShadowToast.getTextOfLatestToast());
			// Exactly one toast, the httpPost one, so the refused request shows no success toast.
			assertEquals(1, ShadowToast.shownToastCount()); // and no success toast before it
			assertTrue(s.subscribers("SN9").isEmpty());
		} finally {
			// Runs even when a check fails, so the server always stops and istoVideo is back to
			// true for later tests.
			s.stop();
			StreamData.istoVideo = true;
		}
	}
}
