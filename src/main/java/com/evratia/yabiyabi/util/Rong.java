/*
 * Keeps one static connection to the RongIM chat service and feeds unread-message counts to
 * MainActivity. connect either reports success at once or starts connectRongIM, which runs
 * RongIM.connect from an AsyncTask. On success it sets the shared connected flag and registers
 * listeners for private and customer-service unread counts. When the token is rejected, it fetches
 * a new one and reconnects one time.
 */
package com.evratia.yabiyabi.util;

import android.os.AsyncTask;
import android.os.Handler;

import com.evratia.yabiyabi.MainActivity;
import com.evratia.yabiyabi.MyApp;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import org.json.JSONObject;

public class Rong {
	/**
	 * Set true only in the connect success callback and reset by disconnect, so connect skips the
	 * handshake while this is true.
	 */
	static boolean connected;
	static Handler handler = new Handler();
	/**
	 * Holds the latest customer-service unread count from the listener, so callers can read it
	 * even when MainActivity is not alive.
	 */
	static int customerCount;

	public interface RongListener {
		void onSuccess();
	}

	/**
	 * When RongIM.getInstance() returns null, nothing is started and rongListener is not called.
	 */
	public static void connect(final RongListener rongListener) {
		if (!connected) {
			if (RongIM.getInstance() != null) {
				connectRongIM(true, rongListener);
			}
		} else {
			rongListener.onSuccess();
		}
	}

	public static void disconnect() {
		if (RongIM.getInstance() != null) {
			RongIM.getInstance().disconnect();
			connected = false;
		}
	}

	public static int getCustomerCount() {
		return customerCount;
	}
	


	/**
	 * allowRetry limits token recovery to one round: the retry passes false, so a second rejected
	 * token only logs.
	 */
	static void connectRongIM(final boolean allowRetry, final RongListener rongListener) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				RongIM.connect(MyApp.getInstance().getRongCloudToken(), new RongIMClient.ConnectCallback() {
					@Override
					public void onTokenIncorrect() {
						Lg.e("onTokenIncorrect");
						// After 1000 ms, requests a new token from /v1/app/rongcloud/token and
						// stores it in MyApp before reconnecting.
						if (allowRetry) {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									Http.get(MyApp.getHost() + "/v1/app/rongcloud/token", new Http.Listener() {
										@Override
										public void onSuccess(JSONObject response) {
											Lg.e("hehe");
											MyApp.getInstance().setRongCloudToken(response.optString("rongCloudToken"));
											connectRongIM(false, rongListener);
										}

										@Override
										public void onFailure(int errorCode, String error) {
										}
									});
								}
							}, 1000);
						}
					}

					@Override
					public void onSuccess(String userId) {
						connected = true;

						// The listener is registered per conversation type, so private chat counts
						// go to updateChatCount and customer-service counts go to
						// updateCustomerCount.
						RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new RongIM.OnReceiveUnreadCountChangedListener() {
							@Override
							public void onMessageIncreased(int count) {
								if (MainActivity.getInstance() != null) {
									MainActivity.getInstance().updateChatCount(count);
								}
							}
						}, Conversation.ConversationType.PRIVATE);

						RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new RongIM.OnReceiveUnreadCountChangedListener() {
							@Override
							public void onMessageIncreased(int count) {
								customerCount = count;
								if (MainActivity.getInstance() != null) {
									MainActivity.getInstance().updateCustomerCount(count);
								}
							}
						}, Conversation.ConversationType.CUSTOMER_SERVICE);
						
						// Called only after both listeners are set, so callers get no success
						// before counts are wired up.
						rongListener.onSuccess();
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
					}
				});
				return null;
			}
		}.execute();

	}
}
