package com.velrania.gfPay.bean;

/**
 * The device registration. dev_id and auth_code sign every request.
 */
public class RegisterInfo {
    private String auth_code;
    private String client_id;
    private String dev_id;

    public String getAuth_code() {
        return auth_code;
    }

    public String getClient_id() {
        return client_id;
    }

    public String getDev_id() {
        return dev_id;
    }
}
