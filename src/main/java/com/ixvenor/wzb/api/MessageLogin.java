/*
 * Immutable event carrying only a type string, created through getInstance.
 */
package com.ixvenor.wzb.api;

public class MessageLogin {
    public final String type;
    public static MessageLogin getInstance(String type) {
        return new MessageLogin(type);
    }
    private MessageLogin(String type) {
        this.type = type;
    }
}
