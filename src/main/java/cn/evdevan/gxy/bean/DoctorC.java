/*
 * Combines one DoctorInfo with two lists of DoctorWorkItem, week and nextweek. The getters return
 * the stored lists directly, and any part never set stays null.
 */
package cn.evdevan.gxy.bean;

import java.util.List;

public class DoctorC {
	private DoctorInfo info;
	private List<DoctorWorkItem> nextweek;
	private List<DoctorWorkItem> week;
	public DoctorInfo getInfo() {
		return info;
	}
	public void setInfo(DoctorInfo info) {
		this.info = info;
	}
	public List<DoctorWorkItem> getNextweek() {
		return nextweek;
	}
	public void setNextweek(List<DoctorWorkItem> nextweek) {
		this.nextweek = nextweek;
	}
	public List<DoctorWorkItem> getWeek() {
		return week;
	}
	public void setWeek(List<DoctorWorkItem> week) {
		this.week = week;
	}
}
