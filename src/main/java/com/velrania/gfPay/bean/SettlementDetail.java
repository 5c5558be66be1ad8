/*
 * Builds a settlement's per-channel totals and its credit and debit transactions from a
 * JSONObject. The constructor walks the "channels" object key by key, parses each value with Gson
 * into a Channel, and stamps the key onto it as its channel name. It then parses both arrays
 * through a TypeToken so that Gson yields SettlementItem lists. A channel's net amount is not
 * stored but is computed on request with BigDecimal.
 */
package com.velrania.gfPay.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The transactions of one settlement. "channels" is an object keyed by channel name, so it is
 * read key by key into a list; "credit" and "debit" are arrays of SettlementItem.
 */
public class SettlementDetail {
    /**
     * Starts empty and is filled only by the constructor's loop, one Channel per key.
     */
    private List<ChannelsBean.Channel> channelList = new ArrayList<>();
    private List<SettlementItem> credit;
    private List<SettlementItem> debit;

    public SettlementDetail(JSONObject obj) throws JSONException {
        Gson gson = new Gson();
        // getJSONObject throws JSONException when "channels" is missing or is not an object, so
        // construction fails instead of leaving an empty list.
        JSONObject channels = obj.getJSONObject("channels");
        Iterator<String> keys = channels.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            ChannelsBean.Channel channel = gson.fromJson(channels.getJSONObject(key).toString(), ChannelsBean.Channel.class);
            // Set after fromJson, so the key replaces any channel value Gson read and the name
            // always matches the key.
            channel.setChannel(key);
            channelList.add(channel);
        }
        // The TypeToken keeps the generic element type, so Gson builds SettlementItem objects
        // rather than maps.
        Type itemsType = new TypeToken<List<SettlementItem>>() {}.getType();
        credit = gson.fromJson(obj.getJSONArray("credit").toString(), itemsType);
        debit = gson.fromJson(obj.getJSONArray("debit").toString(), itemsType);
    }

    public List<ChannelsBean.Channel> getChannelList() {
        return channelList;
    }

    public List<SettlementItem> getCredit() {
        return credit;
    }

    public List<SettlementItem> getDebit() {
        return debit;
    }

    public static class ChannelsBean {

        /**
         * One channel's totals in the settlement. The amounts are decimal strings.
         */
        public static class Channel implements Serializable {
            private String channel;
            private String gross_amount;
            private String total_charge;

            public String getChannel() {
                return channel;
            }

            /**
             * BigDecimal keeps the decimal digits exact, and toPlainString avoids exponent
             * notation. For example, gross "100.50" minus charge "1.25" gives "99.25". A null
             * field throws NullPointerException, and text that is not a number throws
             * NumberFormatException.
             */
            public String getNetAmount() {
                return new BigDecimal(gross_amount).subtract(new BigDecimal(total_charge)).toPlainString();
            }

            public String getTotal_charge() {
                return total_charge;
            }

            public void setChannel(String channel) {
                this.channel = channel;
            }

            public void setGross_amount(String gross_amount) {
                this.gross_amount = gross_amount;
            }

            public void setTotal_charge(String total_charge) {
                this.total_charge = total_charge;
            }
        }
    }
}
