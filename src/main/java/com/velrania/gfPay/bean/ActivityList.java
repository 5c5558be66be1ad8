/*
 * Holds a server response; data is null when the field is absent.
 */
package com.velrania.gfPay.bean;

import java.util.List;

/**
 * One page of activities.
 */
public class ActivityList {
    private List<ActivityInfo> data;

    public List<ActivityInfo> getData() {
        return data;
    }
}
