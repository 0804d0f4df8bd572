/*
 * Generic list response with only a code and a result list of T.
 */
package cn.evdevan.gxy.bean;

import java.util.List;

public class MyDoctorModelList<T> {
	private String code;
	private List<T> result;

	public String getCode() {
		return code;
	}

	public List<T> getResult() {
		return result;
	}
}
