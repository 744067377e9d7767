/*
 * Robolectric tests of the media-management menu and the screens it opens for pictures and videos
 * saved on the phone. folders makes a new temporary directory per test and points
 * Config.UserImageDir and Config.UserVideoDir into it, so each test lists only the files it
 * creates. Picture files are written with ImageIO and given staggered modification times so their
 * order in the list is known. The viewer is driven with touch events built by swipe and
 * deleteShown, and every step idles the main looper so posted UI work finishes before the
 * assertions.
 */
package com.selvaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** ManageActivity and the phone's own media: the menu, the picture list and viewer, the video list. */
@RunWith(RobolectricTestRunner.class)
public class ManageTest {
	private File dir;

	@Before
	public void folders() throws Exception {
		dir = Files.createTempDirectory("sdcard").toFile();
		// UserImageDir has no trailing slash and UserVideoDir has one; new File(parent, child)
		// joins either form correctly.
		Config.UserImageDir = dir + "/snapshot";
		Config.UserVideoDir = dir + "/Video/";
		new File(Config.UserImageDir).mkdirs();
		new File(Config.UserVideoDir).mkdirs();
	}

	@Test
	public void menuOpensEachScreenAndBackClearsTheSelection() {
		// The menu is reached from the device list's manage button; the list is cleared first so
		// none of its rows are shown.
		StreamData.myHistoryRecList.clear();
		Activity devices = Robolectric.buildActivity(AcMyDevicesActivity.class, new Intent().putExtra("where", 1)).setup()
				.get();
		devices.findViewById(R.id.video_manage).performClick();
		ManageActivity menu = Robolectric.buildActivity(ManageActivity.class, shadowOf(devices).getNextStartedActivity())
				.setup().get();
		int[] items = { R.id.manage_showAlarm, R.id.manage_showVideo, R.id.manage_showPhoto, R.id.manage_showPush,
				R.id.manage_system };
		Class<?>[] screens = { AlarmInquires.class, AcMediaList.class, AcMediaList.class, AcPushRecord.class,
				SystemActivity.class };
		for (int i = 0; i < items.length; i++) {
			menu.findViewById(items[i]).performClick();
			Intent next = shadowOf(menu).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Videos and photos both open AcMediaList, told apart by isImage: false at index 1 and
			// true at index 2. The default passed to getBooleanExtra is the opposite of the
			// expected value, so a missing extra fails the assertion.
			if (i == 1 || i == 2) {
				assertEquals(i == 2, next.getBooleanExtra("isImage", !(i == 2)));
			}
		}
		// Set just before Back so the test can show that Back clears SHOWNAME and ADDRESS.
		StreamData.SHOWNAME = "客厅";
		StreamData.ADDRESS = "UID1";
		menu.findViewById(R.id.m_Back).performClick();
		assertEquals("", StreamData.SHOWNAME);
		assertEquals("", StreamData.ADDRESS);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void aGoResultOfAMediaListClosesTheMenuToo() {
		ManageActivity menu = Robolectric.buildActivity(ManageActivity.class).setup().get();
		menu.findViewById(R.id.manage_showPhoto).performClick();
		Intent list = shadowOf(menu).getNextStartedActivity();
		// A result carrying goVedioManiActivity "GO" also makes the menu finish with RESULT_OK.
		shadowOf(menu).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("goVedioManiActivity", "GO"));
		assertTrue(menu.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
	}

	@Test
	public void aViewerGivenADrawableTakesTouches() {
		ColorDrawable given = new ColorDrawable(Color.RED);
		// setDrawable is static and called before the viewer is built; the viewer shows that
		// drawable, and a zero-length swipe leaves it in place.
		ImageViewerActivity.setDrawable(given);
		ActivityController<ImageViewerActivity> viewer = Robolectric.buildActivity(ImageViewerActivity.class).setup();
		ImageView img = (ImageView) viewer.get().findViewById(R.id.img);
		swipe(img, 0);
		assertEquals(given, img.getDrawable());
		viewer.pause().stop().destroy();
	}

	@Test
	public void picturesOpenInTheViewerThatSwipesAndDeletes() throws Exception {
		String[] names = { "c.png", "b.png", "a.png" }; // newest first
		for (int i = 0; i < names.length; i++) {
			File f = new File(Config.UserImageDir, names[i]);
			// The widths are 200, 400 and 600 px, and the modification time steps back one minute
			// per index, so c.png is the newest.
			ImageIO.write(new BufferedImage(200 * (i + 1), 120, BufferedImage.TYPE_INT_RGB), "png", f);
			f.setLastModified(System.currentTimeMillis() - i * 60000L);
		}
		ActivityController<AcMediaList> lists = Robolectric.buildActivity(AcMediaList.class,
				new Intent().putExtra("isImage", true)).setup();
		Activity list = lists.get();
		ListView rows = (ListView) list.findViewById(R.id.list);
		assertEquals(3, rows.getCount());
		// Row 1 is b.png, and its index reaches the viewer as the position extra.
		rows.performItemClick(null, 1, 1);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(1, open.getIntExtra("position", -1));

		ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, open).setup().get();
		ImageView img = (ImageView) viewer.findViewById(R.id.img);
		TextView page = (TextView) viewer.findViewById(R.id.number_photos);
		// The page counter is filled asynchronously, so the test polls up to 100 times with a 20
		// ms pause until it has text.
		for (int i = 0; i < 100 && page.getText().length() == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("2/3", page.getText().toString());
		// The shown bitmap is as wide as the display whatever the file's width, so the picture has
		// been scaled to the screen.
		int width = viewer.getResources().getDisplayMetrics().widthPixels;
		assertEquals(width, shown(img));
		// A 200 px drag to the left moves to the next picture, from 2/3 to 3/3.
		swipe(img, -200);
		assertEquals("3/3", page.getText().toString());
		swipe(img, -200); // wraps to the first
		assertEquals("1/3", page.getText().toString());
		swipe(img, 200); // and back to the last
		assertEquals("3/3", page.getText().toString());

		// a long press asks to delete a.png; the previous picture shows
		deleteShown(img, true);
		// Deleting the third of three leaves two pictures, and the viewer shows the new last one,
		// 2/2.
		assertFalse(new File(Config.UserImageDir, "a.png").exists());
		assertEquals("2/2", page.getText().toString());
		swipe(img, 200);
		deleteShown(img, false); // cancelled: nothing happens
		assertEquals("1/2", page.getText().toString());
		deleteShown(img, true); // the first one: its neighbour takes its place, scaled too
		assertFalse(new File(Config.UserImageDir, "c.png").exists());
		assertEquals("1/1", page.getText().toString());
		assertEquals(width, shown(img));
		// Deleting the last picture empties the folder, shows the none_files toast and closes the
		// viewer.
		deleteShown(img, true);
		assertEquals(0, new File(Config.UserImageDir).list().length);
		assertEquals(viewer.getString(R.string.none_files), ShadowToast.getTextOfLatestToast());
		assertTrue(viewer.isFinishing());
		// Pausing and resuming the list makes it read the folder again, which is now empty.
		lists.pause().resume();
		assertEquals(0, rows.getCount());
	}

	@Test
	public void videoRowsShowTheirNamesAndDeleteAfterConfirming() throws Exception {
		// An empty file is enough here, since the row shows the file name as it is.
		new File(Config.UserVideoDir, "UID1_0_20240101100000.jpg").createNewFile();
		Activity list = Robolectric.buildActivity(AcMediaList.class, new Intent().putExtra("isImage", false)).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.list);
		shadowOf(Looper.getMainLooper()).idle();
		View row = rows.getChildAt(0);
		assertEquals("UID1_0_20240101100000.jpg", ((TextView) row.findViewById(R.id.textName)).getText().toString());
		// The row's delete button asks first; the positive button removes both the file and the
		// row.
		row.findViewById(R.id.itemsDelete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, new File(Config.UserVideoDir).list().length);
		assertEquals(0, rows.getCount());
	}

	private static int shown(ImageView img) {
		// The cast throws unless the viewer holds a BitmapDrawable.
		return ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth();
	}

	/**
	 * The drag starts at x = 250 minus any positive dx: dx 200 runs from 50 to 250, dx -200 from
	 * 250 to 50, and dx 0 is a tap at 250. The events are 50 ms apart.
	 */
	private static void swipe(View v, float dx) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250 - Math.max(dx, 0), 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 250 - Math.max(dx, 0) + dx, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 250 - Math.max(dx, 0) + dx, 200, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Holds a press at (100, 100) while idling the long-press timeout plus 100 ms, so the
	 * long-press handler fires before UP. The dialog it opens is then answered with the positive
	 * or negative button.
	 */
	private static void deleteShown(View v, boolean ok) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 100, 0));
		((AlertDialog) ShadowDialog.getLatestDialog())
				.getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
