/*
 * Holds three sign-in figures as strings, each returned exactly as set. Callers parse them before
 * comparing or adding, and any of them may be null.
 */
package cn.evdevan.gxy.bean;

public class Qiandao {
	
	private String user_days;   //连续签到天数
	private String user_grade;  //用户等级
	private String user_size;   //积分或血币的个数
	
	public String getUser_grade() {
		return user_grade;
	}
	public void setUser_grade(String user_grade) {
		this.user_grade = user_grade;
	}
	public String getUser_days() {
		return user_days;
	}
	public void setUser_days(String user_days) {
		this.user_days = user_days;
	}
	public String getUser_size() {
		return user_size;
	}
	public void setUser_size(String user_size) {
		this.user_size = user_size;
	}
	
}
