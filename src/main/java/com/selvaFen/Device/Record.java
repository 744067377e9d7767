/*
 * Holds one video device's settings as public string fields with accessors. DeepCopy makes a copy
 * whose later edits leave the source untouched. SaveRecord writes every field and every channel,
 * so a new field has to be added there as well or it is lost on the next save.
 */
package com.selvaFen.Device;

import java.util.ArrayList;

/**
 * 视频设备记录: one saved camera device. Port, CurrentC and MaxChannel hold integer text, the rest
 * default to "".
 */
public class Record {
	public String ShowName = "";
	public String Address = "";
	public String Port = "0";
	public String UserName = "";
	public String Password = "";
	public String SerialNumber = "";
	public String PlatformPassword = "";
	public String MaxChannel = "16";
	public String CurrentC = "0";
	public boolean isselectpush = false;
	/**
	 * Starts empty, but setChannels may set it to null. DeepCopy keeps a null list as null, and
	 * SaveRecord writes an empty Channels element for it.
	 */
	private ArrayList<String> Channels = new ArrayList<String>();

	public static Record DeepCopy(Record r) {
		Record copy = new Record();
		copy.ShowName = r.ShowName;
		copy.Address = r.Address;
		copy.Port = r.Port;
		copy.UserName = r.UserName;
		copy.Password = r.Password;
		copy.SerialNumber = r.SerialNumber;
		copy.PlatformPassword = r.PlatformPassword;
		copy.MaxChannel = r.MaxChannel;
		copy.CurrentC = r.CurrentC;
		copy.isselectpush = r.isselectpush;
		// A new list is made, so adding or removing channels on the copy never changes r's list.
		// The strings are shared, which needs no copy because String is immutable.
		copy.Channels = r.Channels == null ? null : new ArrayList<String>(r.Channels);
		return copy;
	}

	public String getSn() {
		return ShowName;
	}

	public void setSn(String showName) {
		ShowName = showName;
	}

	public String getAd() {
		return Address;
	}

	public void setAd(String address) {
		Address = address;
	}

	public String getPt() {
		return Port;
	}

	public void setPt(String port) {
		Port = port;
	}

	public String getUn() {
		return UserName;
	}

	public void SetUn(String userName) {
		UserName = userName;
	}

	public String getPw() {
		return Password;
	}

	public void setPw(String password) {
		Password = password;
	}

	public String getSerialNumber() {
		return SerialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		SerialNumber = serialNumber;
	}

	public String getPlatformPassword() {
		return PlatformPassword;
	}

	public void setPlatformPassword(String platformPassword) {
		PlatformPassword = platformPassword;
	}

	public String getMC() {
		return MaxChannel;
	}

	public void setMC(String maxChannel) {
		MaxChannel = maxChannel;
	}

	public String getCurrentC() {
		return CurrentC;
	}

	public void setCurrentC(String currentC) {
		CurrentC = currentC;
	}

	/**
	 * Returns the live list, not a copy, so a caller that changes it changes this record.
	 */
	public ArrayList<String> getChannels() {
		return Channels;
	}

	public void setChannels(ArrayList<String> channels) {
		Channels = channels;
	}

	public void setIsselectpush(boolean isselectpush) {
		this.isselectpush = isselectpush;
	}
}
