package com.velrania.gfPay.bean;

/**
 * The merchant's switches; each key is also the name the switch is changed under.
 */
public class SurchargeInfo {
    private boolean api_surcharge;
    private boolean qrcode_surcharge;
    private boolean require_custinfo;
    private boolean require_remark;
    private boolean retail_surcharge;

    public boolean isApi_surcharge() {
        return api_surcharge;
    }

    public boolean isQrcode_surcharge() {
        return qrcode_surcharge;
    }

    public boolean isRequire_custinfo() {
        return require_custinfo;
    }

    public boolean isRequire_remark() {
        return require_remark;
    }

    public boolean isRetail_surcharge() {
        return retail_surcharge;
    }
}
