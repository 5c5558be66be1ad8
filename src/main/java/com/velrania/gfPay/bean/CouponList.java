package com.velrania.gfPay.bean;

import java.util.List;

/**
 * One page of used coupons, newest first.
 */
public class CouponList {
    private List<CouponInfo> data;

    public List<CouponInfo> getData() {
        return data;
    }
}
