/*
 * Holds the totals for the filtered transactions: credit, debit, settle amount, surcharge and tip
 * as strings, and the order count as an int. Every value is returned as received, and none is
 * recomputed from the others.
 */
package com.velrania.gfPay.bean;

/**
 * Totals of the filtered transactions, as amount strings.
 */
public class TransactionSum {
    private int order_count;
    private String surcharge;
    private String tip_amount;
    private String total_credit;
    private String total_debit;
    private String total_settle_amount;

    public int getOrder_count() {
        return order_count;
    }

    public String getSurcharge() {
        return surcharge;
    }

    public String getTip_amount() {
        return tip_amount;
    }

    public String getTotal_credit() {
        return total_credit;
    }

    public String getTotal_debit() {
        return total_debit;
    }

    public String getTotal_settle_amount() {
        return total_settle_amount;
    }
}
