/*
 * Process-wide singleton that forwards connect, disconnect, status and send calls to a BleService
 * once setBleService has been given that service's binder. Before then each call returns false or
 * null, or does nothing. The same step registers a callback that turns each connection event,
 * received notification and RSSI reading into a LocalBroadcastManager intent tagged with the
 * device address. Screens learn of these events by registering receivers for the ACTION_
 * constants.
 */
package cn.evdevan.gxy.main.home.ble.update;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ble.ble.BleCallBack;
import com.ble.ble.BleService;

/**
 * 蓝牙服务（BleService）的代理：连接、断开、发送数据，并把连接状态和收到的数据以本地广播发出
 */
public class LeProxy {
	private static final String TAG = "LeProxy";

	/**
	 * Action and extra names are plain strings beginning with a dot, so senders and receivers must
	 * share these exact constants.
	 */
	public static final String ACTION_GATT_CONNECTED = ".LeProxy.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = ".LeProxy.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_CONNECT_ERROR = ".LeProxy.ACTION_CONNECT_ERROR";
	public static final String ACTION_CONNECT_TIMEOUT = ".LeProxy.ACTION_CONNECT_TIMEOUT";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = ".LeProxy.ACTION_GATT_SERVICES_DISCOVERED";
	public static final String ACTION_RSSI_AVAILABLE = ".LeProxy.ACTION_RSSI_AVAILABLE";
	public static final String ACTION_DATA_AVAILABLE = ".LeProxy.ACTION_DATA_AVAILABLE";

	public static final String EXTRA_ADDRESS = ".LeProxy.EXTRA_ADDRESS";
	public static final String EXTRA_DATA = ".LeProxy.EXTRA_DATA";
	public static final String EXTRA_RSSI = ".LeProxy.EXTRA_RSSI";

	private static LeProxy mInstance;
	private BleService mBleService;

	private LeProxy() {
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized LeProxy getInstance() {
		if (mInstance == null) {
			mInstance = new LeProxy();
		}
		return mInstance;
	}

	/**
	 * Expects the binder obtained by binding to BleService; any other binder fails the cast.
	 * Calling it again replaces the service and registers the callback on the new one.
	 */
	public void setBleService(IBinder binder) {
		mBleService = ((BleService.LocalBinder) binder).getService();
		mBleService.setBleCallBack(mBleCallBack);
	}

	public boolean connect(String address, boolean autoConnect) {
		if (mBleService == null) {
			return false;
		}
		return mBleService.connect(address, autoConnect);
	}

	public void disconnect(String address) {
		if (mBleService != null) {
			mBleService.disconnect(address);
		}
	}

	public boolean isConnected(String address) {
		return mBleService != null && mBleService.isConnected(address);
	}

	public BluetoothGatt getBluetoothGatt(String address) {
		if (mBleService == null) {
			return null;
		}
		return mBleService.getBluetoothGatt(address);
	}

	public boolean send(String address, byte[] data, boolean encode) {
		if (mBleService == null) {
			return false;
		}
		return mBleService.send(address, data, encode);
	}

	private void broadcast(Intent intent) {
		// The service serves as the context, so broadcasting needs setBleService to have run. The
		// callbacks that call this come from that service, so the condition holds for them.
		LocalBroadcastManager.getInstance(mBleService).sendBroadcast(intent);
	}

	private void broadcast(String action, String address) {
		Intent intent = new Intent(action);
		intent.putExtra(EXTRA_ADDRESS, address);
		broadcast(intent);
	}

	private final BleCallBack mBleCallBack = new BleCallBack() {
		@Override
		public void onConnected(String address) {
			broadcast(ACTION_GATT_CONNECTED, address);
		}

		@Override
		public void onConnectTimeout(String address) {
			broadcast(ACTION_CONNECT_TIMEOUT, address);
		}

		@Override
		public void onConnectionError(String address, int error, int newState) {
			// error and newState are only logged; receivers get just the address.
			Log.e(TAG, "连接错误 error=" + error + " newState=" + newState);
			broadcast(ACTION_CONNECT_ERROR, address);
		}

		@Override
		public void onDisconnected(String address) {
			broadcast(ACTION_GATT_DISCONNECTED, address);
		}

		@Override
		public void onServicesDiscovered(String address) {
			broadcast(ACTION_GATT_SERVICES_DISCOVERED, address);
		}

		@Override
		public void onCharacteristicChanged(String address, BluetoothGattCharacteristic characteristic) {
			Intent intent = new Intent(ACTION_DATA_AVAILABLE);
			intent.putExtra(EXTRA_ADDRESS, address);
			// The characteristic's current value bytes are placed in the intent as EXTRA_DATA.
			intent.putExtra(EXTRA_DATA, characteristic.getValue());
			broadcast(intent);
		}

		@Override
		public void onReadRemoteRssi(String address, int rssi, int status) {
			Intent intent = new Intent(ACTION_RSSI_AVAILABLE);
			intent.putExtra(EXTRA_ADDRESS, address);
			// The RSSI is sent as an int extra; the status argument is not forwarded.
			intent.putExtra(EXTRA_RSSI, rssi);
			broadcast(intent);
		}
	};
}
