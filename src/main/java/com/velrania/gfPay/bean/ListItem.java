package com.velrania.gfPay.bean;

/**
 * A selectable cell: name is the key, value the text shown.
 */
public class ListItem {
    public String name;
    public String value;
    public boolean selected;

    public ListItem(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
