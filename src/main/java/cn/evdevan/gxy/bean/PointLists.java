/*
 * Wraps a list of PointslistBean entries; getList returns the same reference setList stored, or
 * null.
 */
package cn.evdevan.gxy.bean;

import java.util.List;

public class PointLists {
    private List<PointslistBean> list;

    public List<PointslistBean> getList() {
        return list;
    }

    public void setList(List<PointslistBean> list) {
        this.list = list;
    }
}
