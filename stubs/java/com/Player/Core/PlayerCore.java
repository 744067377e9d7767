/*
 * Stand-in of the camera player SDK's PlayerCore (native P2P/stream player), written from the app's calls.
 * No device is reached: Play moves through the SDK's state codes, one step each time GetPlayerState()
 * is called (4 connecting -> 5 connected -> 1 playing), shows a plain frame (a solid bitmap) in the
 * ImageView it was given, and Stop gives 2. Snapshots and recordings save that frame as a JPEG file.
 * Nothing blocks; the frame is shown on the main thread.
 */
package com.Player.Core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.Player.Source.TAlarmFrame;
import com.selvaFen.Config;

public class PlayerCore {

	private static final String TAG = "PlayerCore";

	public static final int FMT_RGBA32 = 1;

	// State codes that GetPlayerState() reports (the screens' handlers switch on them)
	private static final int STATE_IDLE = 0;
	private static final int STATE_PLAYING = 1;
	private static final int STATE_STOPPED = 2;
	private static final int STATE_CONNECT_FAIL = 3;
	private static final int STATE_CONNECTING = 4;
	private static final int STATE_CONNECTED = 5;

	/** The last alarm frame a device sent; Address stays null until one arrives. */
	public static TAlarmFrame LastAlarmFrame = new TAlarmFrame();

	/** The channel of the last Play. */
	public int CurrentChanel = 0;

	private int streamParserType;
	private String address = "";
	private int port;
	private int mediaStreamType;
	private int fmt;
	private int playModel;
	private boolean cleanLastView = true;

	private int state = STATE_IDLE;
	private boolean playRequested;
	private ImageView view;
	private Bitmap frame;
	private boolean snapPicture;
	private boolean snapVideo;

	public PlayerCore(Context context, int streamParserType) {
		this.streamParserType = streamParserType;
	}

	public synchronized void InitParam(String address, int port, String user, String password, int mediaStreamType) {
		this.address = address == null ? "" : address;
		this.port = port;
		this.mediaStreamType = mediaStreamType;
	}

	public synchronized void SetStreamParserType(int type) {
		streamParserType = type;
	}

	public synchronized void SetCompanyIdentity(String identity) {
	}

	public synchronized void SetPPtMode(boolean ppt) {
	}

	public synchronized void SetFMT_RGB(int fmt) {
		this.fmt = fmt;
	}

	public synchronized void SetPlayModel(int model) {
		playModel = model;
	}

	public synchronized void SetbCleanLastView(boolean clean) {
		cleanLastView = clean;
	}

	/** Logs in to the device without playing: connected, or connect failed without an address. */
	public synchronized void Login() {
		state = address.length() > 0 ? STATE_CONNECTED : STATE_CONNECT_FAIL;
	}

	public synchronized void Play(int channel, ImageView imageView) {
		CurrentChanel = channel;
		view = imageView;
		frame = null;
		playRequested = address.length() > 0;
		state = playRequested ? STATE_CONNECTING : STATE_CONNECT_FAIL;
		Log.d(TAG, "Play " + address + ":" + port + " channel " + channel + " parser " + streamParserType
				+ " stream " + mediaStreamType + " model " + playModel);
	}

	/** Returns the current state, then moves a running Play one step on towards playing. */
	public synchronized int GetPlayerState() {
		int current = state;
		if (playRequested) {
			if (state == STATE_CONNECTING) {
				state = STATE_CONNECTED;
			} else if (state == STATE_CONNECTED) {
				state = STATE_PLAYING;
				frame = PlayerFrame.make(CurrentChanel,
						fmt == FMT_RGBA32 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
				showOnView(view, frame);
				if (snapPicture) {
					SetSnapPicture(true);
				}
			}
		}
		return current;
	}

	public synchronized void Stop() {
		state = STATE_STOPPED;
		playRequested = false;
		snapVideo = false;
		if (cleanLastView) {
			showOnView(view, null);
		}
	}

	public synchronized void StopandRelease() {
		Stop();
		view = null;
		frame = null;
	}

	public synchronized void OpenAudio() {
		Log.d(TAG, "OpenAudio on " + address);
	}

	public synchronized void CloseAudio() {
		Log.d(TAG, "CloseAudio on " + address);
	}

	public synchronized void StartPPTAudio() {
		Log.d(TAG, "StartPPTAudio on " + address);
	}

	public synchronized void StopPPTAudio() {
		Log.d(TAG, "StopPPTAudio on " + address);
	}

	public synchronized void SetPtzEx(int command, int speed) {
		Log.d(TAG, "PTZ " + command + " speed " + speed + " on " + address + " channel " + CurrentChanel);
	}

	/** Saves the next shown frame once as a JPEG in Config.UserImageDir. */
	public synchronized void SetSnapPicture(boolean snap) {
		snapPicture = snap;
		if (snap && state == STATE_PLAYING && frame != null) {
			snapPicture = false;
			PlayerFrame.save(frame, PlayerFrame.newFile(Config.UserImageDir, address + "_" + CurrentChanel));
		}
	}

	/** Recording starts only while playing; its file (the shown frame) goes to Config.UserVideoDir. */
	public synchronized void SetSnapVideo(boolean record) {
		if (!record) {
			snapVideo = false;
		} else if (state == STATE_PLAYING && frame != null && !snapVideo) {
			snapVideo = PlayerFrame.save(frame,
					PlayerFrame.newFile(Config.UserVideoDir, address + "_" + CurrentChanel));
		}
	}

	public synchronized boolean GetIsSnapVideo() {
		return snapVideo;
	}

	private static void showOnView(final ImageView imageView, final Bitmap bitmap) {
		if (imageView == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				imageView.setImageBitmap(bitmap);
			}
		});
	}
}
