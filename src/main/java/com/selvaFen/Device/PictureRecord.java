/*
 * Holder for one saved picture device, filled by ReadRecord from the PictureRecord elements of a
 * list file. The index has no setter; ReadRecord sets it to the record's position in the list, so
 * the third record read gets 2.
 */
package com.selvaFen.Device;

/**
 * 图片设备记录: one saved picture device.
 */
public class PictureRecord {
	private int index;
	private String userName = "";
	private String userNumber = "";
	private String userPassword = "";
	private String deviceName = "";
	/**
	 * Public and written directly by ReadRecord, which sets it true only for the text "true" in
	 * any letter case.
	 */
	public boolean isselectpush = false;

	public PictureRecord(int index, String userName, String userNumber, String userPassword, String deviceName) {
		this.index = index;
		this.userName = userName;
		this.userNumber = userNumber;
		this.userPassword = userPassword;
		this.deviceName = deviceName;
	}

	public int getIndex() {
		return index;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserNumber() {
		return userNumber;
	}

	public void setUserNumber(String userNumber) {
		this.userNumber = userNumber;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setIsselectpush(boolean isselectpush) {
		this.isselectpush = isselectpush;
	}
}
