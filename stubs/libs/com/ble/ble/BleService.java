// Stand-in for com.ble.ble.BleService, the Service that talks to a blood-pressure cuff over Bluetooth LE.
// There is no radio here: a cuff at any valid Bluetooth address is in range, so connect() succeeds and the
// callback gets onConnected then onServicesDiscovered; disconnect() gives onDisconnected. Bytes written with
// send() are only logged. The bytes the cuff sends are fed in by a test or run through
// BleService.notifyData(address, bytes), which hands them to the callback as onCharacteristicChanged
// (on the main thread), as a notification would arrive.
package com.ble.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class BleService extends Service {

	private static final String TAG = "BleService";
	// 血压计发送数据的特征（即应用的 uuid_read）
	private static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");

	private static BleService sInstance;

	private final IBinder mBinder = new LocalBinder();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Set<String> mConnected = new HashSet<String>();
	private BleCallBack mBleCallBack;

	public class LocalBinder extends Binder {
		public BleService getService() {
			return BleService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mConnected.clear();
		if (sInstance == this) {
			sInstance = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public void setBleCallBack(BleCallBack callBack) {
		mBleCallBack = callBack;
	}

	public boolean connect(final String address, boolean autoConnect) {
		if (!BluetoothAdapter.checkBluetoothAddress(address)) {
			return false;
		}
		if (mConnected.contains(address)) {
			return true;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mConnected.add(address);
				if (mBleCallBack != null) {
					mBleCallBack.onConnected(address);
					mBleCallBack.onServicesDiscovered(address);
				}
			}
		});
		return true;
	}

	public void disconnect(final String address) {
		if (!mConnected.remove(address)) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mBleCallBack != null) {
					mBleCallBack.onDisconnected(address);
				}
			}
		});
	}

	public boolean isConnected(String address) {
		return mConnected.contains(address);
	}

	/** 替身没有真正的GATT连接，总是返回null */
	public BluetoothGatt getBluetoothGatt(String address) {
		return null;
	}

	public boolean send(String address, byte[] data, boolean encode) {
		if (!isConnected(address) || data == null) {
			return false;
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02X ", b));
		}
		Log.i(TAG, "send " + address + ": " + sb);
		return true;
	}

	/** 把血压计发来的数据交给回调（测试或运行时调用）；没有连接时返回false */
	public static boolean notifyData(final String address, final byte[] data) {
		final BleService service = sInstance;
		if (service == null || !service.isConnected(address)) {
			return false;
		}
		service.mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (service.mBleCallBack != null) {
					BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(NOTIFY_UUID,
							BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
					characteristic.setValue(data);
					service.mBleCallBack.onCharacteristicChanged(address, characteristic);
				}
			}
		});
		return true;
	}
}
