/*
 * Serializable holder for one item with author fields, text content, an image list, hf_nums, a
 * like count, iszan, zd and qx. Only hf_nums, zanCount and iszan have setters, so these three are
 * the values that can change after the object is filled.
 */
package cn.evdevan.gxy.bean;

import java.io.Serializable;
import java.util.List;

public class BBSItem implements Serializable {
	/**
	 * Fixed at 1 so serialized forms stay compatible while fields keep their names and types.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String userid;
	private String user_name;
	private String user_img;
	private String content;
	/**
	 * Never assigned here, so it is null until filled.
	 */
	private List<String> img;
	private String now_;
	private String hf_nums;
	/**
	 * An int, so it defaults to 0 where the string fields default to null.
	 */
	private int zanCount;
	private String iszan;
	private String zd;
	private String qx;

	public String getId() {
		return id;
	}

	public String getUserid() {
		return userid;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getUser_img() {
		return user_img;
	}

	public String getContent() {
		return content;
	}

	public List<String> getImg() {
		return img;
	}

	public String getNow_() {
		return now_;
	}

	public String getHf_nums() {
		return hf_nums;
	}

	public void setHf_nums(String hf_nums) {
		this.hf_nums = hf_nums;
	}

	public int getZanCount() {
		return zanCount;
	}

	public void setZanCount(int zanCount) {
		this.zanCount = zanCount;
	}

	public String getIszan() {
		return iszan;
	}

	public void setIszan(String iszan) {
		this.iszan = iszan;
	}

	public String getZd() {
		return zd;
	}

	public String getQx() {
		return qx;
	}
}
