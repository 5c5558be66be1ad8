/*
 * Holds one order as the server describes it: its identity, amounts, times, payer, channel, error
 * details and refund history. Every value except the channel icon is kept as received, mostly as
 * strings. The channel icon is looked up from the channel name on each call. Refunds are held as a
 * list of RefundInfo entries, separate from the refund_fee string.
 */
package com.velrania.gfPay.bean;

import java.util.List;

/**
 * One order. status is a number as a string ("5" paid, "6" partly refunded, "7" refunded), and
 * pre_auth is "1" for a pre-authorised order. The amounts are decimal strings.
 */
public class OrderInfo {
    /**
     * Channel name as sent; getChannelIcon turns it into an icon resource through
     * BeanUtils.channelIcon.
     */
    private String channel;
    private String clearing_amount;
    private String confirm_time;
    private String create_time;
    private String currency;
    private String customer_payment_amount;
    private String display_amount;
    private String error_code;
    private String error_message;
    private String exchange_rate;
    private String headimg;
    private String nickname;
    private String order_description;
    private String order_detail;
    private String order_id;
    private String pre_auth;
    private String refund_fee;
    /**
     * Each entry is one refund with its own amount, time, currency and operator, while refund_fee
     * holds a single string figure for the order.
     */
    private List<RefundInfo> refund_logs;
    private String short_name;
    /**
     * Held as text, so a caller compares it as a string, for example "6".equals(status), rather
     * than as a parsed number.
     */
    private String status;
    private String statusName;
    private String system_transaction_id;
    private String total_amount;

    /**
     * Computed on every call from the current channel value, since the order stores no icon of its
     * own.
     */
    public int getChannelIcon() {
        return BeanUtils.channelIcon(channel);
    }

    public String getClearing_amount() {
        return clearing_amount;
    }

    public String getConfirm_time() {
        return confirm_time;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCustomer_payment_amount() {
        return customer_payment_amount;
    }

    public String getDisplay_amount() {
        return display_amount;
    }

    public String getError_code() {
        return error_code;
    }

    public String getError_message() {
        return error_message;
    }

    public String getExchange_rate() {
        return exchange_rate;
    }

    public String getHeadimg() {
        return headimg;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOrder_description() {
        return order_description;
    }

    public String getOrder_detail() {
        return order_detail;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getPre_auth() {
        return pre_auth;
    }

    public String getRefund_fee() {
        return refund_fee;
    }

    public List<RefundInfo> getRefund_logs() {
        return refund_logs;
    }

    public String getShort_name() {
        return short_name;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getSystem_transaction_id() {
        return system_transaction_id;
    }

    public String getTotal_amount() {
        return total_amount;
    }
}
