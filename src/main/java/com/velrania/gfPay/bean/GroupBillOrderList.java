package com.velrania.gfPay.bean;

/**
 * Reply of the bill orders request. No screen reads its content yet.
 */
public class GroupBillOrderList {
}
