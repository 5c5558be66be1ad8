package com.velrania.gfPay.bean;

/**
 * The home page figures for a date range. The rates are shown as sent and are empty when the
 * server has none.
 */
public class TransactionOfDay {
    private String alipay_rate;
    private String not_settled;
    private int old_customers;
    private String trade_amount;
    private String trade_count;
    private String wechat_rate;

    public String getAlipay_rate() {
        return alipay_rate;
    }

    public String getNot_settled() {
        return not_settled;
    }

    public int getOld_customers() {
        return old_customers;
    }

    public String getTrade_amount() {
        return trade_amount;
    }

    public String getTrade_count() {
        return trade_count;
    }

    public String getWechat_rate() {
        return wechat_rate;
    }
}
