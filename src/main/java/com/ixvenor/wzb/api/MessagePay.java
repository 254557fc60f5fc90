/*
 * Immutable event holding just one type string; instances come only from getInstance.
 */
package com.ixvenor.wzb.api;

public class MessagePay {
    public final String type;
    public static MessagePay getInstance(String type) {
        return new MessagePay(type);
    }
    private MessagePay(String type) {
        this.type = type;
    }
}
