/*
 * Carries an action type string; OpType lists the two known type values as constants.
 */
package com.velrania.gfPay.bean;

/**
 * Description: 进入H5页面携带动作
 */
public class ActionH5 {

    public String type;//类型
    public static final class OpType {
        public static final String CMD_JOIN_MONDELAY = "cmd_join_mondelay";
        public static final String CMD_CANCEL_MONDELAY = "cmd_cancel_mondelay";
    }
}
