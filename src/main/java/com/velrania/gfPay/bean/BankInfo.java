/*
 * Holds one bank account's details as strings and maps its bank code to drawables for display.
 * getBankBackground and getBankLogo compare bank against four known codes without regard to case.
 * Anything else, including null, falls back to an "others" resource. The remaining members are
 * plain getters and setters with no checks.
 */
package com.velrania.gfPay.bean;

import com.velrania.gfPay.R;

/*
 * client_id
bank_account_id
system
bank
account_name
account_no
bsb_no
address
city
state
postcode
swift_code
branch
clean_days
 * */
public class BankInfo {
	private String account_name;
	private String account_no;
	private String address;
	private String bank;
	private String bank_account_id;
	private String branch;
	/**
	 * bsb_no and swift_code are separate strings; neither is formatted or checked.
	 */
	private String bsb_no;
	private String city;
	/**
	 * clean_days is kept as text, not a number.
	 */
	private String clean_days;
	private String client_id;
	private String postcode;
	private String state;
	private String swift_code;
	private String system;
	
	public String getAccount_name() {
		return account_name;
	}
	public String getAccount_no() {
		return account_no;
	}
	public String getAddress() {
		return address;
	}
	public String getBank() {
		return bank;
	}

	/**
	 * Example: bank "nab" or "WestPac" both give the shared background, while "HSBC" or null gives
	 * the others background, since equalsIgnoreCase on a literal returns false for null.
	 */
	public int getBankBackground() {
		if("CBA".equalsIgnoreCase(bank)) {
			return R.drawable.bankcardbg_cba;
		}else if("ANZ".equalsIgnoreCase(bank)) {
			return R.drawable.bankcardbg_anz;
		}else if("NAB".equalsIgnoreCase(bank)) {
			return R.drawable.bankcardbg_naborwestpac;
		}else if("WestPac".equalsIgnoreCase(bank)) {
			return R.drawable.bankcardbg_naborwestpac;
		}else {
			return R.drawable.bankcardbg_others;
		}		
	}

    /**
     * Unlike the background, each of the four known codes has its own logo; e.g. "westpac" gives
     * the Westpac logo and "NAB" the NAB logo.
     */
    public int getBankLogo() {
        if("CBA".equalsIgnoreCase(bank)) {
            return R.drawable.bankcardlogo_cba;
        }else if("ANZ".equalsIgnoreCase(bank)) {
            return R.drawable.bankcardlogo_anz;
        }else if("NAB".equalsIgnoreCase(bank)) {
            return R.drawable.bankcardlogo_nab;
        }else if("WestPac".equalsIgnoreCase(bank)) {
            return R.drawable.bankcardlogo_westpac;
        }else {
            return R.drawable.bankcardlogo_others;
        }
    }
	
	public String getBank_account_id() {
		return bank_account_id;
	}
	public String getBranch() {
		return branch;
	}
	public String getBsb_no() {
		return bsb_no;
	}
	public String getCity() {
		return city;
	}
	public String getClean_days() {
		return clean_days;
	}
	public String getClient_id() {
		return client_id;
	}
	public String getPostcode() {
		return postcode;
	}
	public String getState() {
		return state;
	}
	public String getSwift_code() {
		return swift_code;
	}
	public String getSystem() {
		return system;
	}
	public void setAccount_name(String account_name) {
		this.account_name = account_name;
	}
	public void setAccount_no(String account_no) {
		this.account_no = account_no;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	/**
	 * Changing bank changes what both drawable lookups return on their next call.
	 */
	public void setBank(String bank) {
		this.bank = bank;
	}
	public void setBank_account_id(String bank_account_id) {
		this.bank_account_id = bank_account_id;
	}
	public void setBranch(String branch) {
		this.branch = branch;
	}
	public void setBsb_no(String bsb_no) {
		this.bsb_no = bsb_no;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public void setClean_days(String clean_days) {
		this.clean_days = clean_days;
	}
	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}
	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}
	public void setState(String state) {
		this.state = state;
	}
	public void setSwift_code(String swift_code) {
		this.swift_code = swift_code;
	}
	public void setSystem(String system) {
		this.system = system;
	}
	
	
}
