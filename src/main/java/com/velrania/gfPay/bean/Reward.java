package com.velrania.gfPay.bean;

import java.util.Calendar;
import java.util.Date;

/**
 * One cashback record. date_total carries the totals of the record's trade day.
 */
public class Reward {
    private String cashback_amount;
    private String channel;
    private DateTotalBean date_total;
    private String order_id;
    private String trade_time;
    private String typeName;

    public String getCashback_amount() {
        return cashback_amount;
    }

    public DateTotalBean getDate_total() {
        return date_total;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getTrade_time() {
        return trade_time;
    }

    /**
     * trade_time read as a calendar, for grouping the list by day.
     */
    public Calendar getTradedate() {
        return BeanUtils.toCalendar(trade_time);
    }

    public int getTypeIcon() {
        return BeanUtils.channelIcon(channel);
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * The day's record count and cashback amount. date is not sent; the list sets it to the day
     * it heads.
     */
    public static class DateTotalBean {
        private double amount;
        private int counts;
        private Date date;

        public double getAmount() {
            return amount;
        }

        public int getCounts() {
            return counts;
        }

        public Date getDate() {
            return date;
        }

        public void setDate(Date date) {
            this.date = date;
        }
    }
}
