/*
 * Read-only response with a code string and a nested result that carries only a brand name.
 */
package cn.evdevan.gxy.bean;

public class ScanBean {
	private String code;
	private ResultBean result;

	public String getCode() {
		return code;
	}

	public ResultBean getResult() {
		return result;
	}

	public static class ResultBean {
		private String brandName;

		public String getBrandName() {
			return brandName;
		}
	}
}
