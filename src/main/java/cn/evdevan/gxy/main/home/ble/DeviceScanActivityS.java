/*
 * Scans for BLE devices and lists each one found once for the user to pick. onCreate checks for
 * BLE support and wires the views. onResume either asks to turn Bluetooth on or starts a scan
 * after checking runtime permissions. scanLeDevice starts or stops scanning and schedules an
 * automatic stop after SCAN_PERIOD. Results arrive off the main thread and are added to the shared
 * devices list on the UI thread. Picking a row stops the scan and calls onDeviceSelected, which
 * opens DeviceControlActivity by default and which subclasses such as DeviceScanActivityB
 * override.
 */
package cn.evdevan.gxy.main.home.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import cn.evdevan.gxy.BaseActivity;
import cn.evdevan.gxy.R;
import cn.evdevan.gxy.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索蓝牙血压计：扫描周围的BLE设备并列出，选中后进入测量（DeviceControlActivity）
 */
public class DeviceScanActivityS extends BaseActivity {
	/**
	 * In milliseconds, since it is passed to Handler.postDelayed: 10 seconds.
	 */
	private static final long SCAN_PERIOD = 10000;// 扫描10秒后停止
	private static final int REQUEST_ENABLE_BT = 1;
	private static final int REQUEST_BLE_PERMISSION = 110;

	private ImageView back_button;
	/**
	 * Protected so subclasses can change the heading.
	 */
	protected TextView title;
	private TextView tv_scan;
	private ListView lv_device;

	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * True only between startLeScan and stopLeScan; it decides what the scan button does and
	 * prevents stopping a scan that is not running.
	 */
	private boolean mScanning;
	/**
	 * Created during construction on the main thread, so stopScan runs on the main thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Changed only on the UI thread, including by scan results, which are posted there.
	 */
	private List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	private DeviceAdapter deviceAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_device_scan);
		// 子类 DeviceScanActivityB 也用这些控件，所以直接查找而不注入
		back_button = (ImageView) findViewById(R.id.back_button);
		title = (TextView) findViewById(R.id.titleText);
		tv_scan = (TextView) findViewById(R.id.tv_scan);
		lv_device = (ListView) findViewById(R.id.lv_device);
		title.setText("搜索血压计");
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The same button stops a running scan or starts a new one.
		tv_scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mScanning) {
					scanLeDevice(false);
				} else {
					startScan();
				}
			}
		});

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Finishing inside onCreate skips onResume, so its use of mBluetoothAdapter is never
		// reached without an adapter.
		if (mBluetoothAdapter == null
				|| !getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			ToastUtil.showToast(getApplicationContext(), "您的手机不支持蓝牙4.0");
			finish();
			return;
		}
		deviceAdapter = new DeviceAdapter();
		lv_device.setAdapter(deviceAdapter);
		lv_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The scan is stopped before handing the device on, so no further results change
				// the list or keep the radio busy.
				scanLeDevice(false);
				onDeviceSelected(devices.get(position));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so each resume either asks to enable Bluetooth or
		// starts a fresh scan.
		if (!mBluetoothAdapter.isEnabled()) {
			startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
		} else {
			startScan();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refusing to enable Bluetooth closes the screen; after a grant, the onResume that follows
		// starts the scan.
		if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_CANCELED) {
			ToastUtil.showToast(getApplicationContext(), "请打开蓝牙");
			finish();
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops any scan and its pending timer whenever the screen leaves the foreground.
		if (mBluetoothAdapter != null) {
			scanLeDevice(false);
		}
	}

	/**
	 * 有扫描权限时开始扫描，否则先申请
	 */
	private void startScan() {
		// Android 12 (API 31) and later need BLUETOOTH_SCAN and BLUETOOTH_CONNECT; earlier
		// versions need fine location to receive BLE scan results.
		String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
				? new String[] { Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT }
				: new String[] { Manifest.permission.ACCESS_FINE_LOCATION };
		for (String permission : permissions) {
			// One missing permission triggers a request for the whole set and abandons this start.
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, permissions, REQUEST_BLE_PERMISSION);
				return;
			}
		}
		// Old results are cleared so each scan lists only the devices seen during it.
		devices.clear();
		deviceAdapter.notifyDataSetChanged();
		scanLeDevice(true);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A denial only shows a message; a grant starts no scan here, and startScan runs again
		// from onResume or the scan button.
		if (requestCode == REQUEST_BLE_PERMISSION) {
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					ToastUtil.showToast(getApplicationContext(), "未打开蓝牙权限，无法搜索血压计");
					return;
				}
			}
		}
	}

	/**
	 * Posted by scanLeDevice(true) and removed by scanLeDevice(false), so a manual stop cancels
	 * the pending automatic one.
	 */
	private final Runnable stopScan = new Runnable() {
		@Override
		public void run() {
			scanLeDevice(false);
		}
	};

	private void scanLeDevice(boolean enable) {
		if (enable) {
			// Ten seconds after this call, stopScan ends the scan unless it was stopped first.
			mHandler.postDelayed(stopScan, SCAN_PERIOD);
			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
			tv_scan.setText("停止");
		} else {
			// Removed even when not scanning, so a pending timer never fires after a stop.
			mHandler.removeCallbacks(stopScan);
			if (mScanning) {
				mScanning = false;
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
			}
			tv_scan.setText("扫描");
		}
	}

	private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			// The scan callback is not delivered on the UI thread, so the list and adapter are
			// updated through runOnUiThread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// BluetoothDevice equality compares addresses, so repeated advertisements from
					// one device add a single row.
					if (!devices.contains(device)) {
						devices.add(device);
						deviceAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	};

	/**
	 * 选中设备：进入测量
	 */
	protected void onDeviceSelected(BluetoothDevice device) {
		// Name and address go to DeviceControlActivity as extras; the name is null for devices
		// that advertise none.
		Intent intent = new Intent(this, DeviceControlActivity.class);
		intent.putExtra(DeviceControlActivity.EXTRAS_DEVICE_NAME, device.getName());
		intent.putExtra(DeviceControlActivity.EXTRAS_DEVICE_ADDRESS, device.getAddress());
		startActivity(intent);
	}

	class DeviceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Object getItem(int position) {
			return devices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(DeviceScanActivityS.this).inflate(R.layout.item_device_scan, null);
			}
			BluetoothDevice device = devices.get(position);
			TextView tv_device_name = (TextView) convertView.findViewById(R.id.tv_device_name);
			TextView tv_device_address = (TextView) convertView.findViewById(R.id.tv_device_address);
			String name = device.getName();
			// Devices without a name are shown as 未知设备.
			tv_device_name.setText(TextUtils.isEmpty(name) ? "未知设备" : name);
			tv_device_address.setText(device.getAddress());
			return convertView;
		}
	}
}
