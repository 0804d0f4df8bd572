/*
 * Getter-only holder of six strings for one item: item_name, para_filed, para_table_name,
 * edit_type, units and remark.
 */
package cn.evdevan.gxy.bean;

public class CaseItem {
	private String item_name;
	private String para_filed;
	private String para_table_name;
	private String edit_type;
	private String units;
	private String remark;

	public String getItem_name() {
		return item_name;
	}

	public String getPara_filed() {
		return para_filed;
	}

	public String getPara_table_name() {
		return para_table_name;
	}

	public String getEdit_type() {
		return edit_type;
	}

	public String getUnits() {
		return units;
	}

	public String getRemark() {
		return remark;
	}
}
