package com.velrania.gfPay.bean;

/**
 * qrcode_board is the merchant's QR code board as a base64 image.
 */
public class PartnerQrCode {
    private String qrcode_board;

    public String getQrcode_board() {
        return qrcode_board;
    }
}
