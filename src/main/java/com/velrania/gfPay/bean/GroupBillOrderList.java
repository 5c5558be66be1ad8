package com.velrania.gfPay.bean;

import java.util.List;

/**
 * Reply of the bill orders request: one page of the orders paid to a bill.
 */
public class GroupBillOrderList {
    private List<Order> data;

    public List<Order> getData() {
        return data;
    }

    public static class Order {
        private String amount;
        private String channel;
        private String create_time;
        private String order_id;

        public String getAmount() {
            return amount;
        }

        public int getChannelIcon() {
            return BeanUtils.channelIcon(channel);
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getOrder_id() {
            return order_id;
        }
    }
}
