package com.velrania.gfPay.bean;

import java.util.List;

/**
 * One page of transactions, ordered by trade time.
 */
public class TransactionList {
    private List<TransactionBean> data;

    public List<TransactionBean> getData() {
        return data;
    }
}
