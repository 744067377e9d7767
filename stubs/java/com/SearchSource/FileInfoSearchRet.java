/*
 * Stand-in of the camera player SDK's FileInfoSearchRet: one recording found by a search on the
 * device, with the members the app's SearchAdapter reads.
 */
package com.SearchSource;

public class FileInfoSearchRet {

	private String time;
	private int selected;

	public FileInfoSearchRet(String time, int selected) {
		this.time = time;
		this.selected = selected;
	}

	/** The time range of the recording, as text. */
	public String getTime() {
		return time;
	}

	/** 1 when the recording is selected. */
	public int getSelected() {
		return selected;
	}
}
