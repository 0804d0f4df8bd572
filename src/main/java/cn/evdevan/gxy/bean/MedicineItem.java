package cn.evdevan.gxy.bean;

/**
 * 关键词搜索到的药品：字段与 MedicineJisuan 相同
 */
public class MedicineItem extends MedicineJisuan {
}
