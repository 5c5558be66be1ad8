package com.velrania.gfPay.bean;

/**
 * The merchant record inside the signed-in account. The contact setters only change this copy;
 * sending the change to the server is up to the caller.
 */
public class ClientInfo {
    private String client_moniker;
    private String contact_email;
    private String contact_person;
    private String contact_phone;
    private String logo_url;
    private boolean retail_surcharge;
    private String short_name;

    public String getClient_moniker() {
        return client_moniker;
    }

    public String getContact_email() {
        return contact_email;
    }

    public String getContact_person() {
        return contact_person;
    }

    public String getContact_phone() {
        return contact_phone;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public String getShort_name() {
        return short_name;
    }

    public boolean isRetail_surcharge() {
        return retail_surcharge;
    }

    public void setContact_email(String contact_email) {
        this.contact_email = contact_email;
    }

    public void setContact_person(String contact_person) {
        this.contact_person = contact_person;
    }

    public void setContact_phone(String contact_phone) {
        this.contact_phone = contact_phone;
    }
}
