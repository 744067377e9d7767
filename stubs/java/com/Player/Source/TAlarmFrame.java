/*
 * Stand-in of the camera player SDK's TAlarmFrame: the alarm a device sent (PlayerCore.LastAlarmFrame),
 * with the fields the live views read.
 */
package com.Player.Source;

public class TAlarmFrame {

	public String Address;
	public int Channel;
	public int Port;
	public int nAlarmType;
}
