/*
 * Holds the UUIDs of the device's primary service and its write and notify characteristics, and
 * writes byte arrays to the writable one. sendMessage returns quietly when the gatt or the service
 * is missing. Otherwise BluetoothGatt queues the write, and its outcome arrives later through the
 * GATT callback.
 */
package cn.evdevan.gxy.main.home.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

/**
 * 血压计的服务和特征值
 */
public class SampleGattAttributes {
	public static final String GATT_SERVICE_PRIMARY = "0000fff0-0000-1000-8000-00805f9b34fb";
	public static final String CHARACTERISTIC_WRITEABLE = "0000fff2-0000-1000-8000-00805f9b34fb";
	public static final String CHARACTERISTIC_NOTIFY = "0000fff1-0000-1000-8000-00805f9b34fb";

	/**
	 * 向可写特征值发送数据
	 */
	public static void sendMessage(BluetoothGatt gatt, byte[] data) {
		if (gatt == null) {
			return;
		}
		BluetoothGattService service = gatt.getService(UUID.fromString(GATT_SERVICE_PRIMARY));
		if (service == null) {
			return;
		}
		BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(CHARACTERISTIC_WRITEABLE));
		characteristic.setValue(data);
		gatt.writeCharacteristic(characteristic);
	}
}
