/*
 * Serializable read-only record of an id, a start time, an end time and a count, all strings.
 * Being Serializable, it can be put into an Intent or Bundle as an extra.
 */
package cn.evdevan.gxy.bean;

import java.io.Serializable;

public class TwentyFourHours implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String start_time;
	private String end_time;
	private String num;

	public String getId() {
		return id;
	}

	public String getStart_time() {
		return start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public String getNum() {
		return num;
	}
}
