package com.velrania.gfPay.bean;

/**
 * Reply of the bill list request. No screen reads its content yet.
 */
public class GroupBillList {
}
