/*
 * Declares a JPush message service subclass that inherits every behaviour unchanged.
 */
package com.velrania.gfPay.service;

import cn.jpush.android.service.JPushMessageService;

public class JPushMsgService extends JPushMessageService {

}
