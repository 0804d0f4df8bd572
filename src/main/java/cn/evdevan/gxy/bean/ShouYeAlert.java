/*
 * Holds four alert values as strings: two counts and two text fields. Each is returned exactly as
 * set and is null until set, and callers parse the counts before using them as numbers.
 */
package cn.evdevan.gxy.bean;

public class ShouYeAlert {
	private String weekHypCount;// 本周低血压次数
	private String noHypDays;// 连续没有低血压天数
	private String drug;// 药品
	private String medical;// 就诊信息

	public String getDrug() {
		return drug;
	}

	public void setDrug(String drug) {
		this.drug = drug;
	}

	public String getWeekHypCount() {
		return weekHypCount;
	}

	public void setWeekHypCount(String weekHypCount) {
		this.weekHypCount = weekHypCount;
	}

	public String getMedical() {
		return medical;
	}

	public void setMedical(String medical) {
		this.medical = medical;
	}

	public String getNoHypDays() {
		return noHypDays;
	}

	public void setNoHypDays(String noHypDays) {
		this.noHypDays = noHypDays;
	}

}
