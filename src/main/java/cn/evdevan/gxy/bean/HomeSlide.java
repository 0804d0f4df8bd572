/*
 * Getter-only holder of four strings for one slide entry: img, introduction, product_type and
 * product_para.
 */
package cn.evdevan.gxy.bean;

public class HomeSlide {
	private String img;
	private String introduction;
	private String product_type;
	private String product_para;

	public String getImg() {
		return img;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getProduct_type() {
		return product_type;
	}

	public String getProduct_para() {
		return product_para;
	}
}
