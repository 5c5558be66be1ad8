package com.velrania.gfPay.bean;

import java.util.List;

/**
 * What a price comes to in each channel, surcharge included.
 */
public class PaymentFee {
    private List<ChannelBean> channels;

    public List<ChannelBean> getChannels() {
        return channels;
    }

    /**
     * The amounts are decimal strings in CNY; cny_total includes cny_surcharge and cny_tax.
     */
    public static class ChannelBean {
        private String channel;
        private String cny_surcharge;
        private String cny_tax;
        private String cny_total;

        public String getChannel() {
            return channel;
        }

        public String getCny_surcharge() {
            return cny_surcharge;
        }

        public String getCny_tax() {
            return cny_tax;
        }

        public String getCny_total() {
            return cny_total;
        }
    }
}
