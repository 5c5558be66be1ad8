/*
 * Holds twelve image URLs, one for each home page picture the server may restyle. Every getter
 * returns its field as received. Nothing here checks, loads or caches a URL, so the empty-value
 * rule has to be applied wherever a picture is set. Making another picture restylable means adding
 * a field and its getter here and handling it where the home page sets its pictures.
 */
package com.velrania.gfPay.bean;

/**
 * Image URLs that replace the home page pictures. An empty value keeps the built-in picture.
 */
public class ThemeStyle {
    private String bill_code;
    private String customers_report;
    private String home_scan_and_login;
    private String hometop_bg;
    private String invoiceassistant;
    private String payment;
    private String promotion_account;
    private String qrcode;
    private String scantorefund;
    private String settlement;
    private String transaction;
    private String transaction_report;

    public String getBill_code() {
        return bill_code;
    }

    public String getCustomers_report() {
        return customers_report;
    }

    public String getHome_scan_and_login() {
        return home_scan_and_login;
    }

    public String getHometop_bg() {
        return hometop_bg;
    }

    public String getInvoiceassistant() {
        return invoiceassistant;
    }

    public String getPayment() {
        return payment;
    }

    public String getPromotion_account() {
        return promotion_account;
    }

    public String getQrcode() {
        return qrcode;
    }

    public String getScantorefund() {
        return scantorefund;
    }

    public String getSettlement() {
        return settlement;
    }

    public String getTransaction() {
        return transaction;
    }

    public String getTransaction_report() {
        return transaction_report;
    }
}
