/*
 * Holds the server's totals for a chosen date range. Each getter returns its string unchanged, so
 * any parsing or formatting happens where the values are shown.
 */
package com.velrania.gfPay.bean;

/**
 * Totals for the chosen date range, as amount strings.
 */
public class InVoice {
    private String paid_fee;
    private String total_settle_amount;
    private String total_surcharge;
    private String total_tip_amount;

    public String getPaid_fee() {
        return paid_fee;
    }

    public String getTotal_settle_amount() {
        return total_settle_amount;
    }

    public String getTotal_surcharge() {
        return total_surcharge;
    }

    public String getTotal_tip_amount() {
        return total_tip_amount;
    }
}
