/*
 * Drives one measurement session with a Bluetooth LE device through the LeProxy singleton.
 * onCreate binds BleService, registers a local broadcast receiver and, 1.5 seconds later, asks
 * LeProxy to connect to the address passed in the launching intent. Connection broadcasts toggle
 * mConnected, which gates the measure button; pressing it sends a timestamped start frame built by
 * zhiling. Notification bytes arrive as broadcasts and go to getData, which reassembles packets in
 * a 100-byte ring buffer and acts on each packet's type byte: device info picks the next command,
 * a live reading updates the display, and a final result is shown, uploaded once by HTTP POST and
 * acknowledged. Follow-up commands are queued by setting CommandType and posting mRunnable, which
 * forwards it as a message code to mHandler, which sends the matching frame.
 */
package cn.evdevan.gxy.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.evdevan.gxy.BaseActivity;
import cn.evdevan.gxy.R;
import cn.evdevan.gxy.bean.CommonC;
import cn.evdevan.gxy.ble.update.LeProxy;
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

public class DeviceControlActivity extends BaseActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Handler Message是哪一个进度
     */
    private static final int START = 0;
    /**
     * Message codes for mHandler, also stored in CommandType. mRunnable forwards CommandType
     * unchanged as msg.what, so START (0) and BPM (1) make mHandler send command bytes 0x00 and
     * 0x01.
     */
    private static final int BPM = 1;
    private static final int BGM = 2;

    private ExpandableListView mGattServicesList;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Characteristics of each displayed service, kept in the same group order as the list built by
     * displayGattServices.
     */
    private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics =
            new ArrayList<>();
    /**
     * Set only when services are discovered, and cleared on disconnect, connect error or timeout.
     * onClick refuses to start a measurement while it is false.
     */
    private boolean mConnected = false;
    private final String LIST_NAME = "NAME";
    private final String LIST_UUID = "UUID";

    private TextView mConnectionState;
    private TextView mDataField;
    private TextView mSendDataField;
    private ImageView myImageView;
    private String mDeviceName;
    private String mDeviceAddress;
    /**
     * Hex text of the last complete packet, written by getData and shown when mHandler gets
     * message 8.
     */
    private String notifyString = null;                 //接受的数据
    private String sequenceString = null;               //测量仪序列号

    private Commands commands;
    /**
     * Last command frame built by sendDataByte; message 7 in mHandler formats it as hex.
     */
    private byte[] sendDataByte;

    private static final String TAG = DeviceControlActivity.class.getSimpleName();                       //输出Log的标签
    private TextView txt_series;                        //测量序列号
    private TextView txt_message;                       //接收数据详情
    private TextView myvalue;                           //血压值
    private Button btn_bp_send;                         //发送数据
    private Button btn_bs_send;                         //发送数据
    private SVProgressHUD progressbar;
    @ViewInject(R.id.titleText)
    private TextView title;
    @ViewInject(R.id.back_button)
    private ImageView back_button;

    public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";

    public static final int CONNECT_TIMEOUT = 888;

    /**
     * Ring buffer for incoming notification bytes. getData writes at save_pointer and reads at
     * get_pointer, and both wrap at 100.
     */
    private byte[] cmdData = new byte[100];
    /**
     * Holds the most recent complete packet extracted by getData; it is replaced by a new array
     * sized to each packet's length.
     */
    byte[] Data = new byte[20];
    /**
     * Count of bytes in the ring buffer not yet consumed. getData compares it with a packet's
     * length byte to decide whether the whole packet has arrived.
     */
    private int readbyes;
    private LeProxy mLeProxy;
    private PowerManager pm;
    /**
     * Partial wake lock held between onResume and onPause, so the CPU keeps running while this
     * screen is in front; the keep-screen-on window flag set in onCreate covers the display.
     */
    private PowerManager.WakeLock mWakeLock;
    private LinearLayout ll_connection_state;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this window is visible, so the screen does not time out
        // during a measurement.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.gatt_services_characteristics);
        // Fills the @ViewInject fields (title, back_button, tv_maibo, tv_gaoya, tv_diya) and wires
        // the @OnClick handler. It must run after setContentView and before those fields are used
        // below.
        ViewUtils.inject(DeviceControlActivity.this);
        mLeProxy = LeProxy.getInstance();

        progressbar = new SVProgressHUD(DeviceControlActivity.this);
        title.setText("开始测量");
        back_button.setImageResource(R.drawable.icon_back);
        progressbar.showWithStatus("正在连接...");

        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Created here, but only acquired in onResume and released in onPause.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag");

        final Intent intent = getIntent();
        mDeviceName = intent.getStringExtra(EXTRAS_DEVICE_NAME);
        mDeviceAddress = intent.getStringExtra(EXTRAS_DEVICE_ADDRESS);

        commands = new Commands();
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
        // Resets the ring-buffer cursors and counters so parsing starts at the first byte
        // received.
        times = 0;
        get_pointer = 0;
        save_pointer = 0;
        readbyes = 0;

        btn_bp_send = (Button) findViewById(R.id.btn_bp_send);

        ll_connection_state.setOnClickListener(this);
        btn_bp_send.setOnClickListener(this);

        // The binding hands the service binder to LeProxy in mServiceConnection, and the receiver
        // gets every LeProxy state and data action listed in makeFilter. Both are undone in
        // onDestroy.
        bindService(new Intent(this, BleService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalReceiver, makeFilter());

        // The Handler is created on the main thread, so the connect call runs there 1.5 seconds
        // after onCreate. Its result only goes to the log; progress is reported through the
        // broadcasts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean result = mLeProxy.connect(mDeviceAddress, false);
                Log.i(TAG, "************************88连接状态result=" + result);
            }
        }, 1500);


    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // LeProxy is given the binder before the isConnected check. mBluetoothGatt stays null
            // unless the device is already connected when the service binds.
            LeProxy.getInstance().setBleService(service);
            if (mLeProxy.isConnected(mDeviceAddress)) {
                mBluetoothGatt = LeProxy.getInstance().getBluetoothGatt(mDeviceAddress);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @OnClick(R.id.back_button)
    private void click_back_button(View view) {
        finish();
    }

    /**
     * The switch in mLocalReceiver compares against these same literal strings, so the two lists
     * must change together.
     */
    private IntentFilter makeFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(".LeProxy.ACTION_GATT_CONNECTED");
        filter.addAction(".LeProxy.ACTION_GATT_DISCONNECTED");
        filter.addAction(".LeProxy.ACTION_CONNECT_ERROR");
        filter.addAction(".LeProxy.ACTION_CONNECT_TIMEOUT");
        filter.addAction(".LeProxy.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction(".LeProxy.ACTION_RSSI_AVAILABLE");
        filter.addAction(".LeProxy.ACTION_DATA_AVAILABLE");
        return filter;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWakeLock.acquire();
        boolean result = mLeProxy.isConnected(mDeviceAddress);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the registration and binding in onCreate; skipping either would leave the
        // receiver or the service connection tied to a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalReceiver);
        unbindService(mServiceConnection);
    }

    private void updateConnectionState(final int resourceId, int color) {
        // runOnUiThread lets this be called from any thread. resourceId is a string resource shown
        // as the state text.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mConnectionState.setText(resourceId);
            }
        });
    }

    private void displayData(String getData) {
        if (getData != null) {
            mDataField.setText(getData);
        }
    }

    private void displaySendData(final String data) {
        if (data != null) {
            mSendDataField.setText(data);
        }
    }

    // 显示通信详情
    private void displayTransformationData(String data) {
        // Prepends, so the newest entry appears at the top of the scrolling text view.
        txt_message.setText(data + "\n" + txt_message.getText());
    }

    /**
     * 解析提供的GATT服务
     */
    private void displayGattServices(List<BluetoothGattService> gattServices) {
        // Builds two-level list data: one group for each service whose UUID equals
        // GATT_SERVICE_PRIMARY, with one child row per characteristic. Any other service is
        // skipped entirely.
        if (gattServices == null)
            return;
        String uuid;
        String UUIDServiceString = getResources().getString(R.string.uuid_service);
        String UUIDWriteString = getResources().getString(R.string.uuid_write);
        String UUIDReadString = getResources().getString(R.string.uuid_read);
        ArrayList<HashMap<String, String>> gattServiceData = new ArrayList<>();
        ArrayList<ArrayList<HashMap<String, String>>> gattCharacteristicData = new ArrayList<>();
        // Rebuilt on each call so group indexes stay aligned with the new adapter.
        mGattCharacteristics = new ArrayList<>();

        for (BluetoothGattService gattService : gattServices) {
            HashMap<String, String> currentServiceData = new HashMap<>();
            uuid = gattService.getUuid().toString();
            // 仅仅显示主服务
            if (uuid.equals(SampleGattAttributes.GATT_SERVICE_PRIMARY)) {
                currentServiceData.put(LIST_NAME, UUIDServiceString);
                currentServiceData.put(LIST_UUID, uuid);
                gattServiceData.add(currentServiceData);

                ArrayList<HashMap<String, String>> gattCharacteristicGroupData =
                        new ArrayList<>();
                List<BluetoothGattCharacteristic> gattCharacteristics =
                        gattService.getCharacteristics();
                ArrayList<BluetoothGattCharacteristic> charas =
                        new ArrayList<>();

                // 循环遍历属性
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    charas.add(gattCharacteristic);
                    // A characteristic matching neither UUID still gets a row, but with an empty
                    // map, so both text lines of that row stay blank. This keeps child positions
                    // aligned with charas.
                    HashMap<String, String> currentCharaData = new HashMap<>();
                    uuid = gattCharacteristic.getUuid().toString();
                    if (uuid.equals(SampleGattAttributes.CHARACTERISTIC_WRITEABLE)) {
                        currentCharaData.put(LIST_NAME, UUIDWriteString);
                        currentCharaData.put(LIST_UUID, uuid);
                    } else if (uuid.equals(SampleGattAttributes.CHARACTERISTIC_NOTIFY)) {
                        currentCharaData.put(LIST_NAME, UUIDReadString);
                        currentCharaData.put(LIST_UUID, uuid);
                    }
                    gattCharacteristicGroupData.add(currentCharaData);
                }
                mGattCharacteristics.add(charas);
                gattCharacteristicData.add(gattCharacteristicGroupData);
            }
        }

        // Groups and children use the same two-line layout, mapping LIST_NAME to text1 and
        // LIST_UUID to text2.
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
            case R.id.btn_bp_send:
                // Starting a measurement resets haveShangchuan so the next result is uploaded
                // once. The start frame is written directly, not through mHandler.
                if (mConnected) {
                    progressbar.showWithStatus("正在测量...");
                    haveShangchuan = false;
                    zhiling(START_PACKE);//开始指令
                } else {
                    ToastUtil.showToast(getApplicationContext(), "连接血压计后才能测量");
                }
                break;
            case R.id.ll_connection_state:
                if (!mConnected) {
                    progressbar.showWithStatus("正在连接...");
                    // Tapping the state row retries the connection only while disconnected.
                    boolean result = mLeProxy.connect(mDeviceAddress, false);
                    Log.i(TAG, "************************88连接状态result=" + result);
                }

                break;
        }
    }

    /**
     * @param cmdSort 指令型别
     */
    private void zhiling(byte cmdSort) {
        // Builds a fixed 10-byte frame: header 0x5A, length 0x0A, the type byte, then the current
        // date and time as year since 2000, month 1 to 12 (Time.month counts from 0), day, hour,
        // minute and second, then a checksum.
        Time time = new Time();
        time.setToNow();// 取得系统时间。
        byte[] cmdData = new byte[10];
        cmdData[0] = (byte) 0x5A;            //包头
        cmdData[1] = 0x0a;                   //数据长度包括包头加尾到达数据干部
        cmdData[2] = cmdSort;                //指令型别
        cmdData[3] = (byte) (time.year - 2000);//年
        cmdData[4] = (byte) ((byte) time.month + 1); //月
        cmdData[5] = (byte) time.monthDay;         //日
        cmdData[6] = (byte) time.hour;             //小时
        cmdData[7] = (byte) time.minute;           //分
        cmdData[8] = (byte) time.second;           //秒

        // cmdData[9] is still 0 here, so the loop sums bytes 0 to 8. The byte sum wraps modulo 256
        // and 2 is added; for example, a sum of 0x1F3 leaves cmdCheck at 0xF3, and the checksum
        // byte becomes 0xF5.
        byte cmdCheck = 0;
        for (int i = 0; i < cmdData.length; i++) {
            cmdCheck += cmdData[i];
        }
        cmdData[9] = (byte) (cmdCheck + 2);


        mLeProxy.send(mDeviceAddress, cmdData, false);
    }


    /**
     * Resets the live value to 0 and empties the three result fields; called on disconnect.
     */
    protected void clearShowdata() {
        myvalue.setText("0");// 血压值
        tv_diya.setText("");
        tv_gaoya.setText("");
        tv_maibo.setText("");
    }

    /**
     * 发送指令
     */
    private void sendDataByte(byte lengh, byte orde) {
        // The header 0x5A, the length and the command byte are passed to Commands.getSystemdate.
        // The frame it returns is kept in sendDataByte and then written to the device.
        sendDataByte = commands.getSystemdate((byte) 0x5a, lengh, orde);
        Log.e(TAG, "535" + mBluetoothGatt);
        mLeProxy.send(mDeviceAddress, sendDataByte, false);
    }

    private final BroadcastReceiver mLocalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String address = intent.getStringExtra(".LeProxy.EXTRA_ADDRESS");

            // LocalBroadcastManager delivers on the main thread, so the view updates in these
            // cases and in getData run on the UI thread.
            switch (intent.getAction()) {
                case ".LeProxy.ACTION_GATT_CONNECTED":
                    break;

                case ".LeProxy.ACTION_GATT_DISCONNECTED":
                    // Disconnect clears the shown values, the connection flag and the service
                    // list, and sets the state text that invites a tap to reconnect.
                    progressbar.dismiss();
                    clearShowdata();
                    mConnected = false;
                    mConnectionState.setText("已断开，点击连接");
                    invalidateOptionsMenu();
                    clearUI();
                    ToastUtil.showToast(getApplicationContext(), "血压计连接已断开");
                    break;

                case ".LeProxy.ACTION_GATT_SERVICES_DISCOVERED":
                    // The link is treated as usable only after service discovery: mConnected is
                    // set and the measure button enabled.
                    mConnected = true;
                    updateConnectionState(R.string.connected, Color.GREEN);
                    progressbar.dismiss();

                    btn_bp_send.setEnabled(true);
                    break;

                case ".LeProxy.ACTION_CONNECT_ERROR":

                    mConnected = false;

                    ToastUtil.showToast(getApplicationContext(), "连接错误");
                    break;

                case ".LeProxy.ACTION_CONNECT_TIMEOUT":
                    progressbar.dismiss();

                    mConnected = false;
                    ToastUtil.showToast(getApplicationContext(), "连接超时，请检查血压计是否打开");
                    break;

                case ".LeProxy.ACTION_DATA_AVAILABLE":
                    Log.i(TAG, "***********************收到广播");
                    // The notification payload goes straight into the ring-buffer parser; a
                    // missing extra is ignored.
                    byte[] notify = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");
                    // 处理notify的数据
                    if (notify != null) {
                        getData(notify);
                    }

                    break;
            }
        }
    };
    /**
     * 处理管理接连和数据过程中发出的事件的广播
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "***********************收到广播");
            final String action = intent.getAction();
            if ("cn.evdevan.gxy.ble.ACTION_GATT_CONNECTED".equals(action)) {
                Log.i(TAG, "***********************连接上");
                ToastUtil.showToast(getApplicationContext(), "连接上");
                invalidateOptionsMenu();
                CommandType = HANDSHAKE_PACKET;
                mHandler.postDelayed(mRunnable, 1000);

            } else if ("cn.evdevan.gxy.ble.ACTION_GATT_DISCONNECTED".equals(action)) {
                ToastUtil.showToast(getApplicationContext(), "断开连接");
                Log.i(TAG, "***********************断开连接");
                progressbar.dismiss();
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
                if (mBluetoothGatt != null) {
                    displayGattServices(mBluetoothGatt.getServices());
                    btn_bp_send.setEnabled(true);
                    progressbar.dismiss();
                }
            } else if ("cn.evdevan.gxy.ble.ACTION_DATA_AVAILABLE".equals(action)) {
                byte[] notify = intent.getByteArrayExtra("cn.evdevan.gxy.ble.EXTRA_NOTIFY_DATA");
                // 处理notify的数据
                if (notify != null) {
                    getData(notify);
                }
            }
        }
    };
    /**
     * Overwritten by byte 5 of each information packet. It decides which command follows and how a
     * result packet is read.
     */
    private byte deviceType = 0x01;  //默认为血压计，0x01 为血压计，0x02 为血糖仪

    /**
     * Set before the first upload of a result, and cleared only when the user starts a new
     * measurement.
     */
    private boolean haveShangchuan = false;   //是否已经上传数据，防止重复上传

    /**
     * 回执包，以后包的传入包校验
     */
    ArrayList<Byte> dataPackage = new ArrayList<Byte>();

    /**
     * 存放返回数据
     */
    private void checkDataPackage(byte[] notify) {

        for (int i = 0; i < notify.length; i++) {
            dataPackage.add(notify[i]);
        }

    }

    /**
     * 重新解析接收到的数据
     */
    private void getData(byte[] notify) {
        // Appends the new bytes to the ring buffer, then skips bytes until one equals 'U' (0x55),
        // which marks a packet start. The next byte is the packet length, counting from the
        // header. A packet is taken only when that length exceeds 4 and at least that many unread
        // bytes are buffered; otherwise the bytes wait for the next notification.
        int len = notify.length;//每次收到数据的长度

        //将数据存入，数组
        for (int a = 0; a < len; a++) {
            // Wraps save_pointer at the buffer end; readbyes counts every byte stored.
            cmdData[save_pointer++] = notify[a];
            readbyes++;
            if (save_pointer >= cmdData.length) save_pointer = 0;
        }
        boolean ok = false;//是否可以标志解析
        //循环遍历数组内数据表示
        while (save_pointer != get_pointer) {
            //保证包头
            if (cmdData[get_pointer] != 'U') {
                get_pointer++;
                if (get_pointer >= cmdData.length) get_pointer = 0;
                readbyes--;
                continue;
            }
            //判断数据是否完整
            k = cmdData[(get_pointer + 1) % cmdData.length];
            if (k > 4 && readbyes >= k) {
                ok = true;//标志为ture
            }
            break;
        }
        //数据完整
        if (ok) {
            //包头后的字节为包长度
            k = cmdData[(get_pointer + 1) % cmdData.length];

            if (k > 0) {
                // Copies exactly k bytes from the header onward, so Data[0] is 'U', Data[1] the
                // length and Data[2] the packet type.
                Data = new byte[k];
            } else {
                Toast.makeText(DeviceControlActivity.this, "k=0times" + (times++), Toast.LENGTH_SHORT).show();
                return;
            }

            //装在数据
            for (int a = 0; a < k; a++) {
                Data[a] = cmdData[get_pointer++];
                readbyes--;
                if (get_pointer >= cmdData.length) get_pointer = 0;
            }
            StringBuilder ret = new StringBuilder(Data.length);
            for (byte a : Data) {
                ret.append(String.format("%02X ", a));
            }
            notifyString = ret.toString();
            // Message 8 makes mHandler show notifyString in the received-data field.
            mHandler.sendEmptyMessage(8);

            switch (Data[2]) {
                case INFORMATION_PACKE:                                //当接收到血压计序列号
                    // Information packet: bytes 9 to 13 hold the serial shown as hex, and byte 5
                    // holds the device type. Type 1 queues command 0x01 and type 2 queues 0x03,
                    // each sent 300 ms later through mRunnable.
                    if (Data.length < 14) {
                        break;
                    }
                    byte[] sequence = new byte[5];     //获取序列号
                    sequence[0] = Data[9];
                    sequence[1] = Data[10];
                    sequence[2] = Data[11];
                    sequence[3] = Data[12];
                    sequence[4] = Data[13];
                    StringBuilder ret1 = new StringBuilder(sequence.length);
                    for (byte aa : sequence) {
                        ret1.append(String.format("%02X ", aa));
                    }
                    sequenceString = ret1.toString();
                    txt_series.setText(sequenceString);

                    deviceType = Data[5];

                    if (deviceType == 1) {
                        CommandType = BPM;
                        mHandler.postDelayed(mRunnable, 300);
                    } else if (deviceType == 2) {
                        CommandType = RESULT_PACKE;
                        mHandler.postDelayed(mRunnable, 300);
                    }
                    break;

                case 0x02:
                    // Live reading packet: bytes 5 and 6 form a little-endian value shown as it
                    // changes. For example, 0x96 0x00 shows 150.
                    if (Data.length < 7) {
                        break;
                    }
                    String dataStr = getShort(Data, 5) + "";

                    myvalue.setText(dataStr + "");
                    break;
                case RESULT_PACKE://测量结果：
                    // For device type 1, bytes 9 and 10 form a little-endian 16-bit value, and
                    // bytes 11 and 12 are unsigned single bytes. For example, bytes 78 00 50 48
                    // give 120, 80 and 72. These fill the three result fields, are uploaded once,
                    // and are acknowledged with a type 5 frame from zhiling.
                    if (deviceType == 1 && Data.length >= 13) {
                        times++;
                        String mgStr = "测量结果：" +
                                getShort(Data, 9) + "/" + (Data[11] & 0xFF) + "/" + (Data[12] & 0xFF) + "(" + times + ")";
                        tv_gaoya.setText(getShort(Data, 9) + "");
                        tv_diya.setText((Data[11] & 0xFF) + "");
                        tv_maibo.setText((Data[12] & 0xFF) + "");

                        if (!haveShangchuan) {
                            haveShangchuan = true;
                            upLoadData(getShort(Data, 9) + "", (Data[11] & 0xFF) + "", (Data[12] & 0xFF) + "");
                        }
                        CommandType = ACK_PACKE;
                        isFirst = false;
                        zhiling(ACK_PACKE);
                    } else if (deviceType == 2 && Data.length >= 11) {
                        // Device type 2 reads a 16-bit little-endian value from bytes 9 and 10 and
                        // shows it converted by swithXueTang.
                        String result = getShort(Data, 9) + "";
                        swithXueTang(result);
                        CommandType = RESULT_PACKE;
                    }
                    break;
                case ACK_PACKE://回复接收到了数据
                    // An acknowledge from the device ends the measurement. For device type 1,
                    // CommandType is set to BPM, but nothing is posted here.
                    progressbar.dismiss();
                    Toast.makeText(DeviceControlActivity.this, "测量完成", Toast.LENGTH_SHORT).show();
                    btn_bp_send.setText("继续测量");
                    if (deviceType == 1) {
                        CommandType = BPM;
                    }
                    break;
                // 0xEE reports a failed measurement; only the progress indicator and a message are
                // affected.
                case (byte) 0xEE:
                    progressbar.dismiss();
                    Toast.makeText(DeviceControlActivity.this, "测量错误，请重新测量", Toast.LENGTH_LONG).show();
                    Log.e(TAG, "测量错误");
                    break;

            }
            // Parses again with no new bytes, so further complete packets already in the buffer
            // are handled by recursion. It stops once no complete packet remains.
            getData(new byte[0]);
        }

    }


    /**
     * 上传测量结果
     * 1）tag 测量时段
     * 2）id 用户的id
     * 3）phone 用户手机号
     * 4）hyper 高压
     * 5）hypo 低压
     * 6）heartrate 脉搏
     * 7）token
     */

    private void upLoadData(String hyper, String hypo, String heartrate) {
        // Sends the values as query parameters of a POST, together with the time-slot tag from
        // getTag and the stored user id, mobile number and token. The progress indicator is
        // dismissed in both callbacks.
        progressbar.showWithStatus("正在提交数据...");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = sdf.format(new Date(System.currentTimeMillis()));

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();

        String tag = getTag();
        params.addQueryStringParameter("tag", tag);
        params.addQueryStringParameter("id", getUID());
        params.addQueryStringParameter("phone", SPUtil.getStringValue(getApplicationContext(), "mobile"));
        params.addQueryStringParameter("hyper", hyper);
        params.addQueryStringParameter("hypo", hypo);
        params.addQueryStringParameter("heartrate", heartrate);
        params.addQueryStringParameter("token", getToken());

        String url = "http://203.0.113.10:8080/online/hyp/addBloodPressure";


        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtil.showToast(getApplicationContext(), "提交失败");
                progressbar.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                Log.i(TAG, "***********************提交血压返回值result=" + result);
                // A non-empty body that passes JsonUtils.isGoodJson is mapped to CommonC. Code "0"
                // means success; otherwise the server's description is shown.
                if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
                    Gson gson = new Gson();
                    CommonC commonC = gson.fromJson(result, CommonC.class);
                    String des = commonC.getDescription();
                    if (commonC != null && "0".equals(commonC.getCode())) {
                        ToastUtil.showToast(getApplicationContext(), "数据上传成功");
                    } else {
                        ToastUtil.showToast(getApplicationContext(), des);
                    }

                } else {
                    ToastUtil.showToast(getApplicationContext(), "数据上传失败");

                }
                progressbar.dismiss();
            }
        });
    }

    /**
     * Maps the current hour to a slot tag: 0 to 4 and 22 to 23 give h6, 5 to 6 h1, 7 to 10 h2, 11
     * to 13 h3, 14 to 18 h4 and 19 to 21 h5. Hours run 0 to 23, so every hour gets a tag; for
     * example, 8 o'clock yields h2.
     */
    private String getTag() {

        String tag = "";
        Date date = new Date();
        int hour = date.getHours();
        if (0 <= hour && hour < 5){
            tag = "h6";
        }else if (4 < hour && hour < 7){
            tag = "h1";
        }else if (6 < hour && hour < 11){
            tag = "h2";
        }else if (10 < hour && hour < 14){
            tag = "h3";
        }else if (13 < hour && hour < 19){
            tag = "h4";
        }else if (18 < hour && hour < 22){
            tag = "h5";
        }else if (21 < hour && hour < 24){
            tag = "h6";
        }
        return tag;

    }

    // 数据包类型
    public static final byte INFORMATION_PACKE=0;
    /**
     * Packet type values sit in the third byte of each frame, both in packets parsed by getData
     * and in frames built by zhiling. INFORMATION_PACKE, START_PACKE and RESULT_PACKE share the
     * values 0, 1 and 3 with the message codes START, BPM and RESULT_PACKE used by mHandler.
     */
    public static final byte START_PACKE=1;
    public static final byte RESULT_PACKE = 3;
    public static final byte ACK_PACKE = 5;
    public static final byte HANDSHAKE_PACKET = 6;
    /**
     * Runs on the main looper after a postDelayed and turns CommandType into the message of the
     * same number. CommandType is read when the runnable runs, not when it was posted, so a later
     * assignment replaces the pending command.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            switch (CommandType) {
                case START:
                    mHandler.sendEmptyMessage(START);
                    break;

                case BPM:
                    mHandler.sendEmptyMessage(BPM);
                    break;

                case BGM:
                    mHandler.sendEmptyMessage(BGM);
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


            }

        }

    };

    private boolean isFirst = true;
    /**
     * Set before posting mRunnable, and read when the runnable fires.
     */
    private int CommandType = START; // 发送的指令类型

    /**
     * Created on the main thread while the activity is constructed, so messages are handled there.
     * Codes 0, 1, 3 and 5 each send a frame with the same command byte through sendDataByte; 6
     * writes a handshake through SampleGattAttributes; 7 and 8 only refresh the sent and received
     * hex fields.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case START: // 信息包
                    sendDataByte((byte) 0x0a, (byte) 0x00);

                    break;

                case BPM: // 开始测量
                    sendDataByte((byte) 0x0a, (byte) 0x01);
                    break;
                case RESULT_PACKE: // 测量结果
                    sendDataByte((byte) 0x0a, (byte) 0x03);
                    break;
                case ACK_PACKE: // 回执
                    sendDataByte((byte) 0x0a, (byte) 0x05);
                    break;

                case BGM: // 测量血糖
                    break;

                case HANDSHAKE_PACKET: // 握手
                    // The handshake bypasses LeProxy and writes through mBluetoothGatt directly.
                    SampleGattAttributes.sendMessage(mBluetoothGatt, new byte[]{11, (byte) 0x0A});
                    break;

                case 7:
                    // Needs sendDataByte to have been set by an earlier command.
                    StringBuilder temp = new StringBuilder(sendDataByte.length);
                    for (byte a : sendDataByte) {
                        temp.append(String.format("%02X ", a));
                    }
                    String sstr = temp.toString();
                    displaySendData(sstr);
                    break;
                case 8:
                    displayData(notifyString);
                    break;

            }
        }

    };



    public class MyThread implements Runnable {

        @Override
        public void run() {

            // 每隔1秒发送一个命令，
            while (true) {
                try {
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.what = 3;
                    mHandler.sendMessage(msg);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

    }



    private void clearUI() {
        // Removing the adapter empties the service list until displayGattServices builds a new
        // one.
        mGattServicesList.setAdapter((ExpandableListAdapter) null);
    }


    /**
     * 血糖机 血糖值 单位mg/dl----血糖值单位 mmol/L 转化
     */

    public void swithXueTang(String result) {
        // Divides the reading by 18 and formats it in the default locale with exactly one decimal,
        // rounding half up. For example, 100 becomes 5.6 and 108 becomes 6.0, shown as 5.6mmol.
        double sPhValue = Double.parseDouble(result);

        double ph1;

        ph1 = sPhValue / 18;

        NumberFormat nf = NumberFormat.getInstance();
        // 设置保留多少位小数

        nf.setRoundingMode(RoundingMode.HALF_UP);
        nf.setMinimumFractionDigits(1);    // 保留多少位小数

        nf.setMaximumFractionDigits(1);    // 设置最大可保留多少位小数

        displayTransformationData(nf.format(ph1) + "mmol");
    }

    // 两个字节按小端序组成short
    public static short getShort(byte[] buf, int pos) {
        // The low byte comes first and is masked so sign extension cannot set the high bits; bits
        // above 15 from the shifted high byte are dropped by the cast. For example, buf[pos]=0x2C
        // and buf[pos+1]=0x01 give 300, while a high byte of 0x80 or more gives a negative result.
        return (short) ((buf[pos + 1] << 8) | (buf[pos + 0] & 0xff));
    }

    /**
     * Read and write positions in cmdData; equal positions mean nothing is waiting to be parsed.
     */
    private int get_pointer;
    private int save_pointer;
    /**
     * Length byte of the packet being examined, shared across getData calls.
     */
    private int k;                                            //数据包长度
    /**
     * Counts result packets for the result text; it is also incremented in the zero-length message
     * shown by getData.
     */
    private int times = 0;                                      //计数
    @ViewInject(R.id.tv_maibo)
    private TextView tv_maibo;
    @ViewInject(R.id.tv_gaoya)
    private TextView tv_gaoya;
    @ViewInject(R.id.tv_diya)
    private TextView tv_diya;
}
