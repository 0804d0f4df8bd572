/*
 * Carries two counts as strings; callers parse them before doing arithmetic, and either reads as
 * null if never set.
 */
package cn.evdevan.gxy.bean;

public class Num {
    private String doc_num;   //   等待患者人数
    private String hos_num;   //   未审核的患者人数

    public String getDoc_num() {
        return doc_num;
    }

    public void setDoc_num(String doc_num) {
        this.doc_num = doc_num;
    }

    public String getHos_num() {
        return hos_num;
    }

    public void setHos_num(String hos_num) {
        this.hos_num = hos_num;
    }
}
