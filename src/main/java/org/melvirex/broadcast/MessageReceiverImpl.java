/*
 * Turns push client callbacks into actions on the NotificationService it was built with. receive
 * starts AllPushService with the message content as its JSON_DATA extra, and onStart there handles
 * or queues it. Status 10 from applyReturn refreshes the client id and restarts listening; any
 * other applyReturn status only disconnects. An exception, or a keep-alive status other than 10,
 * disconnects, resets the client id to "0" and listens again.
 */
package org.melvirex.broadcast;

import android.content.Intent;
import android.util.Log;

import com.ixlerex.push.client.MessageReceiver;

import java.util.Map;

import org.melvirex.client.NotificationService;

public class MessageReceiverImpl implements MessageReceiver {

	private final String TAG = this.getClass().getSimpleName();
	private NotificationService notificationService;

	public MessageReceiverImpl(NotificationService a_notificationService) {
		notificationService = a_notificationService;
	}

	@Override
	public void receive(Map<String, String> dicts, String title, String content) {
		Log.e(TAG, "Message dicts:" + dicts.toString());
		Log.e(TAG, "Message title:" + title + ",content:" + content);

		byte[] pushData = content.getBytes();
		if (pushData != null) {
			String json = new String(pushData);
			Log.d("GexinSdkDemo", "Got Payload:" + json);

			Intent mIntent = new Intent();
			// The NotificationService is the context that starts AllPushService.
			mIntent.setClass(notificationService, AllPushService.class);
			// 将推送数据作为参数传递到service中
			mIntent.putExtra(PushConsts.JSON_DATA, json);
			notificationService.startService(mIntent);
		}
	}

	@Override
	public void applyReturn(int statusCode) {
		System.out.println("Message applyReturn=" + statusCode);

		if (10 == statusCode) {
			Log.d("********************************************MessageSdkDemo",
					"clientid:" + notificationService.getXmppManager().getClientid());

			notificationService.getXmppManager().refreshClientid();
			notificationService.startListenerService();
		} else {
			notificationService.disconnect();
		}
	}

	@Override
	public void exceptionCaught(Throwable cause) {
		System.out.println("Message exceptionCaught=" + cause.toString());

		notificationService.disconnect();
		notificationService.getXmppManager().setClientid("0");
		notificationService.startListenerService();
	}

	@Override
	public void keepAliveReturn(int statusCode) {
		System.out.println("Message keepAliveReturn=" + statusCode);

		if (10 != statusCode) {
			notificationService.disconnect();
			notificationService.getXmppManager().setClientid("0");
			notificationService.startListenerService();
		}
	}

}
