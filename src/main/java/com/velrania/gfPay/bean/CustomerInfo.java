package com.velrania.gfPay.bean;

import com.velrania.gfPay.R;

/**
 * A customer who has paid the merchant. channel is the payment channel the customer used.
 */
public class CustomerInfo {
    private String channel;
    private String customer_id;
    private String displayName;
    private String headimg;

    public int getChannelIconRes() {
        return BeanUtils.channelIcon(channel);
    }

    public String getCustomer_id() {
        return customer_id;
    }

    /**
     * The name shown when displayName is empty.
     */
    public int getDefaultNameRes() {
        return R.string.customer_profile_default_name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getHeadimg() {
        return headimg;
    }
}
