/*
 * One past prescription with pres_id, pres_name, pres_hand, pres_result, the doctor's name, a
 * remark and drugs, all as Strings with plain accessors.
 */
package cn.evdevan.gxy.bean;

public class HisDiagnose {
	private String pres_id;
	private String doc_name;
	private String pres_hand;
	/**
	 * drugs is a single String, not a list of Drug objects, so any splitting into separate drugs
	 * happens outside this class.
	 */
	private String drugs;
	private String pres_name;
	private String pres_result;
	private String remark;
	public String getPres_id() {
		return pres_id;
	}
	public void setPres_id(String pres_id) {
		this.pres_id = pres_id;
	}
	public String getDoc_name() {
		return doc_name;
	}
	public void setDoc_name(String doc_name) {
		this.doc_name = doc_name;
	}
	public String getPres_hand() {
		return pres_hand;
	}
	public void setPres_hand(String pres_hand) {
		this.pres_hand = pres_hand;
	}
	public String getDrugs() {
		return drugs;
	}
	public void setDrugs(String drugs) {
		this.drugs = drugs;
	}
	public String getPres_name() {
		return pres_name;
	}
	public void setPres_name(String pres_name) {
		this.pres_name = pres_name;
	}
	public String getPres_result() {
		return pres_result;
	}
	public void setPres_result(String pres_result) {
		this.pres_result = pres_result;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
