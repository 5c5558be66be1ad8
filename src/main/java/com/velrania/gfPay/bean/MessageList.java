package com.velrania.gfPay.bean;

import java.util.List;

/**
 * Reply of the notice list request: one page of notices.
 */
public class MessageList {
    private List<MessageInfo> data;

    public List<MessageInfo> getData() {
        return data;
    }
}
