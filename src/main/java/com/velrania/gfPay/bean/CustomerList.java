/*
 * Holds one page of paying customers as the list reply's data.
 */
package com.velrania.gfPay.bean;

import java.util.List;

public class CustomerList {
    private List<CustomerInfo> data;

    public List<CustomerInfo> getData() {
        return data;
    }
}
