/*
 * Read-only tree in two parts: integral data (total integral, consecutive days and a sevenIntegral
 * string, wrapped in UserIntegralBean.result) and task data (a code plus task1 to task4 strings
 * and task2num, wrapped in UserTaskBean.result).
 */
package cn.evdevan.gxy.bean;

public class SignBean {
	private UserIntegralBean userIntegral;
	private UserTaskBean userTask;

	public UserIntegralBean getUserIntegral() {
		return userIntegral;
	}

	public UserTaskBean getUserTask() {
		return userTask;
	}

	public static class UserIntegralBean {
		private ResultBean result;

		public ResultBean getResult() {
			return result;
		}
	}

	public static class ResultBean {
		private int integral;
		private int days;
		private String sevenIntegral;

		public int getIntegral() {
			return integral;
		}

		public int getDays() {
			return days;
		}

		public String getSevenIntegral() {
			return sevenIntegral;
		}
	}

	public static class UserTaskBean {
		private String code;
		private ResultBeanX result;

		public String getCode() {
			return code;
		}

		public ResultBeanX getResult() {
			return result;
		}
	}

	/**
	 * A nested type separate from the top-level cn.evdevan.gxy.bean.ResultBeanX; inside SignBean,
	 * the bare name resolves to this class.
	 */
	public static class ResultBeanX {
		private String task1;
		private String task2;
		private String task3;
		private String task4;
		private String task2num;

		public String getTask1() {
			return task1;
		}

		public String getTask2() {
			return task2;
		}

		public String getTask3() {
			return task3;
		}

		public String getTask4() {
			return task4;
		}

		public String getTask2num() {
			return task2num;
		}
	}
}
