/*
 * Holds one page of settlements as the list reply's data.
 */
package com.velrania.gfPay.bean;

import java.util.List;

public class SettlementList {
    private List<SettlementInfo> data;

    public List<SettlementInfo> getData() {
        return data;
    }
}
