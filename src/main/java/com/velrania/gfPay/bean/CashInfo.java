/*
 * Plain holder for one withdrawal record's seven fields, all raw strings; getters return exactly
 * what the setters stored, and unset fields stay null.
 */
package com.velrania.gfPay.bean;

/*
 * short_name：银行名称
amount：提现金额
client_moniker：提现流水号
create_time：提交时间
operator_id：操作人id
operator_name 操作人名称
client_id：客户id
 * */
public class CashInfo {
	/**
	 * amount is text, so any sum or comparison needs parsing first; e.g. "100" sorts before "20"
	 * as a string.
	 */
	private String amount;
	private String client_id;
	private String client_moniker;
	/**
	 * create_time is stored as received and not parsed.
	 */
	private String create_time;
	private String operator_id;
	private String operator_name;
	private String short_name;
	public String getAmount() {
		return amount;
	}
	public String getClient_id() {
		return client_id;
	}
	public String getClient_moniker() {
		return client_moniker;
	}
	public String getCreate_time() {
		return create_time;
	}
	/**
	 * operator_id and operator_name are independent fields; nothing keeps them consistent.
	 */
	public String getOperator_id() {
		return operator_id;
	}
	public String getOperator_name() {
		return operator_name;
	}
	public String getShort_name() {
		return short_name;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}
	public void setClient_moniker(String client_moniker) {
		this.client_moniker = client_moniker;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public void setOperator_id(String operator_id) {
		this.operator_id = operator_id;
	}
	public void setOperator_name(String operator_name) {
		this.operator_name = operator_name;
	}
	public void setShort_name(String short_name) {
		this.short_name = short_name;
	}
	
	
}
