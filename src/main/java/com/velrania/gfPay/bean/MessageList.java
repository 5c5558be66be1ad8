package com.velrania.gfPay.bean;

/**
 * Reply of the notice list request. No screen reads its content yet.
 */
public class MessageList {
}
