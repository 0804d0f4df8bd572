/*
 * Wraps the list of News items, null until filled.
 */
package cn.evdevan.gxy.bean;

import java.util.List;

public class NewsC {
	private List<News> list;

	public List<News> getList() {
		return list;
	}
}
