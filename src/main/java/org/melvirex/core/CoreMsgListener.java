/*
 * Callback that CoreLayer invokes once per call, on the thread that made the call.
 */
package org.melvirex.core;

public interface CoreMsgListener {

	void onCoreMsg(CoreMsg a_cmsg);
}
