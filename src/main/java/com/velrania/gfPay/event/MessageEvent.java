/*
 * Plain event object carrying an integer code, an optional integer argument and a message, for
 * posting between screens.
 */
package com.velrania.gfPay.event;

public class MessageEvent {
    public String message;
    public int code;
    public int arg;

    public MessageEvent() {
    }

    public MessageEvent(int code) {
        this.code = code;
    }

    public MessageEvent(int code, int arg) {
        this.code = code;
        this.arg = arg;
    }
}
