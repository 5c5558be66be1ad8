package com.velrania.gfPay.bean;

/**
 * Reply of the notice detail request. No screen reads its content yet.
 */
public class MessageInfo {
}
