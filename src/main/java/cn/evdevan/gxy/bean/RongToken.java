/*
 * Pairs a code string with a token string; both are stored and returned as given, with no check on
 * either.
 */
package cn.evdevan.gxy.bean;

public class RongToken {

	private String code;
	private String rong_token;
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getRong_token() {
		return rong_token;
	}
	public void setRong_token(String rong_token) {
		this.rong_token = rong_token;
	}
}
