/*
 * Holds one settlement from the list: its clear date and detail id, the period from settle_from to
 * settle_to, and its gross, charge and clearing amounts. All are strings returned as sent, and
 * nothing here is computed.
 */
package com.velrania.gfPay.bean;

/**
 * One settlement in the list. The amounts are decimal strings.
 */
public class SettlementInfo {
    private String clear_date;
    private String clear_detail_id;
    private String clearing_amount;
    private String gross_amount;
    private String settle_from;
    private String settle_to;
    private String total_charge;

    public String getClear_date() {
        return clear_date;
    }

    public String getClear_detail_id() {
        return clear_detail_id;
    }

    public String getClearing_amount() {
        return clearing_amount;
    }

    public String getGross_amount() {
        return gross_amount;
    }

    public String getSettle_from() {
        return settle_from;
    }

    public String getSettle_to() {
        return settle_to;
    }

    public String getTotal_charge() {
        return total_charge;
    }
}
