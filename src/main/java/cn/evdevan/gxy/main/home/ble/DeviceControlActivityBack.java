/*
 * Runs a measuring session with one BLE device: it connects through LeProxy, sends command frames,
 * rebuilds packets from notification bytes, and shows or uploads the readings. Notification bytes
 * reach getData through mGattUpdateReceiver. getData buffers them in a ring, cuts out packets that
 * begin with 0x55 and a length byte, and branches on the packet's type byte. Each reply is
 * scheduled by setting CommandType and posting mRunnable, which forwards that value to mHandler,
 * where the frame is built and sent. Connection events arrive through two receivers, one local and
 * one on the context, and registration, wake lock and service binding are paired across the
 * lifecycle callbacks.
 */
package cn.evdevan.gxy.main.home.ble;

import android.Manifest;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.evdevan.gxy.BaseActivity;
import cn.evdevan.gxy.R;
import cn.evdevan.gxy.bean.CommonC;
import cn.evdevan.gxy.main.home.ble.update.LeProxy;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.SPUtil;
import cn.evdevan.gxy.util.ToastUtil;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.ble.ble.BleService;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click listener for the connection row and the measure button, and receives the
 * result of its own location-permission request.
 */
public class DeviceControlActivityBack extends BaseActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    private final static String TAG = DeviceControlActivityBack.class.getSimpleName();
    /**
     * Partial wake lock created in onCreate, acquired in onResume and released in onPause, so each
     * acquire has a matching release.
     */
    private PowerManager.WakeLock mWakeLock;
    private PowerManager pm;
    /**
     * Counter shown in the k toast and raised once per result packet from a type 1 device.
     */
    private int times;
    /**
     * LIST_NAME and LIST_UUID are the map keys that displayGattServices fills and the list adapter
     * reads, for both group and child rows.
     */
    private final String LIST_NAME = "NAME";
    private final String LIST_UUID = "UUID";
    /**
     * notifyString holds the hex dump of the last packet, written by getData and shown by mHandler
     * message 8; sequenceString holds the hex serial from the information packet.
     */
    private String notifyString, sequenceString;
    /**
     * Intent extra keys read in onCreate; every connect and send call uses the address taken from
     * EXTRAS_DEVICE_ADDRESS.
     */
    public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    private TextView mConnectionState;
    private TextView mSendDataField;
    private TextView myvalue;
    private TextView mDataField;
    private ImageView myImageView;
    private String mDeviceName;
    private String mDeviceAddress;
    private ExpandableListView mGattServicesList;
    /**
     * Refreshed from LeProxy when the service binds, on the GATT connect broadcast and on service
     * discovery; the HANDSHAKE_PACKET message writes through it directly, while other commands go
     * through mLeProxy.send by address.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Holds one characteristic list per list group, kept index-aligned with the adapter data built
     * in displayGattServices.
     */
    private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics =
            new ArrayList<>();
    private TextView txt_message;
    /**
     * Becomes true only on a services-discovered broadcast and false only on a disconnect
     * broadcast; it gates the measure button and the connection-row click.
     */
    private boolean mConnected = false;
    private Button btn_bp_send;
    private LinearLayout ll_connection_state;
    private LeProxy mLeProxy;
    private SVProgressHUD progressbar;
    @ViewInject(R.id.titleText)
    private TextView title;
    @ViewInject(R.id.back_button)
    private ImageView back_button;

    /**
     * Appends each byte of data, in order, to dataPackage.
     */
    private void checkDataPackage(byte data[]) {
        for (int i = 0; i < data.length; i++) {

            dataPackage.add(data[i]);

        }
    }

    /**
     * get_pointer is the read index and save_pointer the write index into cmdData; both wrap to 0
     * at cmdData.length, and equal indexes mean nothing is left to scan.
     */
    private int get_pointer;
    private int save_pointer;
    byte[] sendDataByte;
    /**
     * readbyes counts bytes written into cmdData but not yet consumed; k keeps the length byte of
     * the last packet cut out.
     */
    private int k, readbyes;
    private boolean loop;
    /**
     * A 100-byte ring buffer kept across calls, so a packet split over several notifications can
     * be joined before parsing.
     */
    byte[] cmdData = new byte[100];

    /**
     * Appends the bytes to the ring, then scans from get_pointer for a 0x55 header whose next byte
     * gives the packet length, header included. For input 11 55 07 01 02 03 04 05, 11 is dropped
     * (readbyes 8 to 7), 55 is seen with length 7, 7 >= 7 matches, and the seven bytes from 55 on
     * are copied out, leaving readbyes 0. An empty array adds nothing and only rescans what is
     * buffered.
     */
    private void getData(byte[] data) {
        int i;
        for (i = 0; i < data.length; i++) {
            // Writing wraps save_pointer back to 0 when it reaches the end of the ring.
            cmdData[save_pointer++] = data[i];
            readbyes++;
            if (save_pointer >= cmdData.length) {
                save_pointer = 0;
            }
        }
        boolean found = false;
        // Scanning stops when every unread byte has been examined, when a full packet is found, or
        // when a header is found but its remaining bytes have not arrived yet.
        loop = true;
        //分析包头
        while (loop) {
            if (save_pointer == get_pointer) {
                loop = false;
            } else if (cmdData[get_pointer] == (byte) 0x55) {
                // The modulo lets a header in the last slot take its length byte from slot 0.
                byte temp = cmdData[(get_pointer + 1) % cmdData.length];

                // The length must exceed 4; as a signed Java byte, a length byte of 0x80 or more
                // is negative and takes the skip branch. If the whole packet is not buffered yet,
                // scanning stops with get_pointer still on the header, so the next call retries
                // from it.
                if (temp > 4) {
                    if (readbyes >= temp) {
                        found = true;
                        loop = false;
                        break;
                    }
                    loop = false;
                } else if (readbyes > 1) {
                    get_pointer = (get_pointer + 1) % cmdData.length;
                    readbyes--;
                } else {
                    loop = false;
                }
            } else {
                // Any byte before a header is discarded and stops counting as unread.
                get_pointer = (get_pointer + 1);
                if (get_pointer >= cmdData.length) {
                    get_pointer = 0;
                }
                readbyes--;
            }
        }

        if (found) {
            // Copying starts at the 0x55 itself, so temp[0] is the header, temp[1] the length and
            // temp[2] the packet type used by the switch below.
            k = cmdData[(get_pointer + 1) % cmdData.length];
            if (k <= 0) {
                Toast.makeText(DeviceControlActivityBack.this, "k=0" + "times" + times++, Toast.LENGTH_SHORT).show();
            } else {
                byte[] temp = new byte[k];


                for (i = 0; i < k; i++) {


                    // Advancing get_pointer and decrementing readbyes per byte consumes the
                    // packet, so a later scan starts just after it.
                    temp[i] = cmdData[(get_pointer++)];

                    readbyes--;
                    if (get_pointer >= cmdData.length)
                        get_pointer = 0;
                }
                StringBuilder stringBuilder = new StringBuilder(temp.length);
                for (byte byteChar : temp)
                    stringBuilder.append(String.format("%02X ", byteChar));
                // Renders each byte as two hex digits and a space, such as "55 07 01 ", and hands
                // the display to mHandler through message 8.
                notifyString = stringBuilder.toString();
                mHandler.sendEmptyMessage(8);

                byte ch;
                // The packet type at temp[2] selects the handling; the case constants are compared
                // as bytes.
                switch (ch = temp[2]) {
                    // Ends the measurement on screen. For a type 1 device it sets CommandType to
                    // BPM without posting, so the next post of mRunnable sends the measure command
                    // unless CommandType changes first.
                    case (byte) ACK_PACKE:
                        progressbar.dismiss();
                        Toast.makeText(DeviceControlActivityBack.this, "测量完成", Toast.LENGTH_SHORT).show();
                        btn_bp_send.setText("继续测量");
                        if (deviceType == 1) {
                            CommandType=BPM;
                        }
                        break;
                    // Takes bytes 9 to 13 as the serial, shown in hex, and byte 5 as the device
                    // type. Type 1 schedules the BPM command after 300 ms, type 2 schedules a
                    // RESULT_PACKE request, and any other type schedules nothing.
                    case INFORMATION_PACKE: {

                        byte serial[] = new byte[5];
                        serial[0] = temp[9];
                        serial[1] = temp[10];
                        serial[2] = temp[11];
                        serial[3] = temp[12];
                        serial[4] = temp[13];

                        StringBuilder stringBuilder1 = new StringBuilder(serial.length);
                        for (byte byteChar : serial)
                            stringBuilder1.append(String.format("%02X ", byteChar));
                        sequenceString = stringBuilder1.toString();


                        String sequence = sequenceString;
                        txt_series.setText(sequence);

                        deviceType = temp[5];

                        if (deviceType==1) {
                            CommandType=BPM;
                            mHandler.postDelayed(mRunnable,300);
                        }else if (deviceType==2) {
                            CommandType=RESULT_PACKE;
                            mHandler.postDelayed(mRunnable,300);
                        }



                    }
                    break;
                    // For a type 1 device, bytes 9-10 are read by getShort and bytes 11 and 12 are
                    // read as unsigned 0-255. Bytes 78 00 50 48 show 120, 80 and 72. The upload
                    // runs at most once until onClick resets haveShangchuan. The ACK frame follows
                    // after 300 ms, and clearing isFirst makes later button presses send BPM
                    // instead of START.
                    case RESULT_PACKE: {
                        if (deviceType == 1) {
                            times++;
                            short gaoya = getShort(temp, 9);
                            tv_gaoya.setText("" + gaoya);
                            tv_diya.setText("" + (temp[11] & 0xff));
                            tv_maibo.setText("" + (temp[12] & 0xff));
                            if (!haveShangchuan) {
                                haveShangchuan = true;
                                upLoadData("" + gaoya, "" + (temp[11] & 0xff), "" + (temp[12] & 0xff));
                            }
                            CommandType=ACK_PACKE;
                            mHandler.postDelayed(mRunnable,300);
                            isFirst=false;
                        } else if (deviceType == 2) {
                            // The same 16-bit value goes through swithXueTang; CommandType is set
                            // without posting mRunnable.
                            swithXueTang("" + getShort(temp, 9));
                            CommandType=RESULT_PACKE;
                        }

                    }
                    break;
                    case 0x02: {
                        // Byte 5 is the low half and byte 6 the high half, both unsigned: 2C 01
                        // gives 1*256 + 44 = 300.
                        int shang_ya = (temp[6] & 0xff) * 256 + (temp[5] & 0xff);

                        myvalue.setText(shang_ya + "");

                    }
                    break;
                    // The cast is required because 0xee is outside the signed byte range used by
                    // the switch.
                    case (byte) 0xee: {


                        progressbar.dismiss();
                        Toast.makeText(DeviceControlActivityBack.this, "测量错误，请重新测量", Toast.LENGTH_LONG).show();
                        Log.e(TAG, "测量错误");
                    }
                    break;
                    default:
                        break;
                }
                // Rescanning with no new bytes handles a second complete packet that arrived in
                // the same notification; the recursion goes one level deeper for each packet
                // found.
                getData(new byte[0]);
            }
        }
    }


    //初始测量和发送指令
    public static final byte INFORMATION_PACKE = 0x00;//设备信息
    /**
     * These byte constants are matched against a packet's type byte; START, BPM and BGM reuse the
     * small values 0, 1 and 2 as CommandType and mHandler message codes, so the same number can
     * mean a packet type in getData and a message in mHandler.
     */
    public static final byte START_PACKE = 0x01;//开始测量
    public static final byte RESULT_PACKE = 0x03;//测量结果
    public static final byte ACK_PACKE = 0x05;//结果包
    public static final byte HANDSHAKE_PACKET = 0x06;
    private static final int START = 0x00;
    private static final int BPM=0X01;
    private static final int BGM=0X02;
    private List<Byte> dataPackage = new ArrayList<>();
    /**
     * Stays 1 until an information packet sets it from byte 5; it decides how ACK and result
     * packets are handled.
     */
    private byte deviceType = 1;
    private boolean haveShangchuan = false;//判断血压是否上传过了，同一包结果只上传一次。
    private Commands commands;
    private TextView txt_series;
    @ViewInject(R.id.tv_diya)
    private TextView tv_diya;
    @ViewInject(R.id.tv_maibo)
    private TextView tv_maibo;
    @ViewInject(R.id.tv_gaoya)
    private TextView tv_gaoya;
    /**
     * True until the first type 1 result packet is handled; it decides whether the measure button
     * sends START or BPM.
     */
    private boolean isFirst = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.gatt_services_characteristics);
        ViewUtils.inject(this);
        mLeProxy = LeProxy.getInstance();
        progressbar = new SVProgressHUD(DeviceControlActivityBack.this);
        title.setText("开始测量");
        progressbar.showWithStatus("正在连接...");
        // The posted mRunnable reports a timeout only if CommandType is still CONNECT_TIMEOUT when
        // it runs and no removeCallbacks call cancelled it first.
        connectTimeOut();
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag");

        final Intent intent = getIntent();
        mDeviceName = intent.getStringExtra(EXTRAS_DEVICE_NAME);
        mDeviceAddress = intent.getStringExtra(EXTRAS_DEVICE_ADDRESS);
        commands = new Commands();
        // Sets up UI references.
        ((TextView) findViewById(R.id.device_address)).setText(mDeviceAddress);
        mGattServicesList = (ExpandableListView) findViewById(R.id.gatt_services_list);

        mConnectionState = (TextView) findViewById(R.id.connection_state);
        ll_connection_state = (LinearLayout) findViewById(R.id.ll_connection_state);

        mDataField = (TextView) findViewById(R.id.data_value);
        myImageView = (ImageView) findViewById(R.id.head_icon);
        mSendDataField = (TextView) findViewById(R.id.data_send_value);
        txt_message = (TextView) findViewById(R.id.txt_message);
        txt_message.setMovementMethod(ScrollingMovementMethod.getInstance());

        txt_series = (TextView) findViewById(R.id.device_series);

        myvalue = (TextView) findViewById(R.id.yali_value);

        times = 0;
        get_pointer = 0;
        save_pointer = 0;
        readbyes = 0;
        btn_bp_send = (Button) findViewById(R.id.btn_bp_send);
        ll_connection_state.setOnClickListener(this);
        btn_bp_send.setOnClickListener(this);
        Intent gattServiceIntent = new Intent(this, BleService.class);
        // BIND_AUTO_CREATE starts BleService if needed; the binder arrives in mServiceConnection,
        // and onDestroy unbinds.
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
        // 注册本地广播接收（接收连接状态广播信息）
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalReceiver, makeFilter());
    }

    private static final int REQUEST_ACCESS_COARSE_LOCATION = 110;

    /**
     * On API 23 and above, requests coarse location when it is not granted; the answer arrives in
     * onRequestPermissionsResult with request code 110.
     */
    private void qingqiuLanyaquanxian() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_ACCESS_COARSE_LOCATION);
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_CONTACTS)) {
                    Toast.makeText(this, "shouldShowRequestPermissionRationale", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the first entry of the permission and result arrays is checked.
        switch (requestCode) {
            case REQUEST_ACCESS_COARSE_LOCATION:
                if (permissions[0].equals(
                        Manifest.permission.ACCESS_COARSE_LOCATION) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showToast(getApplicationContext(), "蓝牙权限请求成功");
                } else {
                    ToastUtil.showToast(getApplicationContext(), "蓝牙权限请求失败");
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    }
                }
                break;
        }
    }

    /**
     * Every second, posts message 3, which mHandler handles as RESULT_PACKE by sending a
     * result-request frame; the loop has no exit, and an interruption is only printed.
     */
    public class MyThread implements Runnable {
        @Override
        public void run() {
            while (true) {
                try {
                    Thread.sleep(1000);// 让当前线程暂停一下，让其他线程进行
                    Message msg = new Message();
                    msg.what = 3;
                    mHandler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            LeProxy.getInstance().setBleService(service);
            if (mLeProxy.isConnected(mDeviceAddress)) {
                mBluetoothGatt = LeProxy.getInstance().getBluetoothGatt(mDeviceAddress);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    private BroadcastReceiver mLocalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String address = intent.getStringExtra(".LeProxy.EXTRA_ADDRESS");
            final String action = intent.getAction();
            switch (action) {
                case ".LeProxy.ACTION_GATT_CONNECTED":
                    ToastUtil.showToast(getApplicationContext(), "已连接");
                    break;
                case ".LeProxy.ACTION_GATT_DISCONNECTED":
                    ToastUtil.showToast(getApplicationContext(), "连接失去");
                    break;
                case ".LeProxy.ACTION_GATT_SERVICES_DISCOVERED":
                    ToastUtil.showToast(getApplicationContext(), "服务发现");
                    mConnected = true;
                    mHandler.removeCallbacks(mRunnable);
                    updateConnectionState(R.string.connected, Color.GREEN);
                    progressbar.dismiss();
                    break;
                case ".LeProxy.ACTION_CONNECT_ERROR":
                    ToastUtil.showToast(getApplicationContext(), "连接错误");
                    break;
                case ".LeProxy.ACTION_CONNECT_TIMEOUT":
                    ToastUtil.showToast(getApplicationContext(), "连接超时");
                    break;
            }
        }
    };

    // Handles connection state and notification data broadcasts from the GATT service.
    private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "***********************收到广播");
            final String action = intent.getAction();
            if ("cn.evdevan.gxy.ble.ACTION_GATT_CONNECTED".equals(action)) {
                Log.i(TAG, "***********************连接上");
                ToastUtil.showToast(getApplicationContext(), "连接上");
                invalidateOptionsMenu();
                // On connect, the pending timeout is cancelled and the HANDSHAKE_PACKET message is
                // scheduled one second later.
                mBluetoothGatt = mLeProxy.getBluetoothGatt(mDeviceAddress);
                mHandler.removeCallbacks(mRunnable);
                CommandType = HANDSHAKE_PACKET;
                mHandler.postDelayed(mRunnable, 1000);
            } else if ("cn.evdevan.gxy.ble.ACTION_GATT_DISCONNECTED".equals(action)) {
                ToastUtil.showToast(getApplicationContext(), "断开连接");
                Log.i(TAG, "***********************断开连接");
                progressbar.dismiss();
                // On disconnect, readings and the service list are cleared, and mConnected becomes
                // false, so the measure button refuses until the next discovery.
                clearShowdata();
                mConnected = false;
                mConnectionState.setText("已断开，点击连接");
                invalidateOptionsMenu();
                clearUI();
                ToastUtil.showToast(getApplicationContext(), "血压计连接已断开");
            } else if ("cn.evdevan.gxy.ble.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                mConnected = true;
                updateConnectionState(R.string.connected, Color.GREEN);
                ToastUtil.showToast(getApplicationContext(), "服务发现");
                Log.i(TAG, "***********************服务发现");
                mBluetoothGatt = mLeProxy.getBluetoothGatt(mDeviceAddress);
                // The list is filled and the measure button enabled only when LeProxy returns a
                // GATT for the address.
                if (mBluetoothGatt != null) {
                    displayGattServices(mBluetoothGatt.getServices());
                    btn_bp_send.setEnabled(true);
                    progressbar.dismiss();
                }
            } else if ("cn.evdevan.gxy.ble.ACTION_DATA_AVAILABLE".equals(action)) {
                byte[] notifyData = intent.getByteArrayExtra("cn.evdevan.gxy.ble.EXTRA_NOTIFY_DATA");
                // Null notification extras are ignored; any other byte array is fed to the packet
                // parser.
                if (notifyData != null) {
                    getData(notifyData);
                }
            }
        }
    };

    private void clearUI() {
        // A null adapter empties the service list.
        mGattServicesList.setAdapter((SimpleExpandableListAdapter) null);
    }

    /**
     * Action strings must match the case labels in mLocalReceiver exactly.
     */
    private IntentFilter makeFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(".LeProxy.ACTION_GATT_CONNECTED");
        filter.addAction(".LeProxy.ACTION_GATT_DISCONNECTED");
        filter.addAction(".LeProxy.ACTION_CONNECT_ERROR");
        filter.addAction(".LeProxy.ACTION_CONNECT_TIMEOUT");
        filter.addAction(".LeProxy.ACTION_GATT_SERVICES_DISCOVERED");
        return filter;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause; the device is connected here only if LeProxy
        // reports it is not connected already.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        mWakeLock.acquire();
        if (!mLeProxy.isConnected(mDeviceAddress)) {
            boolean result = mLeProxy.connect(mDeviceAddress, false);
            Log.i(TAG, "************************88连接状态result=" + result);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here balances the acquire in onResume.
        mWakeLock.release();
        unregisterReceiver(mGattUpdateReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalReceiver);
        unbindService(mServiceConnection);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gatt_services, menu);
        if (mConnected) {
            menu.findItem(R.id.menu_connect).setVisible(false);
            menu.findItem(R.id.menu_disconnect).setVisible(true);
        } else {
            menu.findItem(R.id.menu_connect).setVisible(true);
            menu.findItem(R.id.menu_disconnect).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_connect:
                mLeProxy.connect(mDeviceAddress, false);
                return true;
            case R.id.menu_disconnect:
                mLeProxy.disconnect(mDeviceAddress);
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateConnectionState(final int resourceId, final int color) {
        // Setting the text is posted to the UI thread so callers on any thread can use it; only
        // the text from resourceId is applied.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mConnectionState.setText(resourceId);
            }
        });
    }

    private void displayData(String data) {
        if (data != null) {
            mDataField.setText(data);
        }
    }

    private void displaySendData(String data) {
        if (data != null) {
            mSendDataField.setText(data);
        }
    }

    private void displayTransformationData(String data) {
        // Puts the newest line on top of the earlier text.
        txt_message.setText(data + "\n" + txt_message.getText());
    }

    // Demonstrates how to iterate through the supported GATT Services/Characteristics.
    // In this sample, we populate the data structure that is bound to the ExpandableListView
    // on the UI.
    private void displayGattServices(List<BluetoothGattService> gattServices) {
        if (gattServices == null) return;
        String uuid = null;
        String unknownCharaString = getResources().getString(R.string.uuid_service);
        String uuid_write = getResources().getString(R.string.uuid_write);
        String uuid_read = getResources().getString(R.string.uuid_read);
        ArrayList<HashMap<String, String>> gattServiceData = new ArrayList<>();
        ArrayList<ArrayList<HashMap<String, String>>> gattCharacteristicData
                = new ArrayList<>();
        // Replaced on each call so its groups stay aligned with the adapter groups built below.
        mGattCharacteristics = new ArrayList<>();

        // Loops through available GATT Services.
        for (BluetoothGattService gattService : gattServices) {
            HashMap<String, String> currentServiceData = new HashMap<>();
            uuid = gattService.getUuid().toString();
            if (uuid.equals(SampleGattAttributes.GATT_SERVICE_PRIMARY)) {
                currentServiceData.put(LIST_NAME, unknownCharaString);
                currentServiceData.put(LIST_UUID, uuid);
                gattServiceData.add(currentServiceData);
                ArrayList<HashMap<String, String>> gattCharacteristicGroupData =
                        new ArrayList<>();
                List<BluetoothGattCharacteristic> gattCharacteristics =
                        gattService.getCharacteristics();
                ArrayList<BluetoothGattCharacteristic> charas =
                        new ArrayList<>();

                // Loops through available Characteristics.
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    charas.add(gattCharacteristic);
                    HashMap<String, String> currentCharaData = new HashMap<>();
                    uuid = gattCharacteristic.getUuid().toString();
                    if (uuid.equals(SampleGattAttributes.CHARACTERISTIC_WRITEABLE)) {
                        currentCharaData.put(LIST_NAME, uuid_write);
                        currentCharaData.put(LIST_UUID, uuid);
                    } else if (uuid.equals(SampleGattAttributes.CHARACTERISTIC_NOTIFY)) {
                        currentCharaData.put(LIST_NAME, uuid_read);
                        currentCharaData.put(LIST_UUID, uuid);
                    }
                    // A characteristic that matches neither UUID still adds an empty map, which
                    // keeps child positions aligned with charas.
                    gattCharacteristicGroupData.add(currentCharaData);
                }
                mGattCharacteristics.add(charas);
                gattCharacteristicData.add(gattCharacteristicGroupData);
            }
        }

        // Group and child rows use the same two-line layout and the same keys.
        SimpleExpandableListAdapter gattServiceAdapter = new SimpleExpandableListAdapter(
                this,
                gattServiceData,
                android.R.layout.simple_expandable_list_item_2,
                new String[]{LIST_NAME, LIST_UUID},
                new int[]{android.R.id.text1, android.R.id.text2},
                gattCharacteristicData,
                android.R.layout.simple_expandable_list_item_2,
                new String[]{LIST_NAME, LIST_UUID},
                new int[]{android.R.id.text1, android.R.id.text2}
        );
        mGattServicesList.setAdapter(gattServiceAdapter);
    }

    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.evdevan.gxy.ble.ACTION_GATT_CONNECTED");
        intentFilter.addAction("cn.evdevan.gxy.ble.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("cn.evdevan.gxy.ble.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("cn.evdevan.gxy.ble.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_connection_state:
                if (!mConnected) {
                    progressbar.showWithStatus("正在连接...");
                    boolean result = mLeProxy.connect(mDeviceAddress, false);
                    Log.i(TAG, "************************88连接状态result=" + result);
                    connectTimeOut();
                }
                break;
            case R.id.btn_bp_send:
                if (!mConnected) {
                    ToastUtil.showToast(getApplicationContext(), "连接血压计后才能测量");
                    return;
                }
                // Reset before every measurement so the next result packet is uploaded once.
                haveShangchuan = false;
                progressbar.showWithStatus("正在测量...");
                clearShowdata();
                // The first measurement sends START at once through mHandler; later ones send BPM
                // after 200 ms through mRunnable.
                if (isFirst) {
                    mHandler.sendEmptyMessage(START);//开始发送开始测量指令
                } else {
                    CommandType=BPM;
                    mHandler.postDelayed(mRunnable, 200);
                }
                break;
        }
    }

    byte[] Data = new byte[20];

    private void connectTimeOut() {
        // Overwrites CommandType, so a command assigned before the 5 s elapse replaces the timeout
        // report when mRunnable runs.
        CommandType = CONNECT_TIMEOUT;
        mHandler.postDelayed(mRunnable, 5000);
    }

    public static final int CONNECT_TIMEOUT = 888;//超时连接
    /**
     * mRunnable reads this when it runs, not when it is posted, so the last assignment wins for
     * every pending post.
     */
    private int CommandType = START;
    /**
     * CONNECT_TIMEOUT is handled here; every other value is forwarded to mHandler as a message
     * with the same code.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            switch (CommandType) {
                case CONNECT_TIMEOUT:
                    progressbar.dismiss();
                    ToastUtil.showToast(getApplicationContext(), "无法连接，请检查血压计是否打开");
                    break;
                case START:
                    mHandler.sendEmptyMessage(START);
                    break;
                case BPM:
                mHandler.sendEmptyMessage(BPM);
                    break;
                case RESULT_PACKE:
                        mHandler.sendEmptyMessage(RESULT_PACKE);
                    break;
                case 4:
                    mHandler.sendEmptyMessage(4);
                    break;
                case ACK_PACKE:
                    mHandler.sendEmptyMessage(ACK_PACKE);
                    break;
                case HANDSHAKE_PACKET:
                    mHandler.sendEmptyMessage(HANDSHAKE_PACKET);
                    break;
                case BGM:
                    mHandler.sendEmptyMessage(BGM);
                    break;
            }
        }
    };



    /**
     * Created with the thread's looper as the activity is constructed, so handleMessage and its
     * view updates run on that thread; each command case passes its second byte to sendDataByte.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case START://开始测量
                    sendDataByte((byte) 10, (byte) 0);
                    break;
                case BPM://发送测量
                    sendDataByte((byte) 10, (byte) 1);
                    break;
                case HANDSHAKE_PACKET:
                    //发送握手包
                    SampleGattAttributes.sendMessage(mBluetoothGatt,new byte[]{11, 10});
                    break;
                case RESULT_PACKE:
                    sendDataByte((byte) 10, (byte) 3);
                    break;
                case ACK_PACKE://发送确认包
                    sendDataByte((byte) 10, (byte) 5);
                    break;
                case 7: {
                    // Shows the hex of the last frame kept in sendDataByte, so a command must have
                    // been sent before message 7.
                    StringBuilder stringBuilder = new StringBuilder(sendDataByte.length);
                    for (byte byteChar : sendDataByte)
                        stringBuilder.append(String.format("%02X ", byteChar));
                    displaySendData(stringBuilder.toString());
                }
                    break;
                case 8:
                    displayData(notifyString);
                    break;
            }
        }

        ;
    };

    @OnClick(R.id.back_button)
    private void click_back_button(View view) {
        this.finish();
    }


    /**
     * Resets the pressure field to "0" and blanks the three reading fields.
     */
    protected void clearShowdata() {
        myvalue.setText("0");
        tv_diya.setText(("" + ""));
        tv_gaoya.setText(("" + ""));
        tv_maibo.setText(("" + ""));
    }

    // 发送系统指令包
    private void sendDataByte(byte data1, byte data2) {
        sendDataByte = commands.getSystemdate((byte) 90, data1, data2);
        Log.e(TAG, "535" + mBluetoothGatt);
        mLeProxy.send(mDeviceAddress, sendDataByte, false);

    }

    /**
     * Reads a little-endian signed 16-bit value: the low byte is masked to 0-255 and the high byte
     * is sign-extended. 78 00 gives 120; FF FF gives -1.
     */
    public static short getShort(byte[] buf, int offset) {
        return (short) ((short) buf[offset + 1] << 8 | buf[offset + 0] & 0xff);
    }

    /**
     * Posts the readings with the time slot from getTag, the user id, the stored mobile and the
     * token, all as query-string parameters. A reply is parsed as CommonC only if it is non-empty
     * and JsonUtils accepts it. Code "0" shows success; any other code shows its description.
     */
    private void upLoadData(final String hyper, final String hypo, final String heartRate) {
        progressbar.showWithStatus("正在提交数据...");
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("tag", getTag());
        params.addQueryStringParameter("id", getUID());
        params.addQueryStringParameter("phone", SPUtil.getStringValue(getApplicationContext(), "mobile"));
        params.addQueryStringParameter("hyper", hyper);
        params.addQueryStringParameter("hypo", hypo);
        params.addQueryStringParameter("heartrate", heartRate);
        params.addQueryStringParameter("token", getToken());
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/hyp/addBloodPressure", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtil.showToast(getApplicationContext(), "提交失败");
                progressbar.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> objectResponseInfo) {
                String result = objectResponseInfo.result;
                Log.i(TAG, "***********************提交血压返回值result=" + result);
                if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
                    CommonC commonC = new Gson().fromJson(result, CommonC.class);
                    String description = commonC.getDescription();
                    if (commonC != null) {
                        if ("0".equals(commonC.getCode())) {
                            ToastUtil.showToast(getApplicationContext(), "数据上传成功");
                        } else {
                            ToastUtil.showToast(getApplicationContext(), description);
                        }
                    }
                } else {
                    ToastUtil.showToast(getApplicationContext(), "数据上传失败");
                }
            }
        });
    }

    /**
     * Maps the device's local hour to a slot: 0-4 and 22-23 give h6, 5-6 h1, 7-10 h2, 11-13 h3,
     * 14-18 h4, 19-21 h5. An hour of 8 gives h2. Each hour from 0 to 23 falls in exactly one
     * branch.
     */
    private String getTag() {
        Date data1 = new Date();
        int hours = data1.getHours();
        String tag = "";
        if (0 <= hours && hours < 5) {
            tag = "h6";
        } else if (4 < hours && hours < 7) {
            tag = "h1";
        } else if (6 < hours && hours < 11) {
            tag = "h2";
        } else if (10 < hours && hours < 14) {
            tag = "h3";
        } else if (13 < hours && hours < 19) {
            tag = "h4";
        } else if (18 < hours && hours < 22) {
            tag = "h5";
        } else if (21 < hours && hours < 24) {
            tag = "h6";
        }
        return tag;
    }


    /**
     * Parses the value, divides it by 18 and formats it with exactly one decimal, rounded half up,
     * in the default locale. An input of "100" gives 5.555..., shown as "5.6mmol" at the top of
     * txt_message.
     */
    public void swithXueTang(String xueTang) {
        double xuetangValue = Double.parseDouble(xueTang);
        xuetangValue = xuetangValue / 18;
        NumberFormat ddf1 = NumberFormat.getInstance();
        ddf1.setRoundingMode(RoundingMode.HALF_UP);
        ddf1.setMinimumFractionDigits(1);
        ddf1.setMaximumFractionDigits(1);
        displayTransformationData(ddf1.format(xuetangValue) + "mmol");
    }
}
