/*
 * Getter-only holder of six strings for one reply: id, userid, user_name, user_img, content and
 * hf_time.
 */
package cn.evdevan.gxy.bean;

public class BBSReply {
	private String id;
	private String userid;
	private String user_name;
	private String user_img;
	private String content;
	private String hf_time;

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

	public String getHf_time() {
		return hf_time;
	}
}
