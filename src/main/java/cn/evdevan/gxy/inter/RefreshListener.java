/*
 * Callback pair; the forum list screen implements it to reload from page one and to step one
 * post's reply count up or down.
 */
package cn.evdevan.gxy.inter;

public interface RefreshListener {
    void refresh();

    void addNum(int selectposition, boolean isadd);
}
