/*
 * Immutable event holding an operation type, a list position and the changed BBSItem. All three
 * are set once in the constructor.
 */
package cn.evdevan.gxy.event;

import cn.evdevan.gxy.bean.BBSItem;

/**
 * 帖子详情页操作（点赞等）后通知列表更新该位置的帖子
 */
public class OperateEvent {
	private int type;
	private int position;
	private BBSItem item;

	public OperateEvent(int type, int position, BBSItem item) {
		this.type = type;
		this.position = position;
		this.item = item;
	}

	public int getPosition() {
		return position;
	}

	public BBSItem getItem() {
		return item;
	}
}
