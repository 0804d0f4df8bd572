/*
 * Read-only response with a code string and a nested result holding one integer integral.
 */
package cn.evdevan.gxy.bean;

public class Signokbean {
	private String code;
	private ResultBean result;

	public String getCode() {
		return code;
	}

	public ResultBean getResult() {
		return result;
	}

	public static class ResultBean {
		private int integral;

		public int getIntegral() {
			return integral;
		}
	}
}
