package com.velrania.gfPay.bean;

/**
 * One day's charge and net amount within a settlement.
 */
public class SettlementInfoDay {
    private String net_amount;
    private String total_charge;

    public String getNet_amount() {
        return net_amount;
    }

    public String getTotal_charge() {
        return total_charge;
    }
}
