package com.velrania.gfPay.bean;

/**
 * A captcha: img is the picture in base64, key is sent back with the typed code.
 */
public class VCodeInfo {
    private String img;
    private String key;

    public String getImg() {
        return img;
    }

    public String getKey() {
        return key;
    }
}
