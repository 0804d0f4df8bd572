/*
 * Wraps one SignDoctorInfo object in docInfo, stored and returned unchanged.
 */
package cn.evdevan.gxy.bean;

public class MySignDoctorDetail {
	private SignDoctorInfo docInfo;

	public SignDoctorInfo getDocInfo() {
		return docInfo;
	}

	public void setDocInfo(SignDoctorInfo docInfo) {
		this.docInfo = docInfo;
	}
	
}
