/*
 * Getter-only holder of four strings, date, week, time and type; nothing here parses them, so
 * formats are left as received.
 */
package cn.evdevan.gxy.bean;

public class DoctorWorkItem {
	private String date;
	private String week;
	private String time;
	private String type;

	public String getDate() {
		return date;
	}

	public String getWeek() {
		return week;
	}

	public String getTime() {
		return time;
	}

	public String getType() {
		return type;
	}
}
