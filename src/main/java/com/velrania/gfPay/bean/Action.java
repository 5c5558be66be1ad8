/*
 * Serializable bundle of a target fragment index plus generic int, double, boolean, string and
 * object slots. The meaning of each slot is set by the code that builds and reads each instance.
 */
package com.velrania.gfPay.bean;

import java.io.Serializable;

public class Action implements Serializable {
    public int fragIndex;//Fragment(跳转到哪里)
    public boolean newStack;//是否开启新的Task
    public int cmd;//指令
    public String arg3;
    public String arg4;
    public String arg5;

    public int what;//操作指令
    public int arg0;
    public int arg1;
    public int arg2;
    public double arg6;
    public double arg7;
    public double arg8;
    public boolean arg9;
    public boolean arg10;
    public boolean arg11;
    public String arg12;
    public Object obj;//（数据位置）

    public int cmdText;

    public Action(int argFragIndex)
    {
        this.fragIndex=argFragIndex;
    }
}
