/*
 * Holds the signed-in account's identity, role and merchant record, as received.
 */
package com.velrania.gfPay.bean;

/**
 * The signed-in account. client is null when the server sends no merchant record.
 */
public class UserClientInfo {
    private String account_id;
    /**
     * Test for null before reading merchant details; client_id and client_moniker stay readable
     * without it.
     */
    private ClientInfo client;
    /**
     * An int, while account_id is kept as a string.
     */
    private int client_id;
    private String client_moniker;
    private int role;
    private String username;

    public String getAccount_id() {
        return account_id;
    }

    public ClientInfo getClient() {
        return client;
    }

    public int getClient_id() {
        return client_id;
    }

    public String getClient_moniker() {
        return client_moniker;
    }

    public int getRole() {
        return role;
    }

    public String getUsername() {
        return username;
    }
}
