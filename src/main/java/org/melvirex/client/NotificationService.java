/*
 * Runs as a sticky started service that keeps one push connection open. Every start command queues
 * connect() on a single-thread scheduler, so connects and retries never overlap. connect() returns
 * at once while the current ClientServer is connected; otherwise it builds a new one from the
 * saved settings and XmppManager's client id. The volatile clientServer field is shared with
 * disconnect(), which may run on other threads.
 */
package org.melvirex.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.app.MainApp;
import com.ixlerex.push.client.ClientServer;
import com.selvaFen.AcRegister;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.melvirex.broadcast.MessageReceiverImpl;
import org.melvirex.core.CoreLayer;

/**
 * Holds the connection to the push server. Its host is the "server" setting (without its port),
 * its port the "push_port" setting beside it; it applies with the app id and the asid. Connects
 * and disconnects run one at a time on a worker thread; a failed connect is tried again later.
 */
public class NotificationService extends Service {
	private static final String TAG = "NotificationService";
	public static final String KEY_PUSH_PORT = "push_port";
	/**
	 * Used when the "push_port" setting has never been saved.
	 */
	public static final int DEFAULT_PUSH_PORT = 9966;
	/** Seconds of silence before a keep-alive. */
	public static int IDLE_SECONDS = 60;
	/**
	 * Delay between a failed connect and the next try. It is read each time a retry is scheduled.
	 */
	public static int RETRY_SECONDS = 30;

	private XmppManager xmppManager;
	private ScheduledExecutorService executor;
	/**
	 * Null means no connection. It is volatile because disconnect() may run on a thread other than
	 * the scheduler's.
	 */
	private volatile ClientServer clientServer;

	@Override
	public void onCreate() {
		super.onCreate();
		xmppManager = new XmppManager(this);
		executor = Executors.newSingleThreadScheduledExecutor();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startListenerService();
		// START_STICKY asks the system to restart the service after killing it, and that restart
		// reaches startListenerService again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// The scheduler is shut down first so that a running connect() sees isShutdown, schedules
		// no retry, and closes any connection it has just opened.
		executor.shutdownNow();
		disconnect();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public XmppManager getXmppManager() {
		return xmppManager;
	}

	/** Connects unless a connection is open. */
	public void startListenerService() {
		// Once shut down, the executor would reject the task, so calls after onDestroy do nothing.
		if (!executor.isShutdown()) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					connect();
				}
			});
		}
	}

	/** Closes the connection at once; it does not wait, so it may run on the connection's thread. */
	public void disconnect() {
		// Clearing the field before closing lets a running connect() see that its connection was
		// taken away, which stops its retry.
		ClientServer cs = clientServer;
		clientServer = null;
		if (cs != null) {
			cs.close();
		}
	}

	private void connect() {
		ClientServer old = clientServer;
		if (old != null && old.isConnected()) {
			return;
		}
		// A connection that exists but is no longer connected is closed before it is replaced.
		disconnect();
		MainApp app = (MainApp) getApplication();
		String server = CoreLayer.getServer(this).trim();
		// Drops any port from the server setting, so "host:8080" becomes "host". The push port
		// comes from its own setting instead.
		String host = server.indexOf(':') < 0 ? server : server.substring(0, server.indexOf(':'));
		// Reads the same preferences file that CoreLayer.getServer reads, named after AcRegister.
		int port = getSharedPreferences(AcRegister.class.getName(), MODE_PRIVATE).getInt(KEY_PUSH_PORT, DEFAULT_PUSH_PORT);
		ClientServer cs = new ClientServer(host, port, app.mCoreData.mAppID, app.mPushAsid,
				xmppManager.getClientid(), new MessageReceiverImpl(this), IDLE_SECONDS);
		clientServer = cs;
		// disconnect() during the connect takes cs away: then no new try. A service that ended
		// before cs was set closes what the connect opened.
		if (cs.connect()) {
			if (executor.isShutdown()) {
				cs.close();
			}
		} else if (clientServer == cs && !executor.isShutdown()) {
			clientServer = null;
			Log.w(TAG, "push server " + host + ":" + port + " not reached, trying again");
			executor.schedule(new Runnable() {
				@Override
				public void run() {
					connect();
				}
			}, RETRY_SECONDS, TimeUnit.SECONDS);
		}
	}
}
