package cn.evdevan.gxy.bean;

public class MedicineItem {
	private String id;
	private String full_name;
	private String zjk_code;
	private String price;
	private String image;

	public String getId() {
		return id;
	}

	public String getFull_name() {
		return full_name;
	}

	public String getZjk_code() {
		return zjk_code;
	}

	public String getPrice() {
		return price;
	}

	public String getImage() {
		return image;
	}
}
