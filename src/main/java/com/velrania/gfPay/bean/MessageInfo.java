package com.velrania.gfPay.bean;

/**
 * Reply of the notice detail request, and one row of the notice list. read tells whether this
 * account has opened it.
 */
public class MessageInfo {
    private String notice_id;
    private String title;
    private String content;
    private String send_time;
    private boolean read;

    public String getNotice_id() {
        return notice_id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getSend_time() {
        return send_time;
    }

    public boolean isRead() {
        return read;
    }
}
