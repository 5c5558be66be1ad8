package com.velrania.gfPay.bean;

import java.util.List;

/**
 * The merchant's current rates. max_customer_surcharge_rate and rate_value bound the rate a
 * merchant may set for the customer surcharge.
 */
public class ClientPayChannel {
    private List<ChannelInfo> channels;
    private int clean_days;
    private String customer_surcharge_rate;
    private int max_customer_surcharge_rate;
    private double rate_value;

    public List<ChannelInfo> getChannels() {
        return channels;
    }

    public int getClean_days() {
        return clean_days;
    }

    public String getCustomer_surcharge_rate() {
        return customer_surcharge_rate;
    }

    public int getMax_customer_surcharge_rate() {
        return max_customer_surcharge_rate;
    }

    public double getRate_value() {
        return rate_value;
    }

    /**
     * One channel's rate in percent and the dates it applies between.
     */
    public static class ChannelInfo {
        private String channel;
        private String from;
        private String rate;
        private String to;

        public String getChannel() {
            return channel;
        }

        public String getFrom() {
            return from;
        }

        public String getRate() {
            return rate;
        }

        public String getTo() {
            return to;
        }
    }
}
