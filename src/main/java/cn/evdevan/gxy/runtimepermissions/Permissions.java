package cn.evdevan.gxy.runtimepermissions;

/**
 * Request status: GRANTED(授权) DENIED NOT_FOUND
 * 
 */
enum Permissions {
	/**
	 * A lookup yields one of three states: NOT_FOUND is separate from DENIED.
	 */
	GRANTED, DENIED, NOT_FOUND
}
