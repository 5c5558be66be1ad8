package com.velrania.gfPay.bean;

/**
 * A list row holding up to two objects. type tells the adapter which view the row uses.
 */
public class ItemObj<A, B> {
    public A itemA;
    public B itemB;
    public int type;

    public ItemObj(A itemA, B itemB, int type) {
        this.itemA = itemA;
        this.itemB = itemB;
        this.type = type;
    }
}
