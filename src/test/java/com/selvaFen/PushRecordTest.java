/*
 * Drives the alarm dialog and the push record screen through Robolectric, clicking widgets and
 * reading the text they show. Saved history goes in through PushHistoryXMLparse.serialize and
 * comes back out through readList, which reads the file the record screen writes when it is
 * destroyed. Live alarms reach an open screen in two ways: through the static
 * AllPushService.messageList together with the PUSH_BROADCAST action, or through the push service
 * itself. The rows helper must be called after every change, because the list creates its row
 * views only when it is laid out.
 */
package com.selvaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.MainApp;
import com.selvaFen.Device.PushHistoryXMLparse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.melvirex.broadcast.AllPushService;
import org.melvirex.core.entity.MessageInfo;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The alarm dialog and the push record (ManageActivity → AcPushRecord). */
@RunWith(RobolectricTestRunner.class)
public class PushRecordTest {

	/**
	 * The channel is fixed at "2" and the type at 3. The time is milliseconds since the epoch,
	 * stored as a decimal string, and the record screen orders its rows by it, largest first.
	 */
	static MessageInfo alarm(String text, String box, long time) {
		MessageInfo m = new MessageInfo();
		m.setMessage(text);
		m.setBoxid(box);
		m.setChannel("2");
		m.setType(3);
		m.setTime(String.valueOf(time));
		return m;
	}

	/**
	 * The view with the given id must be a TextView, or the cast fails.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void alarmDialogShowsTheAlarmAndLaunchesOrCloses() {
		// The alarm travels as the "msg" extra, which the dialog screen reads during setup.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), AcPushDialog.class)
				.putExtra("msg", alarm("门口移动侦测", "BOX7", 3723000L));
		AcPushDialog screen = Robolectric.buildActivity(AcPushDialog.class, it).setup().get();
		// The screen shows its fields inside an AlertDialog, so they are read from the dialog's
		// view and not from the activity's.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		View body = shadowOf(d).getView();
		assertEquals("门口移动侦测", text(body, R.id.tvmessage));
		assertEquals("BOX7", text(body, R.id.tvplarform));
		assertEquals("通道: 2", text(body, R.id.tvchannel));
		assertEquals("3", text(body, R.id.tvtype));
		// 3723000 ms is 3723 s, that is 1 h 2 min 3 s after the epoch.
		assertEquals("1970-01-01 01:02:03", text(body, R.id.tvtime));
		// The negative button is the launch one: it starts AcWelcome with CLEAR_TOP and NEW_TASK
		// and finishes the dialog screen.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // launch
		// Runs any work the click posted to the main looper before the test looks for the started
		// intent.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(AcWelcome.class.getName(), next.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
		assertTrue(screen.isFinishing());

		screen = Robolectric.buildActivity(AcPushDialog.class, it).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // close
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		// Closing finishes the screen and starts nothing.
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}

	private static List<String> rows(ListView list) {
		shadowOf(Looper.getMainLooper()).idle();
		// Measuring and laying out at 480 by 2000 px makes the ListView create views for the rows
		// that fit; without this, getChildCount stays 0. Rows below 2000 px would not be read.
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// In each row, tvType holds the alarm's message text, so the result lists the messages
			// in screen order.
			r.add(text(list.getChildAt(i), R.id.tvType));
		}
		return r;
	}

	@Test
	public void recordIsNewestFirstResortsEditsDeletesAndIsSavedBack() {
		// the saved history of an earlier run; this process has not run the push service yet
		List<MessageInfo> saved = new ArrayList<MessageInfo>();
		// The oldest alarm has an empty message, so it ends the list as an empty entry, as in
		// "[newer, middle, ]".
		saved.add(alarm("", "BOX1", 1000L)); // an alarm with no text
		saved.add(alarm("newer", "BOX2", 5000L));
		saved.add(alarm("middle", "BOX1", 3000L));
		PushHistoryXMLparse.serialize(saved, RuntimeEnvironment.getApplication());
		// Emptied so that the screen's first rows come only from the saved file.
		AllPushService.messageList = new ArrayList<MessageInfo>();

		ManageActivity manage = Robolectric.buildActivity(ManageActivity.class).setup().get();
		manage.findViewById(R.id.manage_showPush).performClick();
		Intent open = shadowOf(manage).getNextStartedActivity();
		assertEquals(AcPushRecord.class.getName(), open.getComponent().getClassName());
		ActivityController<AcPushRecord> c = Robolectric.buildActivity(AcPushRecord.class, open).setup();
		AcPushRecord screen = c.get();
		ListView list = (ListView) screen.findViewById(R.id.push_record_list);
		// The times 5000, 3000 and 1000 give newer, middle and the empty one: newest first, not
		// the order they were saved in.
		assertEquals("[newer, middle, ]", rows(list).toString());

		// a tap shows that alarm
		list.performItemClick(list.getChildAt(1), 1, 1);
		View body = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals("middle", text(body, R.id.tvmessage));
		assertEquals("BOX1", text(body, R.id.tvplarform));

		// an alarm arriving while the screen is open is sorted in
		AllPushService.messageList.add(alarm("latest", "BOX3", 9000L));
		// The broadcast makes the open screen take in messageList. 9000 is the largest time, so
		// latest goes to the top.
		screen.sendBroadcast(new Intent("android.intent.action.PUSH_BROADCAST"));
		assertEquals("[latest, newer, middle, ]", rows(list).toString());

		// edit: check boxes show; delete the ticked one
		screen.findViewById(R.id.btnedit).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.llcheck).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btndelete).getVisibility());
		rows(list);
		// Row 2 is middle in [latest, newer, middle, ].
		View tick = list.getChildAt(2).findViewById(R.id.check_delete);
		assertEquals(View.VISIBLE, tick.getVisibility());
		tick.performClick();
		screen.findViewById(R.id.btndelete).performClick();
		assertEquals("[latest, newer, ]", rows(list).toString());

		// cancel leaves edit with nothing ticked; select all + delete empties the list
		screen.findViewById(R.id.btnCancel).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.llcheck).getVisibility());
		rows(list);
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.check_delete).getVisibility());
		screen.findViewById(R.id.btnedit).performClick();
		screen.findViewById(R.id.allcheckbox).performClick();
		rows(list);
		// After select all, clicking row 2 (the alarm with no text) unticks it, so delete removes
		// only latest and newer.
		list.getChildAt(2).findViewById(R.id.check_delete).performClick(); // keep the one with no text
		screen.findViewById(R.id.btndelete).performClick();
		assertEquals(Arrays.asList(""), rows(list));

		// closing saves what is left, and it is read back
		c.pause().stop().destroy();
		// Destroying the screen wrote what was left to pushRecord_1 in the files directory. Its
		// time reads back as the long 1000.
		List<MessageInfo> back = PushHistoryXMLparse.readList(screen.getFilesDir() + "/" + StreamData.pushRecord_1);
		assertEquals(1, back.size());
		assertEquals("", back.get(0).getMessage());
		assertEquals("BOX1", back.get(0).getBoxid());
		assertEquals(1000L, back.get(0).getTime());
	}

	@Test
	public void deletionOutlastsALaterAlarmAndTheLeftScreenStopsListening() {
		MainApp app = (MainApp) RuntimeEnvironment.getApplication();
		List<MessageInfo> saved = new ArrayList<MessageInfo>();
		saved.add(alarm("old", "BOX1", 1000L));
		saved.add(alarm("older", "BOX1", 500L));
		PushHistoryXMLparse.serialize(saved, app);
		ActivityController<AcPushRecord> c = Robolectric.buildActivity(AcPushRecord.class).setup();
		AcPushRecord screen = c.get();
		ListView list = (ListView) screen.findViewById(R.id.push_record_list);
		screen.findViewById(R.id.btnedit).performClick();
		rows(list);
		// Row 0 is old, the newer of the two saved alarms, so only older is left.
		list.getChildAt(0).findViewById(R.id.check_delete).performClick();
		screen.findViewById(R.id.btndelete).performClick();

		// an alarm pushed while the screen is open: the push service reloads the saved record first
		app.mPushPwdMd5 = "e10adc3949ba59abbe56e057f20f883e";
		app.mPushAsid = "0123456789abcdef0123456789abcdef";
		// The test sends no broadcast here, so the list change has to come from the service
		// started with json_data.
		Robolectric.buildService(AllPushService.class, new Intent().putExtra("json_data",
				"{\"content\":\"new\",\"boxid\":\"B\",\"chan\":\"1\",\"tm\":\"9000\",\"type\":\"2\",\"sub\":\"1\"}")).create().startCommand(0, 1);
		// old stays gone even though the service reloaded the saved record, so the deletion must
		// already be in what it reloads. new, at 9000, goes on top.
		assertEquals("[new, older]", rows(list).toString());

		Intent push = new Intent("android.intent.action.PUSH_BROADCAST");
		// While the screen is open it has exactly one receiver for PUSH_BROADCAST. Destroying it
		// must unregister that receiver, or a closed screen would keep taking pushes.
		assertEquals(1, shadowOf(app).getReceiversForIntent(push).size());
		c.pause().stop().destroy();
		assertTrue(shadowOf(app).getReceiversForIntent(push).isEmpty());
	}
}
