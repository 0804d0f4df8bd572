/*
 * One blood pressure record with diastolic and systolic pressure, resting heart rate, time added,
 * editor and id. Every value is a String, so callers must parse the numbers themselves.
 */
package cn.evdevan.gxy.bean;

public class BloodHistoryItem {
	private String id;
	private String add_time;
	private String diastolic_pressure;
	private String editor;
	private String resting_heart_rate;
	private String systolic_pressure;
	/**
	 * Arguments run id, add_time, diastolic, editor, resting heart rate, systolic; diastolic comes
	 * before systolic, and because all six are Strings a swapped pair compiles without warning.
	 */
	public BloodHistoryItem(String id, String add_time,
			String diastolic_pressure, String editor,
			String resting_heart_rate, String systolic_pressure) {
		super();
		this.id = id;
		this.add_time = add_time;
		this.diastolic_pressure = diastolic_pressure;
		this.editor = editor;
		this.resting_heart_rate = resting_heart_rate;
		this.systolic_pressure = systolic_pressure;
	}
	/**
	 * Leaves every field null, to be filled through the setters.
	 */
	public BloodHistoryItem() {
		super();
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getEditor() {
		return editor;
	}
	public void setEditor(String editor) {
		this.editor = editor;
	}
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public String getDiastolic_pressure() {
		return diastolic_pressure;
	}
	public void setDiastolic_pressure(String diastolic_pressure) {
		this.diastolic_pressure = diastolic_pressure;
	}
	public String getResting_heart_rate() {
		return resting_heart_rate;
	}
	public void setResting_heart_rate(String resting_heart_rate) {
		this.resting_heart_rate = resting_heart_rate;
	}
	public String getSystolic_pressure() {
		return systolic_pressure;
	}
	public void setSystolic_pressure(String systolic_pressure) {
		this.systolic_pressure = systolic_pressure;
	}
}
