package com.velrania.gfPay.bean;

import com.velrania.gfPay.R;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the bill list request: one page of the merchant's bills.
 */
public class GroupBillList {
    private List<Bill> data;

    public List<Bill> getData() {
        return data;
    }

    /**
     * One bill. status is "closed" once the bill is closed; any other value shows as open.
     * Serializable, so the orders page gets it in an Action.
     */
    public static class Bill implements Serializable {
        private String amount;
        private String bill_id;
        private String create_time;
        private String status;

        public String getAmount() {
            return amount;
        }

        public String getBill_id() {
            return bill_id;
        }

        public String getCreate_time() {
            return create_time;
        }

        public int getStatusRes() {
            return isClosed() ? R.string.pg2_bill_closed : R.string.pg2_bill_open;
        }

        public boolean isClosed() {
            return "closed".equals(status);
        }
    }
}
