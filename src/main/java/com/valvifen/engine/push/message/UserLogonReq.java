/*
 * Logon request under the pair 1, 1 carrying account, encpass, vercode and an int userrole. Its
 * encoder writes them in that order and its decoder reads them in the same order.
 */
package com.valvifen.engine.push.message;

public class UserLogonReq extends Header {

	private String account;
	private String encpass;
	private String vercode;
	private int userrole;

	public UserLogonReq() {
		super(1, 1);
	}

	public UserLogonReq(String account, String encpass, String vercode, int userrole) {
		this();
		this.account = account;
		this.encpass = encpass;
		this.vercode = vercode;
		this.userrole = userrole;
	}

	@Override
	protected int body() {
		// Three length-prefixed strings plus 4 for userrole. Any change to the field set must
		// change this sum, because the encoder's buffer does not grow.
		return size(account) + size(encpass) + size(vercode) + 4;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getEncpass() {
		return encpass;
	}

	public void setEncpass(String encpass) {
		this.encpass = encpass;
	}

	public String getVercode() {
		return vercode;
	}

	public void setVercode(String vercode) {
		this.vercode = vercode;
	}

	public int getUserrole() {
		return userrole;
	}

	public void setUserrole(int userrole) {
		this.userrole = userrole;
	}
}
