/*
 * Read-only holder for a result code and a description string, adding only getters to BaseEntity.
 */
package cn.evdevan.gxy.util;

public class BaseResultInfo extends BaseEntity {
	private static final long serialVersionUID = 1L;
	private String code;
	private String description;

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}
}
