/*
 * Groups a list of Drug entries with five plain string fields. Each accessor passes its value
 * straight through. The drugs list is stored and returned as the same reference, so changes the
 * caller makes to it show here. Any field not yet set reads as null.
 */
package cn.evdevan.gxy.bean;

import java.util.List;

public class RecipeDetail {
	private List<Drug> drugs;
	private String attachment;
	private String is_accept;
	private String pres_hand;
	private String pres_result;
	private String remark;

	public List<Drug> getDrugs() {
		return drugs;
	}

	public void setDrugs(List<Drug> drugs) {
		this.drugs = drugs;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public String getIs_accept() {
		return is_accept;
	}

	public void setIs_accept(String is_accept) {
		this.is_accept = is_accept;
	}

	public String getPres_hand() {
		return pres_hand;
	}

	public void setPres_hand(String pres_hand) {
		this.pres_hand = pres_hand;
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
