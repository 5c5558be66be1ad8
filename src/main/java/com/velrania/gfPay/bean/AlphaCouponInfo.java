/*
 * Serializable record of one coupon card: number, title, shop, currency, face and remaining
 * amounts, and validity range. It also holds the amount and time of a verification, plus a result
 * status with Chinese and English messages. Every value is a raw string, and the class does no
 * parsing, formatting or checks, so callers decide how to read amounts and dates.
 */
package com.velrania.gfPay.bean;

import java.io.Serializable;

public class AlphaCouponInfo implements Serializable {
    /**
     * Start and end of the validity period are separate strings; nothing here checks that start
     * precedes end.
     */
    private String cardExpireDateEnd;
    private String cardExpireDateStart;
    /**
     * Face and remaining amounts are independent fields; the class does not keep the remaining
     * amount at or below the face amount.
     */
    private String cardFaceAmount;
    private String cardNo;
    private String cardRestAmount;
    private String cardSummary;
    private String currency;
    private String description;
    /**
     * Two message fields let callers pick the language; result_status is stored alongside them
     * without interpretation.
     */
    private String result_message_cn;
    private String result_message_en;
    private String result_status;
    private String shopName;
    private String title;
    /**
     * verifyAmount and verifyTime describe a single redemption and stay null when no setter fills
     * them.
     */
    private String verifyAmount;
    private String verifyTime; // 核销时间

    /**
     * Getters return the stored reference, so null comes back for any field never set.
     */
    public String getCardExpireDateEnd() {
        return cardExpireDateEnd;
    }

    public String getCardExpireDateStart() {
        return cardExpireDateStart;
    }

    public String getCardFaceAmount() {
        return cardFaceAmount;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getCardRestAmount() {
        return cardRestAmount;
    }

    public String getCardSummary() {
        return cardSummary;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDescription() {
        return description;
    }

    public String getResult_message_cn() {
        return result_message_cn;
    }

    public String getResult_message_en() {
        return result_message_en;
    }

    public String getResult_status() {
        return result_status;
    }

    public String getShopName() {
        return shopName;
    }

    public String getTitle() {
        return title;
    }

    public String getVerifyAmount() {
        return verifyAmount;
    }

    public String getVerifyTime() {
        return verifyTime;
    }

    /**
     * Setters overwrite without checks; passing null clears a field.
     */
    public void setCardExpireDateEnd(String cardExpireDateEnd) {
        this.cardExpireDateEnd = cardExpireDateEnd;
    }

    public void setCardExpireDateStart(String cardExpireDateStart) {
        this.cardExpireDateStart = cardExpireDateStart;
    }

    public void setCardFaceAmount(String cardFaceAmount) {
        this.cardFaceAmount = cardFaceAmount;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setCardRestAmount(String cardRestAmount) {
        this.cardRestAmount = cardRestAmount;
    }

    public void setCardSummary(String cardSummary) {
        this.cardSummary = cardSummary;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setResult_message_cn(String result_message_cn) {
        this.result_message_cn = result_message_cn;
    }

    public void setResult_message_en(String result_message_en) {
        this.result_message_en = result_message_en;
    }

    public void setResult_status(String result_status) {
        this.result_status = result_status;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVerifyAmount(String verifyAmount) {
        this.verifyAmount = verifyAmount;
    }

    public void setVerifyTime(String verifyTime) {
        this.verifyTime = verifyTime;
    }
}
