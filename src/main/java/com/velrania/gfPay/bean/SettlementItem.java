/*
 * Holds one transaction of a settlement with every value kept as a string. It is Serializable so
 * it can be passed whole, for example inside a SettlementDetailWarp row.
 */
package com.velrania.gfPay.bean;

import java.io.Serializable;

/**
 * One transaction within a settlement. transaction_time_original is "yyyy-MM-dd HH:mm:ss";
 * transaction_time is the text shown.
 */
public class SettlementItem implements Serializable {
    private String channel;
    private String order_id;
    private String settle_amount;
    private String transaction_amount;
    private String transaction_time;
    /**
     * Only this field has a stated pattern, so it is the one to parse when ordering or grouping
     * transactions by time.
     */
    private String transaction_time_original;

    public String getChannel() {
        return channel;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getSettle_amount() {
        return settle_amount;
    }

    public String getTransaction_amount() {
        return transaction_amount;
    }

    public String getTransaction_time() {
        return transaction_time;
    }

    public String getTransaction_time_original() {
        return transaction_time_original;
    }
}
