/*
 * Holds one reward entry: activity name, activity address, creation time and description, as
 * unchecked strings with getters and setters.
 */
package com.velrania.gfPay.bean;

public class AwardInfo {

    /*
    act_name：活动名称
   desc：奖励说明
   act_url：地址
   create_time：创建时间
     */
    private String act_name;
    /**
     * act_url is stored as given; nothing here checks that it is a well-formed address.
     */
    private String act_url;
    /**
     * create_time is a plain string, not parsed into a date.
     */
    private String create_time;
    private String desc;

    public String getAct_name() {
        return act_name;
    }

    public String getAct_url() {
        return act_url;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getDesc() {
        return desc;
    }

    public void setAct_name(String act_name) {
        this.act_name = act_name;
    }

    public void setAct_url(String act_url) {
        this.act_url = act_url;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
