/*
 * Outer shell holding only a nested read-only record of a date, a count string and an access
 * string.
 */
package cn.evdevan.gxy.bean;

public class PointslistBean {

	public static class ResultBean {
		private String date;
		private String num;
		private String access;

		public String getDate() {
			return date;
		}

		public String getNum() {
			return num;
		}

		public String getAccess() {
			return access;
		}
	}
}
