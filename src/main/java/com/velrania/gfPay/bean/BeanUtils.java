package com.velrania.gfPay.bean;

import com.velrania.gfPay.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Helpers shared by the beans that turn a server value into something the list rows show.
 */
final class BeanUtils {

    private BeanUtils() {
    }

    /**
     * Channel names not listed here fall back to the launcher icon.
     */
    static int channelIcon(String channel) {
        if ("Alipay".equals(channel)) {
            return R.drawable.statements_alipay;
        } else if ("Wechat".equals(channel)) {
            return R.drawable.statements_wechat;
        } else if ("AlipayOnline".equals(channel)) {
            return R.drawable.settlement_alipayonline;
        } else if ("Alipay_Direct".equals(channel)) {
            return R.drawable.orderlist_alipay_direct;
        } else if ("Bestpay".equals(channel)) {
            return R.drawable.statements_bestpay;
        } else if ("jd".equals(channel)) {
            return R.drawable.statements_jd;
        }
        return R.drawable.ic_launcher;
    }

    /**
     * Reads a server time such as "2019-03-01 14:05:09".
     */
    static Calendar toCalendar(String time) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }
}
