/*
 * Serializable holder of a result code and message; the accessors, getCode and getMsg, do not
 * follow the field names.
 */
package com.velrania.gfPay.bean;

import java.io.Serializable;

public class BaseBean implements Serializable{
	private String result_code;
	private String result_msg;
	public String getCode() {
		return result_code;
	}
	public String getMsg() {
		return result_msg;
	}
	public void setCode(String result_code) {
		this.result_code = result_code;
	}
	public void setMsg(String result_msg) {
		this.result_msg = result_msg;
	}
	
}
