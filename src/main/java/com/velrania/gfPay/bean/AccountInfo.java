/*
 * Plain holder for an account's total, available and withdrawn amounts, kept as unparsed strings
 * with getters and setters and no checks.
 */
package com.velrania.gfPay.bean;

/*
total_amount：总余额
balance_amount：可用余额
draw_amount：提现金额
 * */
public class AccountInfo {
	/**
	 * Field names are camelCase, unlike the snake_case keys listed above.
	 */
	private String balanceAmount;
	private String drawAmount;
	private String totalAmount;
	public String getBalanceAmount() {
		return balanceAmount;
	}
	public String getDrawAmount() {
		return drawAmount;
	}
	public String getTotalAmount() {
		return totalAmount;
	}
	public void setBalanceAmount(String balanceAmount) {
		this.balanceAmount = balanceAmount;
	}
	public void setDrawAmount(String drawAmount) {
		this.drawAmount = drawAmount;
	}
	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}
	
	
}
