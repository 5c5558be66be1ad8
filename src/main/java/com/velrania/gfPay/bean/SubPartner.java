package com.velrania.gfPay.bean;

import java.io.Serializable;

/**
 * A sub-merchant of the signed-in merchant. selected is set by the screens, not by the server.
 * Serializable, since a list of them can travel in an Action.
 */
public class SubPartner implements Serializable {
    private String clientId;
    private boolean selected;
    private String short_name;

    public String getClientId() {
        return clientId;
    }

    public String getShort_name() {
        return short_name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
