// Stand-in for RongCloud's RongIM. getInstance() is null until init(). connect() answers on the main
// thread: onSuccess(token) for a non-empty token, onTokenIncorrect() otherwise. Starting a chat only
// records its type, target and title in the static lastChat* fields. Unread-count listeners are kept
// per conversation type; notifyUnreadCount plays an incoming unread count to them.
package io.rong.imkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.EnumMap;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class RongIM {
    private static RongIM sInstance;

    // The last chat started.
    public static Conversation.ConversationType lastChatType;
    public static String lastChatTargetId;
    public static String lastChatTitle;

    private final Map<Conversation.ConversationType, OnReceiveUnreadCountChangedListener> mUnreadListeners =
            new EnumMap<Conversation.ConversationType, OnReceiveUnreadCountChangedListener>(Conversation.ConversationType.class);

    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }

    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new RongIM();
        }
    }

    public static RongIM getInstance() {
        return sInstance;
    }

    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(token)) {
                    callback.onTokenIncorrect();
                } else {
                    // Passes the token as the user id, while RongCloud hands onSuccess the id of
                    // the user the token was issued for.
                    callback.onSuccess(token);
                }
            }
        });
    }

    /**
     * Empty here; RongCloud's disconnect closes its server connection.
     */
    public void disconnect() {
    }

    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener,
                                                       Conversation.ConversationType... types) {
        for (Conversation.ConversationType type : types) {
            mUnreadListeners.put(type, listener);
        }
    }

    public void notifyUnreadCount(Conversation.ConversationType type, int count) {
        OnReceiveUnreadCountChangedListener listener = mUnreadListeners.get(type);
        if (listener != null) {
            listener.onMessageIncreased(count);
        }
    }

    public void startPrivateChat(Context context, String targetUserId, String title) {
        record(Conversation.ConversationType.PRIVATE, targetUserId, title);
    }

    public void startCustomerServiceChat(Context context, String customerServiceId, String title) {
        record(Conversation.ConversationType.CUSTOMER_SERVICE, customerServiceId, title);
    }

    private static void record(Conversation.ConversationType type, String targetId, String title) {
        lastChatType = type;
        lastChatTargetId = targetId;
        lastChatTitle = title;
    }
}
