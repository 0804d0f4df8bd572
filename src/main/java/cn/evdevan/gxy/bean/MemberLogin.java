/*
 * Getter-only holder of token, userid, name, img and pwd strings, each null until the object is
 * filled.
 */
package cn.evdevan.gxy.bean;

public class MemberLogin {
	private String token;
	private String userid;
	private String name;
	private String img;
	private String pwd;

	public String getToken() {
		return token;
	}

	public String getUserid() {
		return userid;
	}

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}

	public String getPwd() {
		return pwd;
	}
}
