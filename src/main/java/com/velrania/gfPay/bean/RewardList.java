package com.velrania.gfPay.bean;

import java.util.List;

/**
 * One page of cashback records, ordered by trade time.
 */
public class RewardList {
    private List<Reward> data;

    public List<Reward> getData() {
        return data;
    }
}
