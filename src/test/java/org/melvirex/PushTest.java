/*
 * Covers the push path from end to end with a PlatformServer and the PushServer that it starts.
 * AllPushService carries out login and app setup over HTTP, and each step starts the next service
 * intent. register() follows that chain until a NotificationService start appears, and connect()
 * runs that start to open the push connection. Counters on the servers (applies, keepAlives,
 * announces, clientIds) show what the client sent, while Robolectric shadows show notifications,
 * vibration, media players and broadcasts. IDLE_SECONDS and RETRY_SECONDS are lowered to 1 so that
 * keep-alives and reconnects happen within await()'s 10 s. The last test feeds ResponseDecoder by
 * hand with frames cut at awkward points.
 */
package org.melvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;

import com.app.MainApp;
import com.ixlerex.push.codec.ResponseDecoder;
import com.ixlerex.push.protocol.MessageType;
import com.ixlerex.push.protocol.PushMethod;
import com.ixlerex.push.protocol.header.Header;
import com.ixlerex.push.protocol.response.ApplyResponse;
import com.ixlerex.push.protocol.response.SendMessageResponse;
import com.selvaFen.AcPushDialog;
import com.selvaFen.AcWelcome;
import com.selvaFen.Config;
import com.selvaFen.Device.PushHistoryXMLparse;
import com.selvaFen.Option;
import com.selvaFen.OptionInfo;
import com.selvaFen.StreamData;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.filterchain.IoFilter.NextFilter;
import org.apache.mina.core.service.DefaultTransportMetadata;
import org.apache.mina.core.session.DummySession;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.session.IoSessionConfig;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melvirex.broadcast.AllPushService;
import org.melvirex.client.NotificationService;
import org.melvirex.core.entity.MessageInfo;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.PlatformServer;
import stubserver.PushServer;

/** Push registration, the push connection and pushed alarms, against the stand-in servers on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private PlatformServer platform;
	private PushServer push;
	private MainApp app;
	private ServiceController<NotificationService> listener;

	@Before
	public void servers() throws Exception {
		platform = new PlatformServer(0);
		platform.start();
		// Only this user and password are known to the server, so the 654321 test below must fail
		// to log in.
		platform.addPushUser("admin", "123456");
		// The push server takes any free port; that port goes into the "push_port" preference
		// below.
		push = platform.startPushServer(0);
		StreamData.PUSH_SERVER = "127.0.0.1:" + platform.getPort();
		app = (MainApp) RuntimeEnvironment.getApplication();
		app.getSharedPreferences("com.selvaFen.AcRegister", Context.MODE_PRIVATE).edit()
				.putString("server", StreamData.PUSH_SERVER).putString("update_server", StreamData.PUSH_SERVER)
				.putInt("push_port", push.getPort()).commit();
		app.mPushName = "admin";
		app.mPushPwd = "123456";
		NotificationService.IDLE_SECONDS = 1;
		NotificationService.RETRY_SECONDS = 1;
	}

	@After
	public void close() {
		if (listener != null) {
			// Destroying the service ends its connection before the servers stop.
			listener.destroy();
		}
		platform.stop();
	}

	/** Polls until the value is non-null or true, at most 10 s. */
	private static <T> T await(Callable<T> c) throws Exception {
		// 200 polls of 50 ms; a value that is neither null nor Boolean.FALSE ends the wait, so the
		// helper serves both for found objects and for conditions.
		for (int i = 0; i < 200; i++) {
			T v = c.call();
			if (v != null && !Boolean.FALSE.equals(v)) {
				return v;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	private Intent started(Class<? extends Service> cls) throws Exception {
		return await(() -> {
			// Robolectric queues every started service; entries for other classes are taken off
			// and dropped until one for cls is found, and an empty queue returns null so that
			// await() tries again.
			Intent i = shadowOf(app).getNextStartedService();
			while (i != null && !cls.getName().equals(i.getComponent().getClassName())) {
				i = shadowOf(app).getNextStartedService();
			}
			return i;
		});
	}

	private AllPushService run(Intent intent) {
		// create() and then one onStartCommand with flags 0 and start id 1, on a new service
		// instance each time.
		return Robolectric.buildService(AllPushService.class, intent).create().startCommand(0, 1).get();
	}

	/** The bind result of the push SDK → login (112) → app setup (211); gives the NotificationService start. */
	private Intent register(Intent bind) throws Exception {
		// Each run consumes one intent and queues the next: bind result, then login, then setup,
		// which starts NotificationService.
		run(bind);
		run(started(AllPushService.class));
		return started(NotificationService.class);
	}

	private void connect(Intent start) throws Exception {
		listener = Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1);
	}

	private static String http(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// With a form the request becomes a POST with a UTF-8 body; with null it stays a GET;
		// either way the whole reply is read as UTF-8.
		if (form != null) {
			c.setDoOutput(true);
			try (OutputStream o = c.getOutputStream()) {
				o.write(form.getBytes("UTF-8"));
			}
		}
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	@Test
	public void welcomeTimerRegistersAndKeepsTheAsid() throws Exception {
		// AcWelcome uses the user folders, so they point into a temp dir before it is launched.
		java.io.File dirs = Files.createTempDirectory("sdcard").toFile();
		Config.UserImageDir = dirs + "/snapshot";
		Config.UserVideoDir = dirs + "/Video/";
		Config.UserThumbDir = dirs + "/thumb/";
		Robolectric.buildActivity(AcWelcome.class).setup();
		await(() -> { // the push timer's first run, after 0.5 s
			// Idling lets the timer's posted work run; peek leaves the intent queued for started()
			// to take.
			shadowOf(Looper.getMainLooper()).idle();
			return shadowOf(app).peekNextStartedService();
		});
		Intent bind = started(AllPushService.class);
		assertTrue(bind.hasExtra("get_clietid"));

		assertNotNull(register(bind));
		// After login the password's MD5 is kept; the asid must be 32 lowercase hex digits, also
		// saved in "push_info", and the token is the bind intent's "clietid_data".
		assertEquals("e10adc3949ba59abbe56e057f20f883e", app.mPushPwdMd5);
		assertTrue(app.mPushAsid.matches("[0-9a-f]{32}"));
		assertEquals(app.mPushAsid, app.getSharedPreferences("push_info", Context.MODE_PRIVATE).getString("asid", ""));
		assertEquals(bind.getStringExtra("clietid_data"), app.mPushToken);
	}

	@Test
	public void wrongPasswordGetsNoLoginAndNoSetup() throws Exception {
		app.mPushPwd = "654321";
		// A plain intent with no bind extras; a second later no further service has been started
		// and neither login nor asid is set.
		run(new Intent(app, AllPushService.class));
		Thread.sleep(1000);
		assertEquals(null, shadowOf(app).getNextStartedService());
		assertFalse(app.isLogin());
		assertFalse(app.hasPushAsid());
	}

	@Test
	public void connectionAppliesKeepsAliveAndReconnects() throws Exception {
		connect(register(new Intent(app, AllPushService.class)));
		// The client id that NotificationService saved in "push_client" must reach the push server
		// under this asid.
		String saved = app.getSharedPreferences("push_client", Context.MODE_PRIVATE).getString("clientid", null);
		await(() -> push.clientIds(app.mPushAsid).contains(saved));
		await(() -> push.keepAlives() >= 1);

		// a failed keep-alive: disconnect and apply again as a reset client "0"
		push.setKeepAliveStatus(9);
		await(() -> push.clientIds(app.mPushAsid).contains("0"));
		push.setKeepAliveStatus(PushServer.OK);

		// the connection drops (server moved to a new port, set before the old one stops): the client
		// connects again; the old port is not bound again, as another socket may hold it by then
		PushServer old = push;
		push = platform.startPushServer(0);
		app.getSharedPreferences("com.selvaFen.AcRegister", Context.MODE_PRIVATE).edit()
				.putInt("push_port", push.getPort()).commit();
		old.stop();
		// Exactly one client id under the asid on the new server means one reconnect, not a pile
		// of them.
		await(() -> push.clientIds(app.mPushAsid).size() == 1);
	}

	@Test
	public void applyRefusedForAnUnknownAsidStaysDisconnected() throws Exception {
		// An asid the platform never issued: the push server refuses the apply.
		app.mPushAsid = "0123456789abcdef0123456789abcdef";
		connect(new Intent(app, NotificationService.class));
		await(() -> push.applies() == 1);
		// With RETRY_SECONDS at 1, 2.5 s would allow retries, so the count staying at one apply
		// and no keep-alive shows that a refusal is final.
		Thread.sleep(2500);
		assertEquals(1, push.applies());
		assertEquals(0, push.keepAlives());
	}

	/** Turns alarm sound on and collects the players that the push service makes. */
	private List<MediaPlayer> soundOn() {
		// The round trip through Option.Read/Save turns on IsAudio; the create listener collects
		// every MediaPlayer, and the info provider gives each source default media info so
		// ShadowMediaPlayer can prepare and start it.
		OptionInfo options = Option.Read(app);
		options.IsAudio = true;
		Option.Save(options, app);
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		return players;
	}

	@Test
	public void raisedAlarmIsPushedNotifiedRecordedAndBroadcast() throws Exception {
		List<MediaPlayer> players = soundOn();
		// messageList is static and reset here, so alarms from earlier tests do not carry over.
		AllPushService.messageList = new ArrayList<MessageInfo>();
		connect(register(new Intent(app, AllPushService.class)));
		await(() -> push.clientIds(app.mPushAsid).size() == 1);
		String base = "http://" + StreamData.PUSH_SERVER;
		// act=1 subscribes this asid to BOX9; an alarm for an unsubscribed box returns "0", and
		// one for BOX9 returns "1" with its URL-encoded UTF-8 content.
		http(base + "/pushsync.aspx", "act=1&asid=" + app.mPushAsid + "&boxid=BOX9");
		assertEquals("0", http(base + "/raisealarm.aspx?boxid=OTHER&chan=1&type=2&sub=1&content=x", null));
		assertEquals("1", http(base + "/raisealarm.aspx?boxid=BOX9&chan=2&type=5&sub=1&content=%E5%89%8D%E9%97%A8%E6%8A%A5%E8%AD%A6", null));

		// The pushed alarm makes NotificationService start AllPushService; running that one start
		// must notify, vibrate for 500 ms, start a sound and send the "PUSH_BROADCAST" broadcast.
		AllPushService service = run(started(AllPushService.class));
		await(() -> push.announces() == 1);
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("有新的报警", n.extras.getString(Notification.EXTRA_TITLE));
		// The text starts with the alarm content, then three spaces and "20".
		assertTrue(n.extras.getString(Notification.EXTRA_TEXT).startsWith("前门报警   20"));
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(AcPushDialog.class.getName(), tap.getComponent().getClassName());
		assertEquals("BOX9", ((MessageInfo) tap.getSerializableExtra("msg")).getBoxid());
		assertEquals(500, shadowOf((Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
		Intent sent = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("android.intent.action.PUSH_BROADCAST", sent.getAction());
		assertEquals(2, ((MessageInfo) sent.getSerializableExtra("msg")).getChannel());

		// a second alarm in the same service life, a second later: each notification opens its own alarm,
		// and both stay in the saved record
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		http(base + "/raisealarm.aspx?boxid=BOX9&chan=3&type=5&sub=1&content=second", null);
		run(started(AllPushService.class));
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(2, shown.size());
		for (Notification each : shown) {
			MessageInfo opens = (MessageInfo) shadowOf(each.contentIntent).getSavedIntent().getSerializableExtra("msg");
			// Only the notification whose text starts with "second" may open channel 3, so neither
			// notification opens the other's alarm.
			assertEquals(each.extras.getString(Notification.EXTRA_TEXT).startsWith("second"), opens.getChannel() == 3);
		}
		// Both alarms are kept in the file named by StreamData.pushRecord_1 under the app's files
		// dir, in arrival order.
		List<MessageInfo> saved = PushHistoryXMLparse.readList(app.getFilesDir() + "/" + StreamData.pushRecord_1);
		assertEquals(2, saved.size());
		assertEquals("前门报警", saved.get(0).getMessage());
		assertEquals(5, saved.get(1).getType());
	}

	/**
	 * One alarm as the push SDK would hand it over in "json_data": content "early" for box B1,
	 * channel 1.
	 */
	private static final String ALARM = "{\"content\":\"early\",\"boxid\":\"B1\",\"chan\":\"1\",\"tm\":\"1000\",\"type\":\"2\",\"sub\":\"1\"}";

	@Test
	public void alarmPushedBeforeLoginAndSetupIsShownAfterThem() throws Exception {
		// Arriving before login, the alarm is held while the service starts itself twice more
		// (setup, then with the asid) and is shown only after the last run.
		run(new Intent(app, AllPushService.class).putExtra("json_data", ALARM));
		run(started(AllPushService.class)); // logged in: app setup
		run(started(AllPushService.class)); // holding the asid
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertTrue(n.extras.getString(Notification.EXTRA_TEXT).startsWith("early"));
	}

	@Test
	public void eachAlarmSoundReleasesTheOneBefore() throws Exception {
		List<MediaPlayer> players = soundOn();
		// With MD5 and asid already set, both start commands below go straight to the alarm.
		app.mPushPwdMd5 = "e10adc3949ba59abbe56e057f20f883e";
		app.mPushAsid = "0123456789abcdef0123456789abcdef";
		Intent alarm = new Intent(app, AllPushService.class).putExtra("json_data", ALARM);
		// Two start commands on one service instance: the first player must be released (END) when
		// the second one starts.
		Robolectric.buildService(AllPushService.class, alarm).create().startCommand(0, 1).startCommand(0, 2);
		assertEquals(2, players.size());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(1)).getState());
	}

	@Test
	public void decoderTakesFramesSplitAndBackToBack() throws Exception {
		Header h = new Header();
		h.setMessageType(MessageType.RESPONSE);
		h.setMethod(PushMethod.APPLY);
		ApplyResponse a = new ApplyResponse(h);
		a.setStatusCode(PushServer.OK);
		Header h2 = new Header();
		h2.setMethod(PushMethod.SENDMESSAGE);
		SendMessageResponse m = new SendMessageResponse(h2);
		m.setContent("{\"boxid\":\"B\"}");
		byte[] one = a.getBytes(), two = m.getBytes();
		// The stream is apply, message, apply, back to back, so the apply frame appears twice.
		byte[] all = new byte[one.length * 2 + two.length];
		System.arraycopy(one, 0, all, 0, one.length);
		System.arraycopy(two, 0, all, one.length, two.length);
		System.arraycopy(one, 0, all, one.length + two.length, one.length);

		DummySession session = new DummySession();
		// Declares the session connection-oriented with fragmentation, i.e. a stream transport
		// where one frame can arrive over several reads.
		session.setTransportMetadata(new DefaultTransportMetadata("push", "test", false, true,
				java.net.SocketAddress.class, IoSessionConfig.class, Object.class));
		List<Object> out = new ArrayList<Object>();
		ProtocolDecoderOutput sink = new ProtocolDecoderOutput() {
			@Override
			public void write(Object message) {
				out.add(message);
			}

			@Override
			public void flush(NextFilter next, IoSession s) {
			}
		};
		ResponseDecoder decoder = new ResponseDecoder();
		// cut inside the second frame's header, then inside the last frame's body
		int[] cuts = { 0, one.length + 3, all.length - 2, all.length };
		for (int i = 0; i + 1 < cuts.length; i++) {
			decoder.decode(session, IoBuffer.wrap(all, cuts[i], cuts[i + 1] - cuts[i]), sink);
		}
		assertEquals(3, out.size());
		assertEquals(PushServer.OK, ((ApplyResponse) out.get(0)).getStatusCode());
		assertEquals("{\"boxid\":\"B\"}", ((SendMessageResponse) out.get(1)).getContent());
		assertEquals(PushServer.OK, ((ApplyResponse) out.get(2)).getStatusCode());
	}
}
