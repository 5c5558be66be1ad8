package com.velrania.gfPay.bean;

import com.google.gson.Gson;

/**
 * A created bill. It is handed on as its JSON text, from which the QR page reads code_url.
 */
public class QRCodeInfo {
    private String code_url;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
