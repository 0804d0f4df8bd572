// Stand-in for com.ble.ble.BleCallBack: the events BleService hands to its user (LeProxy).
package com.ble.ble;

import android.bluetooth.BluetoothGattCharacteristic;

public interface BleCallBack {

	void onConnected(String address);

	void onConnectTimeout(String address);

	void onConnectionError(String address, int error, int newState);

	void onDisconnected(String address);

	void onServicesDiscovered(String address);

	void onCharacteristicChanged(String address, BluetoothGattCharacteristic characteristic);

	void onReadRemoteRssi(String address, int rssi, int status);
}
