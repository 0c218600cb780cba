// Stand-in for RongCloud's Conversation: only the conversation types the app uses.
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType {
        PRIVATE, CUSTOMER_SERVICE
    }
}
