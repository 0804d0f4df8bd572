package cn.evdevan.gxy.ble;

/**
 * 旧版首页的蓝牙血压计搜索：与 main.home.ble.DeviceScanActivityS 相同，选中后进入测量
 */
public class DeviceScanActivityS extends cn.evdevan.gxy.main.home.ble.DeviceScanActivityS {
}
