/*
 * Holds a sickness name and status together with an isMust flag, all three as Strings.
 */
package cn.evdevan.gxy.bean;

public class BingliItem {
	private String isMust;
	private String sicknessname;
	private String sicknessstatus;
	/**
	 * The only constructor takes all three values in the order isMust, name, status; every
	 * argument is a String, so swapped arguments still compile.
	 */
	public BingliItem(String isMust, String sicknessname,String sicknessstatus) {
		super();
		this.isMust = isMust;
		this.sicknessname = sicknessname;
		this.sicknessstatus = sicknessstatus;
	}
	public String getIsMust() {
		return isMust;
	}
	public void setIsMust(String isMust) {
		this.isMust = isMust;
	}
	public String getSicknessname() {
		return sicknessname;
	}
	public void setSicknessname(String sicknessname) {
		this.sicknessname = sicknessname;
	}
	public String getSicknessstatus() {
		return sicknessstatus;
	}
	public void setSicknessstatus(String sicknessstatus) {
		this.sicknessstatus = sicknessstatus;
	}
	
}
