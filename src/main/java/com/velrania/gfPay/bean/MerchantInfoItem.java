package com.velrania.gfPay.bean;

import java.util.List;

/**
 * One titled group of merchant details.
 */
public class MerchantInfoItem {
    private List<GroupArrayBean> group_array;
    private String groupname;

    public List<GroupArrayBean> getGroup_array() {
        return group_array;
    }

    public String getGroupname() {
        return groupname;
    }

    /**
     * One detail line. An editable line is changed by sending its new value under sendkey.
     */
    public static class GroupArrayBean {
        private boolean isEditable;
        private String name;
        private String sendkey;
        private String value;

        public String getName() {
            return name;
        }

        public String getSendkey() {
            return sendkey;
        }

        public String getValue() {
            return value;
        }

        public boolean isIsEditable() {
            return isEditable;
        }
    }
}
