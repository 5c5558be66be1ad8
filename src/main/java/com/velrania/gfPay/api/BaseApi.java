package com.velrania.gfPay.api;

import android.content.Context;

/**
 * Holds the Context that each subclass hands to the ApiEndpoint objects it builds.
 */
public class BaseApi {
    protected Context context;
    public BaseApi(Context context){
        this.context=context;
    }
}
