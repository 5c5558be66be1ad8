/*
 * Holds one refund of an order: the amount as a double, unlike the decimal strings used elsewhere,
 * plus its time, currency and the operator who made it.
 */
package com.velrania.gfPay.bean;

/**
 * One refund of an order.
 */
public class RefundInfo {
    private double amount;
    private String create_time;
    private String currency;
    private String operator_name;

    public double getAmount() {
        return amount;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getCurrency() {
        return currency;
    }

    public String getOperator_name() {
        return operator_name;
    }
}
