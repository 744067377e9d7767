/*
 * Stand-in of the camera player SDK's GetThumbnailThread: once the player plays, it saves the
 * shown frame as the device's thumbnail, Config.UserThumbDir + Address + Port + channel + ".jpg"
 * (the file the live view shows before the video starts). It gives up after 30 s without playing.
 */
package com.SearchSource;

import java.io.File;

import android.graphics.Bitmap;

import com.Player.Core.PlayerCore;
import com.Player.Core.PlayerFrame;
import com.selvaFen.Config;
import com.selvaFen.Device.Record;

public class GetThumbnailThread extends Thread {

	private static final int PLAYING = 1;

	private final PlayerCore player;
	private final Record record;
	private final int channel;

	public GetThumbnailThread(PlayerCore player, Record record, int channel) {
		this.player = player;
		this.record = record;
		this.channel = channel;
		setDaemon(true);
	}

	@Override
	public void run() {
		if (player == null || record == null || record.Address == null || record.Address.length() == 0) {
			return;
		}
		try {
			for (int i = 0; i < 60; i++) {
				if (player.GetPlayerState() == PLAYING) {
					PlayerFrame.save(PlayerFrame.make(player.CurrentChanel, Bitmap.Config.RGB_565),
							new File(Config.UserThumbDir, record.Address + record.Port + channel + ".jpg"));
					return;
				}
				Thread.sleep(500);
			}
		} catch (InterruptedException e) {
			// the screen went away
		}
	}
}
