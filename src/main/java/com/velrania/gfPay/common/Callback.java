/*
 * Receives either the decoded result or an error code with its message.
 */
package com.velrania.gfPay.common;

public interface Callback<T> {
    void onSuccess(T data);
    void onError(String code, String errorMsg);
}
