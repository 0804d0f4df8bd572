/*
 * Getter-only node with name and parent_id strings and a children list of KnowlegeLibMainSub
 * entries, null until filled.
 */
package cn.evdevan.gxy.bean;

import java.util.List;

public class KnowlegeLibMain {
	private String name;
	private String parent_id;
	private List<KnowlegeLibMainSub> children;

	public String getName() {
		return name;
	}

	public String getParent_id() {
		return parent_id;
	}

	public List<KnowlegeLibMainSub> getChildren() {
		return children;
	}
}
