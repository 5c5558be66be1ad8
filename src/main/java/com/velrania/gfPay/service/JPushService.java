/*
 * Declares a JPush common service subclass that inherits every behaviour unchanged.
 */
package com.velrania.gfPay.service;

import cn.jpush.android.service.JCommonService;

public class JPushService extends JCommonService {

}
