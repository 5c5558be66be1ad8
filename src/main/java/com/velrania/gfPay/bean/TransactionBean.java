package com.velrania.gfPay.bean;

import com.velrania.gfPay.R;

import java.util.Calendar;
import java.util.Date;

/**
 * One transaction in the list. transaction_type is "Credit" for a payment and "Debit" for a
 * refund. totalBean carries the totals of the transaction's trade day.
 */
public class TransactionBean {
    private String channel;
    private String clearingAmount;
    private String order_id;
    private DateTotalBean totalBean;
    private String trade_time;
    private String transaction_type;

    public int getChannelIcon() {
        return BeanUtils.channelIcon(channel);
    }

    public String getClearingAmount() {
        return clearingAmount;
    }

    public String getOrder_id() {
        return order_id;
    }

    public DateTotalBean getTotalBean() {
        return totalBean;
    }

    /**
     * trade_time read as a calendar, for grouping the list by day.
     */
    public Calendar getTradeDate() {
        return BeanUtils.toCalendar(trade_time);
    }

    public String getTrade_time() {
        return trade_time;
    }

    public String getTransaction_type() {
        return transaction_type;
    }

    public int getTransactionTypeRes() {
        return "Credit".equals(transaction_type) ? R.string.settlement_tip_type_credit : R.string.settlement_tip_type_debit;
    }

    /**
     * Payment and refund totals of one day. date is not sent; the list sets it to the day it
     * heads.
     */
    public static class DateTotalBean {
        private Date date;
        private String refund_amount;
        private int refund_orders;
        private String trade_amount;
        private int trade_count;

        public Date getDate() {
            return date;
        }

        public String getRefund_amount() {
            return refund_amount;
        }

        public int getRefund_orders() {
            return refund_orders;
        }

        public String getTrade_amount() {
            return trade_amount;
        }

        public int getTrade_count() {
            return trade_count;
        }

        public void setDate(Date date) {
            this.date = date;
        }
    }
}
