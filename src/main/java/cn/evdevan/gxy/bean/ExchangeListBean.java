/*
 * Wraps a list of RowsBean rows, each holding an int id, a name, an image string and an int
 * integral.
 */
package cn.evdevan.gxy.bean;

import java.util.List;

public class ExchangeListBean {
	private List<RowsBean> rows;

	public List<RowsBean> getRows() {
		return rows;
	}

	/**
	 * Static, so rows can be built without an enclosing ExchangeListBean.
	 */
	public static class RowsBean {
		private int id;
		private String name;
		private String image;
		private int integral;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getImage() {
			return image;
		}

		public int getIntegral() {
			return integral;
		}
	}
}
