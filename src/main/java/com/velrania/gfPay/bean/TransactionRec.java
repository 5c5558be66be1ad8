/*
 * Holds one day's customer, order and total figures. orders and total stay strings while customers
 * is an int, so only customers can be used in arithmetic directly.
 */
package com.velrania.gfPay.bean;

/**
 * One day's figures. trade_date is "MM-dd", for example "03-01".
 */
public class TransactionRec {
    private int customers;
    private String orders;
    private String total;
    private String trade_date;

    public int getCustomers() {
        return customers;
    }

    public String getOrders() {
        return orders;
    }

    public String getTotal() {
        return total;
    }

    public String getTrade_date() {
        return trade_date;
    }
}
