/*
 * Holds only the doc_id string, read through its single getter.
 */
package cn.evdevan.gxy.bean;

public class FreeDoctor {
	private String doc_id;

	public String getDoc_id() {
		return doc_id;
	}
}
