/*
 * Holds the update_content and update_type strings behind plain getters and setters, with no
 * checking or conversion; an unset field stays null.
 */
package com.velrania.gfPay.bean;

public class VersionInfo {
    private String update_content;
    private String update_type;

    public String getUpdate_content() {
        return update_content;
    }

    public String getUpdate_type() {
        return update_type;
    }

    public void setUpdate_content(String update_content) {
        this.update_content = update_content;
    }

    public void setUpdate_type(String update_type) {
        this.update_type = update_type;
    }
}
