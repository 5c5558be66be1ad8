package com.velrania.gfPay.bean;

import java.io.Serializable;

/**
 * A settlement detail row: either a header with a type ("1" credit, "2" debit) and a name, or a
 * transaction held in item.
 */
public class SettlementDetailWarp implements Serializable {
    private SettlementItem item;
    private String name;
    private String type;

    public SettlementDetailWarp(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public SettlementDetailWarp(SettlementItem item) {
        this.item = item;
    }

    public SettlementItem getItem() {
        return item;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
