/*
 * Immutable EventBus payload pairing a type string with a row position; PlanListItemAdapter posts
 * it with type end or del.
 */
package com.ixvenor.wzb.api;

public class MessageEvent {
    public final String type;
    public final Integer position;
    public static MessageEvent getInstance(String type, Integer position) {
        return new MessageEvent(type,position);
    }
    private MessageEvent(String type, Integer position) {
        this.type = type;
        this.position = position;
    }
}
