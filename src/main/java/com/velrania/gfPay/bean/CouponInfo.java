package com.velrania.gfPay.bean;

import java.util.Calendar;

/**
 * used is 1 for a coupon that has been used.
 */
public class CouponInfo {
    private String coupon_log_id;
    private String desc;
    private String expiry;
    private String get_time;
    private String receive_time;
    private String title;
    private int used;

    public String getCoupon_log_id() {
        return coupon_log_id;
    }

    public String getDesc() {
        return desc;
    }

    public String getExpiry() {
        return expiry;
    }

    public String getGet_time() {
        return get_time;
    }

    public String getReceive_time() {
        return receive_time;
    }

    /**
     * receive_time read as a calendar, for grouping the list by day.
     */
    public Calendar getReceiveTime() {
        return BeanUtils.toCalendar(receive_time);
    }

    public String getTitle() {
        return title;
    }

    public int getUsed() {
        return used;
    }
}
