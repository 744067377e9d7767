/*
 * The first test writes the device lists into the app's data directory, along with server settings
 * and options. It then resolves the launcher activity from the manifest and checks that AcWelcome
 * loaded those values into StreamData. It also checks the banner cycle, the tile clicks and
 * AcRegister's mode choice. The second test checks that the banner thread ends with the activity.
 * print dumps the screen's texts to standard output.
 */
package com.selvaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.MainApp;
import com.selvaFen.Device.PictureRecord;
import com.selvaFen.Device.Record;
import com.selvaFen.Device.SaveRecord;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app the way its host does: the MAIN/LAUNCHER activity that the manifest names. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherShowsWelcomeWithTheSavedLists() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MainApp);
		// The startup code reads the lists from this directory, so the file names below must match
		// the ones it looks for.
		String data = "/data/data/" + app.getPackageName() + "/";
		Record device = new Record();
		device.setSn("客厅");
		device.setAd("UID0001");
		ArrayList<Record> devices = new ArrayList<Record>();
		devices.add(device);
		SaveRecord.saveRecordXml(data + "History.xml", devices);
		SaveRecord.saveRecordXml(data + "Playbacks.xml", new ArrayList<Record>());
		ArrayList<PictureRecord> pictures = new ArrayList<PictureRecord>();
		pictures.add(new PictureRecord(0, "u", "10086", "pw", "仓库"));
		SaveRecord.savePictureRecordXml(data + "PictureHistory.xml", pictures);
		app.getSharedPreferences("com.selvaFen.AcRegister", Context.MODE_PRIVATE).edit()
				.putString("server", "127.0.0.1:9").putString("update_server", "127.0.0.1:9").commit();
		OptionInfo options = Option.Read(app);
		options.MediaStreamType = 0; // main stream, saved in an earlier run
		// The saved stream type must reach StreamData.MediaStreamType when the app starts.
		Option.Save(options, app);
		File dirs = Files.createTempDirectory("sdcard").toFile();
		// Temp paths so that the directories created at startup can be checked without touching
		// real storage.
		Config.UserImageDir = dirs + "/snapshot";
		Config.UserVideoDir = dirs + "/Video/";
		Config.UserThumbDir = dirs + "/thumb/";

		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// Resolving through the package manager follows the manifest instead of naming the class.
		// The result is then checked to be AcWelcome.
		ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
		Activity screen = Robolectric.buildActivity(start, main).setup().get();

		System.out.println("First screen: " + start.getSimpleName());
		print(screen.getWindow().getDecorView(), "  ");
		assertEquals(AcWelcome.class, start);
		assertEquals("视频监控", ((TextView) screen.findViewById(R.id.text1)).getText().toString());
		assertEquals("客厅", StreamData.myHistoryRecList.get(0).getSn());
		assertEquals("仓库", StreamData.myPictureHistoryRecList.get(0).getDeviceName());
		assertEquals(0, StreamData.myPlaybacksRecList.size());
		assertEquals("127.0.0.1:9", StreamData.PUSH_SERVER);
		assertEquals(0, StreamData.MediaStreamType);
		assertTrue(new File(Config.UserImageDir).isDirectory() && new File(Config.UserVideoDir).isDirectory());

		// the banner moves on every 3 s: ad1 again at 3 s, ad2 at 6 s
		View banner = screen.findViewById(R.id.welcomTop);
		// A real sleep, because the banner runs on its own thread. The idle afterwards runs what
		// that thread posted.
		Thread.sleep(6300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.ad2, shadowOf(banner.getBackground()).getCreatedFromResId());
		banner.performClick();
		// Clicking the banner starts an intent whose data is the current ad's page.
		assertEquals("http://www.partner-shop.example/wap/toMain.do", shadowOf(screen).getNextStartedActivity().getDataString());
		screen.findViewById(R.id.relative6).performClick();
		assertEquals("http://e.partner-info.example/wap", shadowOf(screen).getNextStartedActivity().getDataString());
		screen.findViewById(R.id.relative1).performClick();
		Intent list = shadowOf(screen).getNextStartedActivity();
		assertEquals(AcMyDevicesActivity.class.getName(), list.getComponent().getClassName());
		assertTrue(list.getBooleanExtra("gotoplay", false));

		// with no video device saved, tile 1 offers the mode choice, which leads into both modes
		StreamData.myHistoryRecList.clear();
		screen.findViewById(R.id.relative1).performClick();
		Intent choice = shadowOf(screen).getNextStartedActivity();
		assertEquals(AcRegister.class.getName(), choice.getComponent().getClassName());
		Activity register = Robolectric.buildActivity(AcRegister.class, choice).setup().get();
		register.findViewById(R.id.register_user).performClick();
		list = shadowOf(register).getNextStartedActivity();
		assertEquals(AcMyDevicesActivity.class.getName(), list.getComponent().getClassName());
		// register_user opens the device list with where = 1 and sets istoVideo. register_picture
		// clears it.
		assertEquals(1, list.getIntExtra("where", 0));
		assertTrue(StreamData.istoVideo);
		register.findViewById(R.id.register_picture).performClick();
		assertEquals(PhotoDeviceActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		assertFalse(StreamData.istoVideo);
	}

	@Test
	public void leavingTheWelcomeScreenEndsItsBanner() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("com.selvaFen.AcRegister", Context.MODE_PRIVATE).edit()
				.putString("server", "127.0.0.1:9").putString("update_server", "127.0.0.1:9").commit();
		// Takes a snapshot of the threads first, so only a Circulation thread started by this
		// activity is picked.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<AcWelcome> welcome = Robolectric.buildActivity(AcWelcome.class).setup();
		Thread banner = null;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof AcWelcome.Circulation && !before.contains(t)) {
				banner = t;
			}
		}
		assertTrue(banner.isAlive());
		welcome.pause().stop().destroy();
		// Waits up to 2 s for the banner thread to end after destroy.
		banner.join(2000);
		assertFalse(banner.isAlive());
	}

	private static void print(View v, String indent) {
		// Prints every non-empty text, depth-first, with the same indent at every level.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}
}
