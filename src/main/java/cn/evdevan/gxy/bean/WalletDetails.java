/*
 * Read-only wallet entry with a balance, a cost, a finish time and a type, all held as strings.
 */
package cn.evdevan.gxy.bean;

public class WalletDetails {
	private String balance;
	private String cost;
	private String finish_time;
	private String type;

	public String getBalance() {
		return balance;
	}

	public String getCost() {
		return cost;
	}

	public String getFinish_time() {
		return finish_time;
	}

	public String getType() {
		return type;
	}
}
