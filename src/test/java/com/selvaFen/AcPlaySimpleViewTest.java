/*
 * Uses the helpers of VideoMainActivityTest to start AcPlaySimpleView against the stub platform
 * server and a fake SDK log. Each test drives the screen with clicks and touches, then checks
 * player state, button drawables, toasts, files and the SDK calls that were logged. tearDown
 * destroys the activity the test started and stops the shared server, so every test must assign
 * sv.
 */
package com.selvaFen;

import static com.selvaFen.VideoMainActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;

import com.selvaFen.Device.ReadRecord;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** AcPlaySimpleView, started the way VideoMainActivity is started (nothing in the app starts it). */
@RunWith(RobolectricTestRunner.class)
public class AcPlaySimpleViewTest {
	ActivityController<AcPlaySimpleView> sv;

	@Before
	public void setUp() throws Exception {
		prepare();
	}

	@After
	public void tearDown() {
		sv.pause().stop().destroy();
		server.stop();
	}

	int bg(AcPlaySimpleView a, int id) {
		// Returns the resource id the shadow recorded for the view's background, so tests can
		// compare it with R.drawable values.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void numberButtonsToggleAChannelOnTheWindow() throws Exception {
		sv = start(AcPlaySimpleView.class, false);
		AcPlaySimpleView a = sv.get();
		click(a, R.id.number3);
		// Button number3 asks for channel 2. The selected button shows ba_select.
		assertTrue(sdk("Play UID0001:0 channel 2"));
		assertEquals(R.drawable.ba_select, bg(a, R.id.number3));
		click(a, R.id.number3);
		// A second tap within one second is refused with the channeloff toast.
		assertEquals(a.getString(R.string.channeloff), toast()); // within 1 s
		playing(a.mPlayerCore[0]);
		idle(1000);
		// Once the channel is playing and a second has passed, the same button changes the player
		// to state 2.
		click(a, R.id.number3);
		assertEquals(2, a.mPlayerCore[0].GetPlayerState());
		idle(1000);
		click(a, R.id.number2);
		playing(a.mPlayerCore[0]);
		// The home-key broadcast also brings the playing window to state 2.
		a.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		idle(1000);
		assertEquals(2, a.mPlayerCore[0].GetPlayerState());
		click(a, R.id.number4); // the old channel's button goes back to normal
		assertEquals(R.drawable.ba, bg(a, R.id.number2));
		assertEquals(R.drawable.ba_select, bg(a, R.id.number4));
	}

	@Test
	public void tapOnAnIdleWindowAndNumberDevicePickADevice() throws Exception {
		sv = start(AcPlaySimpleView.class, false);
		AcPlaySimpleView a = sv.get();
		// A tap on an idle window opens the device picker, from which pick() chooses. The chosen
		// device's name becomes the title, and its serial number goes into CurrentRecord.
		touch(a.findViewById(R.id.imageview), MotionEvent.ACTION_DOWN, 10);
		pick(a, 1, 2);
		assertEquals("仓库", text(a, R.id.title));
		assertEquals("10010", a.CurrentRecord[0].getSerialNumber());
		assertTrue(sdk("Play UID0002:0 channel 2"));
		click(a, R.id.numberDevice);
		pick(a, 0, 1);
		assertEquals("客厅", text(a, R.id.title));
		assertTrue(sdk("Play UID0001:0 channel 1"));
	}

	@Test
	public void ptzListenTalkSnapshotAndRecordWhilePlaying() throws Exception {
		sv = start(AcPlaySimpleView.class, false);
		AcPlaySimpleView a = sv.get();
		click(a, R.id.number1);
		playing(a.mPlayerCore[0]);
		View up = a.findViewById(R.id.up);
		touch(up, MotionEvent.ACTION_DOWN, 1);
		touch(up, MotionEvent.ACTION_UP, 1);
		// Pressing up logs PTZ 9, and releasing it logs PTZ 0, both at speed 5.
		assertTrue(sdk("PTZ 9 speed 5") && sdk("PTZ 0 speed 5"));
		listenAndTalk(a);
		click(a, R.id.b_four);
		assertEquals(a.getString(R.string.savetips), toast());
		// The snapshot writes exactly one file into Config.UserImageDir.
		assertEquals(1, new File(Config.UserImageDir).list().length);
		record(a, a.mPlayerCore);
	}

	@Test
	public void armDisarmRotationAndBack() throws Exception {
		sv = start(AcPlaySimpleView.class, false);
		AcPlaySimpleView a = sv.get();
		armAndDisarm(a, R.id.b_first);
		rotate(sv, Configuration.ORIENTATION_LANDSCAPE);
		// Landscape hides the portrait bottom bar.
		assertEquals(View.GONE, a.findViewById(R.id.bottom).getVisibility());
		click(a, R.id.number1);
		playing(a.mPlayerCore[0]);
		touch(a.findViewById(R.id.imageview), MotionEvent.ACTION_DOWN, 10); // a tap on the playing window: the landscape bar
		assertEquals(View.VISIBLE, a.findViewById(R.id.LanBottom).getVisibility());
		click(a, R.id.lanBack);
		assertTrue(a.isFinishing());
		// After the back button, the saved history file holds the played device's name at index 1.
		assertEquals("仓库", ReadRecord.readHistoryRecord(StreamData.RecordXmlname).get(1).getSn());
	}
}
