/*
 * Mutable event with two factories: the Integer overload sets type and position and leaves data
 * null, while the String overload sets type and data and leaves position null.
 */
package com.ixvenor.wzb.api;

public class MessageToday {
    public String type;
    public Integer position;
    public String data;
    public static MessageToday getInstance(String type, Integer position) {
        return new MessageToday(type,position);
    }
    public static MessageToday getInstance(String type, String data) {
        return new MessageToday(type,data);
    }
    private MessageToday(String type, Integer position) {
        this.type = type;
        this.position = position;
    }
    private MessageToday(String type, String data) {
        this.type = type;
        this.data = data;
    }
}
