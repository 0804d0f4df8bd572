/*
 * Read-only holder of an id, a user name and a photo string; nothing in the class assigns them.
 */
package cn.evdevan.gxy.bean;

public class PatientJiaoliu {
	private String id;
	private String user_name;
	private String photo;

	public String getId() {
		return id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getPhoto() {
		return photo;
	}
}
