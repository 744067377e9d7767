package org.melvirex.broadcast;

import android.content.Intent;
import android.util.Log;

import com.ixlerex.push.client.MessageReceiver;

import java.util.Map;

import org.melvirex.client.NotificationService;

/**
 * Push client callback that forwards payloads to AllPushService and restarts the listener after
 * failures.
 */
public class MessageReceiverImpl implements MessageReceiver {

	private final String TAG = this.getClass().getSimpleName();
	private NotificationService notificationService;

	public MessageReceiverImpl(NotificationService a_notificationService) {
		notificationService = a_notificationService;
	}

	@Override
	public void receive(Map<String, String> arg0, String arg1, String arg2) {
		Log.e(TAG, "Message arg0:" + arg0.toString());
		Log.e(TAG, "Message arg1:" + arg1 + ",arg2:" + arg2);

		// The payload text is encoded and decoded with the platform default charset.
		byte[] pushData = arg2.getBytes();
		if (pushData != null) {
			String json = new String(pushData);
			Log.d("GexinSdkDemo", "Got Payload:" + json);

			Intent mIntent = new Intent();
			mIntent.setClass(notificationService, AllPushService.class);
			// 将推送数据作为参数传递到service中
			mIntent.putExtra("json_data", json);
			notificationService.startService(mIntent);
		}
	}

	@Override
	public void applyReturn(int arg0) {
		System.out.println("Message applyReturn=" + arg0);

		// Only code 10 refreshes the client id and starts listening. Any other code disconnects.
		if (10 == arg0) {
			String clientid = notificationService.getXmppManager()
					.getClientid();
			Log.d("********************************************MessageSdkDemo",
					"clientid:" + clientid);

			notificationService.getXmppManager().refreshClientid();
			notificationService.startListenerService();
		} else {
			notificationService.disconnect();
		}
	}

	@Override
	public void exceptionCaught(Throwable arg0) {
		System.out.println("Message exceptionCaught=" + arg0.toString());

		// Disconnects, resets the client id to "0" and listens again. keepAliveReturn does the
		// same for any code but 10.
		notificationService.disconnect();
		notificationService.getXmppManager().setClientid("0");
		notificationService.startListenerService();
	}

	@Override
	public void keepAliveReturn(int arg0) {
		System.out.println("Message keepAliveReturn=" + arg0);

		if (10 != arg0) {
			notificationService.disconnect();
			notificationService.getXmppManager().setClientid("0");
			notificationService.startListenerService();
		}
	}

}
