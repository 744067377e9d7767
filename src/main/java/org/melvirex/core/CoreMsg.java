/*
 * The constructor sets three public fields once. Readers cast mEventObject by mEventCode: a
 * CEDataBox for 200, a String otherwise.
 */
package org.melvirex.core;

/**
 * Result of a core layer call: the event (112 login, 211 app setup), its code (the HTTP status,
 * 200 = success, -1 = no answer) and its object (a CEDataBox on success, else the error text).
 */
public class CoreMsg {
	public int mEventType;
	public int mEventCode;
	public Object mEventObject;

	public CoreMsg(int eventType, int eventCode, Object eventObject) {
		mEventType = eventType;
		mEventCode = eventCode;
		mEventObject = eventObject;
	}
}
