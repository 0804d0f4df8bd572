/*
 * Holds one order row and turns its coded fields into display text. getCost adds a sign and a
 * currency mark chosen from type. getState and getType map numeric codes to labels and write a
 * default back into their field when it is null or empty, so reading them changes the stored code.
 */
package cn.evdevan.gxy.bean;

public class OrderRecord {

	private String create_time;
	private String cost;
	private String sn;
	private String state;
	private String type;
	private String finish_time;


	public String getCost() {
		// Plain concatenation: cost "30" with type "3" gives "-¥30", and with type "6" gives
		// "+¥30". A null cost still yields a string ending in null.
		return getFh()+cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getState() {
		String state = this.state;
		if (state == null || state.isEmpty()) {
			state = "1";
		}
		this.state = state;
		// unknown states are shown as pending payment
		String label = "待支付";
		// Integer.valueOf throws NumberFormatException for a non-numeric state such as "a". A
		// numeric code such as "4" falls through to default and keeps the initial label.
		switch (Integer.valueOf(state)) {
		case 1:
			label = "待支付";
			break;
		case 2:
			label = "交易成功";
			break;
		case 3:
			label = "已取消";
			break;
		default:
			break;
		}
		return label;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getType() {
		String type = this.type;
		if (type == null || type.isEmpty()) {
			type = "0";
		}
		// After this write-back a null type reads "0", which getFh also maps to a plus sign.
		this.type = type;
		String label;
		switch (Integer.valueOf(type)) {
		case 1:
			label = "签约";
			break;
		case 2:
			label = "会诊";
			break;
		case 3:
			label = "血压计支出";
			break;
		case 4:
			label = "药品支出";
			break;
		case 5:
			label = "提现";
			break;
		case 6:
			label = "充值";
			break;
		case 7:
			label = "挂号";
			break;
		default:
			label = "其他";
		}
		return label;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFinish_time() {
		return finish_time;
	}

	public void setFinish_time(String finish_time) {
		this.finish_time = finish_time;
	}

	/**
	 * Only types "1" to "5" get a minus sign. Every other type, null included, gets a plus.
	 */
	private String getFh() {
		if (type == "1" || type == "2" || "1".equals(type) || "2".equals(type)
				|| "3".equals(type) || "4".equals(type) || "5".equals(type)) {
			return "-¥";
		}else {
			return "+¥";
		}
	}

}
