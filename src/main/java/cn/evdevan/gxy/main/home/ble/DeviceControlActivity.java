/*
 * Runs one measuring session with a Bluetooth LE blood-pressure or glucose meter: it binds
 * BleService, hands the binder to the LeProxy singleton, connects to the address passed in the
 * launching Intent and reacts to LeProxy's local broadcasts for connection state and incoming
 * data. Incoming notification bytes go into a 100-byte ring buffer in getData, which cuts out
 * frames that begin with 0x55 and carry their own length, then acts on the type byte at index 2.
 * Outgoing commands are built by zhiling as 10-byte frames starting with 0x5A, or through
 * Commands, and are often sent later through mRunnable and mHandler, with the shared CommandType
 * field choosing which command goes out. A blood-pressure result is shown, posted once per
 * measurement to a web service and acknowledged, while a glucose reading is converted to mmol/L
 * and shown. The measure button sends its frame only after a services-discovered broadcast has set
 * mConnected.
 */
package cn.evdevan.gxy.main.home.ble;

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
 * For a given BLE device, this Activity provides the user interface to connect,
 * display data, and display GATT services and characteristics supported by the
 * device.
 */
public class DeviceControlActivity extends BaseActivity implements
        View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {
    // -------------------------------变量-------------------------------------
    private final static String TAG = DeviceControlActivity.class
            .getSimpleName();

    /**
     * Intent extra keys the launching screen uses to pass the device name and address; onCreate
     * reads both, and the address is the key for every LeProxy call that names a device.
     */
    public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";

    public static final int CONNECT_TIMEOUT = 888;// 蓝牙连接超时时间

    private TextView mConnectionState;
    private TextView mDataField, mSendDataField;
    private String mDeviceName;
    private String mDeviceAddress;
    private ExpandableListView mGattServicesList;
    private BluetoothGatt mBluetoothGatt;
    /**
     * One list of characteristics per service row shown in mGattServicesList, in the same order;
     * displayGattServices replaces it on each call.
     */
    private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics = new ArrayList<>();
    /**
     * Set true only by a services-discovered broadcast and false on disconnect, error or timeout;
     * onClick uses it to choose between measuring and reconnecting.
     */
    private boolean mConnected = false;

    @ViewInject(R.id.back_button)
    private ImageView back_button;

    @ViewInject(R.id.titleText)
    private TextView title;

    @ViewInject(R.id.tv_gaoya)
    private TextView tv_gaoya;

    @ViewInject(R.id.tv_diya)
    private TextView tv_diya;

    @ViewInject(R.id.tv_maibo)
    private TextView tv_maibo;

    private ImageView myImageView;

    /**
     * Map keys shared by the group and child rows handed to SimpleExpandableListAdapter; both row
     * kinds bind NAME to text1 and UUID to text2.
     */
    private final String LIST_NAME = "NAME";
    private final String LIST_UUID = "UUID";

    private TextView myvalue;// 压力值

    private Commands commands;
    private Button btn_bp_send, btn_bs_send;

    private String sequenceString; // 设备sequence
    /**
     * Taken from byte 5 of an information packet; it starts at 1, so result and ack packets that
     * arrive before any information packet are handled as blood-pressure packets.
     */
    private byte deviceType = 1;// 设备类型

    private SVProgressHUD progressbar; // LoadingDialog

    private TextView txt_series;

    /**
     * Counts blood-pressure results and appears in the toast for a zero-length packet; onCreate
     * resets it to 0.
     */
    private int times;

    // 接收LeProxy的本地广播
    private final BroadcastReceiver mLocalReceiver = new BroadcastReceiver() {
        // Runs on the main thread for LeProxy's broadcasts; the switch handles five of the seven
        // actions in makeFilter and ignores the connected and RSSI actions, so mConnected turns
        // true only once services are discovered.
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getStringExtra(".LeProxy.EXTRA_ADDRESS");

            String action = intent.getAction();
            switch (action) {
                // On disconnect the readings, the status text and the service list are cleared so
                // a new session starts from an empty screen.
                case ".LeProxy.ACTION_GATT_DISCONNECTED":
                    progressbar.dismiss();
                    clearShowdata();
                    mConnected = false;
                    mConnectionState.setText("已断开，点击连接");
                    invalidateOptionsMenu();
                    clearUI();
                    ToastUtil
                            .showToast(getApplicationContext(), "血压计连接已断开");

                    break;
                case ".LeProxy.ACTION_CONNECT_ERROR":
                    mConnected = false;
                    ToastUtil.showToast(getApplicationContext(), "连接错误");
                    break;
                case ".LeProxy.ACTION_CONNECT_TIMEOUT":
                    progressbar.dismiss();
                    mConnected = false;
                    ToastUtil.showToast(getApplicationContext(),
                            "连接超时，请检查血压计是否打开");
                    break;
                case ".LeProxy.ACTION_GATT_SERVICES_DISCOVERED":
                    // mConnected true is what onClick checks, and enabling btn_bp_send here lets
                    // the user send the start frame.
                    mConnected = true;
                    // 连接成功，更新UI和连接状态
                    updateConnectionState(R.string.connected, Color.GREEN);
                    progressbar.dismiss();
                    btn_bp_send.setEnabled(true);
                    break;
                case ".LeProxy.ACTION_DATA_AVAILABLE":
                    Log.i(TAG,
                            "***********************收到广播");
                    // Raw notification bytes; they may hold part of a frame or several frames, so
                    // getData buffers them rather than parsing this array alone.
                    final byte[] data = intent
                            .getByteArrayExtra(".LeProxy.EXTRA_DATA");
                    if (data != null) {
                        getData(data);
                    }
                    break;
            }
        }
    };

    // Code to manage Service lifecycle.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        //serviceConnection,是一个接口，里面包含两个方法
        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder service) {
            // Hands the binder to the LeProxy singleton; mLeProxy is already set because onCreate
            // assigns it before bindService, and this callback arrives only after bindService
            // returns.
            LeProxy.getInstance().setBleService(service);
            if (mLeProxy.isConnected(mDeviceAddress)) {
                // The cached BluetoothGatt is what the handshake message and displayGattServices
                // read, so both depend on the device having been connected when the service bound.
                mBluetoothGatt = LeProxy.getInstance().getBluetoothGatt(mDeviceAddress);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };
    private PowerManager pm;
    private LinearLayout ll_connection_state;
    /**
     * Partial wake lock made in onCreate and held from onResume to onPause.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * 点击返回按钮
     *
     * @param view
     */
    @OnClick(R.id.back_button)
    private void click_back_button(View view) {
        // Finishing leads to onPause and onDestroy, which release the wake lock, the receiver and
        // the service binding.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the activity is shown; the partial wake lock made below keeps
        // the CPU running between onResume and onPause.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.gatt_services_characteristics);
        // Injection must run before title is used, since the @ViewInject fields are null until
        // then.
        ViewUtils.inject(this);
        // Assigned before bindService so that onServiceConnected can already call
        // mLeProxy.isConnected.
        mLeProxy = LeProxy.getInstance();// 获取蓝牙实例
        progressbar = new SVProgressHUD(this);
        title.setText("开始测量");
        progressbar.showWithStatus("正在连接...");
        pm = (PowerManager) getSystemService(this.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag");
        // 接收传递的参数
        final Intent intent = getIntent();
        mDeviceName = intent.getStringExtra(EXTRAS_DEVICE_NAME);
        mDeviceAddress = intent.getStringExtra(EXTRAS_DEVICE_ADDRESS);
        // Commands builds the frames sent by sendDataByte.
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

        // Resets the ring-buffer pointers and byte count used by getData so parsing starts at the
        // first byte received.
        times = 0;
        get_pointer = 0;
        save_pointer = 0;
        readbyes = 0; //收到字节
        btn_bp_send = (Button) findViewById(R.id.btn_bp_send);
        ll_connection_state.setOnClickListener(this);
        btn_bp_send.setOnClickListener(this);

        // Binding is asynchronous: onServiceConnected runs later on the main thread, after
        // onCreate returns.
        bindService(new Intent(this, BleService.class), mServiceConnection,
                BIND_AUTO_CREATE);
        // 注册本地
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalReceiver,
                makeFilter());

        // The connect call waits 1.5 s so it runs after the bind above has had time to complete;
        // the result only goes to the log, and the outcome arrives later as a broadcast.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 连接蓝牙
                boolean result = mLeProxy.connect(mDeviceAddress, false);
                Log.i(TAG,
                        "************************88连接状态result="
                                + result);
            }
        }, 1500);
    }

    /**
     * Lists the LeProxy actions the local receiver is registered for in onCreate; the receiver's
     * switch has no case for the connected and RSSI actions.
     */
    private static IntentFilter makeFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(".LeProxy.ACTION_GATT_CONNECTED");
        intentFilter.addAction(".LeProxy.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction(".LeProxy.ACTION_CONNECT_ERROR");
        intentFilter.addAction(".LeProxy.ACTION_CONNECT_TIMEOUT");
        intentFilter.addAction(".LeProxy.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction(".LeProxy.ACTION_RSSI_AVAILABLE");
        intentFilter.addAction(".LeProxy.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each acquire here pairs with the release in onPause; a wake lock is reference-counted by
        // default, so every acquire needs its own release.
        mWakeLock.acquire();
        mLeProxy.isConnected(mDeviceAddress);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The isHeld check keeps release from running on a lock that is not held, which throws.
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 取消接收
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalReceiver);
        // Undoes the registerReceiver and bindService made in onCreate, so no LeProxy broadcast
        // reaches this activity after it is destroyed.
        unbindService(mServiceConnection);
    }

    // broadcast
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        // Handles the package-prefixed GATT actions listed by makeGattUpdateIntentFilter; on
        // connect it queues the handshake through mRunnable after 1 s, and on service discovery it
        // fills the service list only when mBluetoothGatt has been cached.
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG,
                    "***********************收到广播");
            final String action = intent.getAction();
            if ("cn.evdevan.gxy.ble.ACTION_GATT_CONNECTED".equals(action)) {
                Log.i(TAG, "***********************连接上");
                ToastUtil.showToast(getApplicationContext(), "连接上");
                invalidateOptionsMenu();
                // CommandType must be set before mRunnable runs, because mRunnable reads it at run
                // time to pick the message sent to mHandler.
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
            } else if ("cn.evdevan.gxy.ble.ACTION_GATT_SERVICES_DISCOVERED"
                    .equals(action)) {
                mConnected = true;
                // 连接成功，更新UI和连接状态
                updateConnectionState(R.string.connected, Color.GREEN);
                ToastUtil.showToast(getApplicationContext(), "服务发现");
                Log.i(TAG,
                        "***********************服务发现");
                // 显示用户可支配的服务
                if (mBluetoothGatt != null) {
                    displayGattServices(mBluetoothGatt.getServices());

                    btn_bp_send.setEnabled(true);
                    progressbar.dismiss();
                }
            } else if ("cn.evdevan.gxy.ble.ACTION_DATA_AVAILABLE".equals(action)) {
                final byte[] data = intent
                        .getByteArrayExtra("cn.evdevan.gxy.ble.EXTRA_NOTIFY_DATA");
                if (data != null) {
                    getData(data);
                }
            }
        }
    };

    // 校验数据包
    private void checkDataPackage(byte data[]) {
        // Appends each received byte, in order, to the end of dataPackage.
        for (int i = 0; i < data.length; i++) {
            dataPackage.add((byte) (data[i]));
        }
    }

    // 校验数据包
    ArrayList<Byte> dataPackage = new ArrayList<Byte>();
    /**
     * Ring buffer of incoming bytes; save_pointer is where the next byte goes, get_pointer is the
     * oldest unread byte, and equal pointers mean no unread bytes.
     */
    private byte[] cmdData = new byte[100];// 用来保存接收到的环形数组
    private int save_pointer;// 保存数据的指针
    private int get_pointer;// 读取数据的指针
    private int packetLength;//包长度
    /**
     * Number of buffered bytes not yet consumed; getData compares it with a frame's length byte to
     * tell whether the whole frame has arrived.
     */
    private int readbyes;//收到的字节数

    /**
     * Appends data to the ring, then looks for one frame: bytes before a 0x55 marker are dropped,
     * the byte after the marker is the frame length, and a frame is taken only when that length is
     * above 4 and that many bytes are buffered. After a frame is handled the method calls itself
     * with an empty array to parse any further frame; with an incomplete frame it returns and
     * waits for the next notification.
     */
    private void getData(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            // Writes wrap at 100, e.g. with save_pointer at 98 a 5-byte notification fills slots
            // 98, 99, 0, 1 and 2 and leaves save_pointer at 3.
            cmdData[save_pointer++] = data[i];
            readbyes++;
            if (save_pointer >= cmdData.length) {
                save_pointer = 0;
            }
        }
        //循环查找数据包
        boolean isPackage = false;
        while (save_pointer != get_pointer) {
            //先判断head
            if (cmdData[get_pointer] != (byte) 0x55) {
                get_pointer++;
                if (get_pointer >= cmdData.length) {
                    get_pointer = 0;
                }
                readbyes--;
            } else {
                //head正确，判断length正确和数据是否完整
                int length = cmdData[(get_pointer + 1) % cmdData.length];
                // Example: the buffer holds 55 0A followed by 8 more bytes, so readbyes is 10 and
                // length is 10 and the frame is complete; with only 6 bytes buffered the loop
                // breaks and waits.
                if (length > 4 && readbyes >= length) {
                    isPackage = true;
                } else if (length <= 4 && readbyes >= 2) {
                    get_pointer = (get_pointer + 1) % cmdData.length;
                    readbyes--;
                    continue;
                }
                break;
            }
        }
        if (isPackage) {
            // packetLength counts the whole frame including the marker and length bytes, so p1[0]
            // is 0x55 and p1[1] is the length.
            packetLength = cmdData[(get_pointer + 1) % cmdData.length];
            if (packetLength <= 0) {
                Toast.makeText(this, "k=0" + "times" + times++, Toast.LENGTH_SHORT).show();
            } else {
                // Copies the frame out of the ring, advancing get_pointer with wraparound and
                // lowering readbyes by one per byte.
                byte[] p1 = new byte[packetLength];
                for (int i = 0; i < packetLength; i++) {
                    p1[i] = cmdData[get_pointer++];
                    readbyes--;
                    if (get_pointer >= cmdData.length) {
                        get_pointer = 0;
                    }
                }
                // 开始处理命令，数据
                StringBuilder sb = new StringBuilder(packetLength);
                for (byte b : p1) {
                    sb.append(String.format("%02X ", b));
                }
                // The hex text goes to mHandler as message 8 so displayData shows the raw frame,
                // such as "55 0A 03 ...".
                notifyString = sb.toString();
                mHandler.sendEmptyMessage(8);
                // Byte 2 is the packet type; it is a signed byte, so the case values are compared
                // as bytes.
                switch (p1[2]) {
                    case INFORMATION_PACKE:
                        // Bytes 9 to 13 of the information packet become the device sequence,
                        // shown in txt_series as space-separated hex pairs.
                        final byte[] SID = new byte[5];
                        System.arraycopy(p1, 9, SID, 0, 5);
                        StringBuilder stringBuilder = new StringBuilder(
                                SID.length);
                        for (byte byteChar : SID) {
                            stringBuilder.append(String.format("%02X ", byteChar));
                        }
                        sequenceString = stringBuilder.toString();
                        txt_series.setText(sequenceString);
                        deviceType = p1[5];
                        // Device type 1 queues the BPM command and type 2 the RESULT_PACKE command
                        // through mRunnable 300 ms later; any other type queues nothing.
                        if (deviceType == 1) {
                            // 血压计及体温 命令 1
                            CommandType = BPM;
                            mHandler.postDelayed(mRunnable, 300);
                        } else if (deviceType == 2) {
                            // 血糖仪命令 3
                            CommandType = RESULT_PACKE;
                            mHandler.postDelayed(mRunnable, 300);
                        }
                        break;
                    case RESULT_PACKE:
                        // 血压计结果计架包
                        if (deviceType == 1) {
                            times++;
                            int shuzhi = getShort(p1, 9);
                            int tiwen = p1[11];
                            int yali = p1[12];
                            // Bytes 9 and 10 are read little-endian as the value sent as hyper,
                            // byte 11 unsigned as hypo and byte 12 unsigned as heartrate; e.g. 78
                            // 00 50 48 gives 120, 80 and 72.
                            tv_gaoya.setText((getShort(p1, 9)) + "");
                            tv_diya.setText((p1[11] & 0xff) + "");
                            tv_maibo.setText((p1[12] & 0xff) + "");
                            // haveShangchuan limits the upload to one per measurement: it is set
                            // here and cleared only when btn_bp_send starts a new measurement, so
                            // a repeated result frame is still shown but not posted again.
                            if (!(haveShangchuan)) {
                                haveShangchuan = true;
                                upLoadData((getShort(p1, 9)) + "",
                                        (p1[11] & 0xff) + "", (p1[12] & 0xff) + "");

                            }
                            CommandType = ACK_PACKE;
                            isFirst = false;
                            // The result is acknowledged at once with a type-5 frame from zhiling;
                            // CommandType stays at ACK_PACKE.
                            zhiling(ACK_PACKE);
                        } else if (deviceType == 2) {
                            // 血糖仪结果包 3
                            int syjg = getShort(p1, 9);
                            swithXueTang(syjg + "");
                            CommandType = RESULT_PACKE;
                        }
                        break;
                    case 2:
                        // Live pressure during measurement: byte 5 is the low byte and byte 6 the
                        // high byte, e.g. 2C 01 gives 44 + 1 * 256 = 300.
                        short pressValue = (short) (p1[5] & 0xff);
                        if (p1[6] != 0) {
                            pressValue = (short) (pressValue + (p1[6] & 0xff) * 256);
                        }
                        myvalue.setText(pressValue + "");
                        break;
                    case ACK_PACKE:
                        //ack 5
                        progressbar.dismiss();
                        Toast.makeText(this, "测量完成", Toast.LENGTH_SHORT)
                                .show();
                        // After the device's ack frame the button text changes and, for a
                        // blood-pressure meter, CommandType returns to BPM.
                        btn_bp_send.setText("继续测量");
                        if (deviceType == 1) {
                            CommandType = BPM;
                        }
                        break;
                    // -18 is the signed value of 0xEE; this type ends the measurement with an
                    // error toast.
                    case -18:
                        progressbar.dismiss();
                        Toast.makeText(this, "测量错误，请重新测量", Toast.LENGTH_LONG)
                                .show();
                        Log.e(TAG, "测量错误");
                        break;
                    default:
                        break;
                }
                // The empty call parses any further frame already in the ring, so two frames
                // delivered in one notification are both handled.
                getData(new byte[0]);
            }
        }
    }

    private boolean loop;
    /**
     * Shared between getData, the receivers and mRunnable: it holds the command mRunnable will
     * send, and its values double as mHandler message codes.
     */
    private int CommandType = START;
    private static final int START = 0;
    private static final int BPM = 0x01;
    private static final int BGM = 0x02;
    /**
     * Packet type bytes; the same values are written at index 2 of outgoing frames by zhiling and
     * read from p1[2] in getData.
     */
    public static final byte START_PACKE = 1;
    public static final byte RESULT_PACKE = 3;
    public static final byte ACK_PACKE = 5;

    /**
     * Forwards CommandType to mHandler as a message with the same what value, so postDelayed can
     * schedule a command whose frame is chosen when the delay ends, using CommandType as it stands
     * then; mHandler has no case for BGM or 4, so those send nothing.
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

    // 获取命令

    private void zhiling(byte energyrate) {
        // Builds and sends a 10-byte frame: 0x5A, the length 10, the packet type, the current
        // local time as year minus 2000, month, day, hour, minute and second, and a last byte
        // equal to the sum of the first nine bytes plus 2, kept to 8 bits.
        byte byteCommandHead = (byte) 0x5A;
        Time t = new Time();
        t.setToNow(); // 取得系统时间。
        int year = t.year;
        int month = t.month;
        int date = t.monthDay;
        int hour = t.hour; // 0-23
        int min = t.minute;
        int sec = t.second;
        int totalPackageLength = 10;
        byte[] sendValue = new byte[totalPackageLength];
        sendValue[0] = byteCommandHead;
        sendValue[1] = (byte) totalPackageLength;
        sendValue[2] = energyrate;// 包序号
        sendValue[3] = (byte) (year - 2000);
        // Time.month counts from 0, so 1 is added to send months as 1 to 12.
        sendValue[4] = (byte) (month + 1);
        sendValue[5] = (byte) date;
        sendValue[6] = (byte) hour;
        sendValue[7] = (byte) min;
        sendValue[8] = (byte) sec;
        long sum = 0;
        // sendValue[9] is still 0 during the loop, so the sum covers only the first nine bytes;
        // adding them as signed values gives the same low 8 bits as unsigned addition, e.g. bytes
        // summing to 300 give (byte) 302, which is 0x2E.
        for (int i = 0; i < totalPackageLength; i++) {
            sum = sum + sendValue[i];

        }
        sendValue[9] = (byte) (sum + 2);
        mLeProxy.send(mDeviceAddress, sendValue, false);
    }

    protected void clearShowdata() {
        // Resets the live pressure to 0 and blanks the three result fields; called on disconnect.
        myvalue.setText("0");
        tv_diya.setText("");
        tv_gaoya.setText("");
        tv_maibo.setText("");
    }

    private void sendDataByte(byte energyrate, byte length) {
        // The frame built by Commands is kept in sendDataByte, which the handler's message 7
        // formats as hex for mSendDataField.
        sendDataByte = commands.getSystemdate((byte) 0x5A, energyrate, length);
        Log.e(TAG, "535" + mBluetoothGatt);
        mLeProxy.send(mDeviceAddress, sendDataByte, false);
    }

    public static short getShort(byte[] buf, int index) {
        // Reads two bytes little-endian, buf[index] low and buf[index + 1] high, e.g. 0x2C, 0x01
        // gives 300; values above 32767 come out negative because of the short cast.
        return (short) (buf[index + 1] << 8 & 0xFF00 | buf[index + 0] & 0xFF);
    }

    /**
     * Hex text of the last received frame, set in getData and shown by mHandler message 8.
     */
    private String notifyString = null;// 接收的信息
    private byte[] sendDataByte;// 发送的信息

    private TextView txt_message;

    /**
     * 刷新UI
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread, since the Handler is made on it with the activity. Codes 0,
            // 1, 3 and 5 send a 0x0A frame whose last Commands argument equals the code, 6 sends
            // the two-byte handshake, and 7 and 8 update the sent and received hex views.
            switch (msg.what) {
                case START:
                    // 询问测量类型
                    sendDataByte((byte) 0x0A, (byte) 0x00);
                    break;
                case BPM:
                    // 测量血压
                    sendDataByte((byte) 0x0A, (byte) 0x01);
                    break;
                case RESULT_PACKE:
                    sendDataByte((byte) 0x0A, (byte) 0x03);
                    break;
                case ACK_PACKE:
                    sendDataByte((byte) 0x0A, (byte) 0x05);
                    break;
                case HANDSHAKE_PACKET:
                    // The handshake goes straight to mBluetoothGatt through SampleGattAttributes
                    // rather than through LeProxy, so it uses the GATT object cached in
                    // onServiceConnected.
                    byte[] data = {(byte) 0x0B, (byte) 0x0A};
                    SampleGattAttributes.sendMessage(mBluetoothGatt, data);
                    break;
                case 7:
                    // Formats sendDataByte, so it shows the last frame sent through sendDataByte;
                    // frames sent by zhiling do not change that field.
                    StringBuilder sb = new StringBuilder(sendDataByte.length);
                    for (byte b : sendDataByte) {
                        sb.append(String.format("%02X ", b));
                    }
                    displaySendData(sb.toString());
                    break;
                case 8:
                    displayData(notifyString);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * INFORMATION_PACKE shares the value 0 with START; the first is a received type byte and the
     * second a CommandType and message code.
     */
    public static final byte INFORMATION_PACKE = 0;
    public static final byte HANDSHAKE_PACKET = 6;

    /**
     * Sends mHandler message 3 once a second in an endless loop, which the handler treats as
     * RESULT_PACKE and answers by sending that command; an interrupt is caught and printed, so the
     * loop goes on.
     */
    public class MyThread implements Runnable {

        @Override
        public void run() {
            while (true) {
                try {
                    Thread.sleep(1000);
                    Message message = new Message();
                    message.what = 3;
                    mHandler.sendMessage(message);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    // 更新连接状态
    private void updateConnectionState(final int resourceId, int flag) {
        // Sets the status text through runOnUiThread, so it can be called from any thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mConnectionState.setText(resourceId);

            }
        });
    }

    private void displayData(String data) {
        // A null string is ignored, so the last shown frame stays on screen.
        if (data != null) {
            mDataField.setText(data);
        }
    }

    private void displaySendData(String stringData) {
        // A null string is ignored, so the last sent frame stays on screen.
        if (stringData != null) {
            mSendDataField.setText(stringData);
        }
    }

    private void displayTransformationData(String fileContent) {
        // Prepends the new text so the newest line is at the top of the scrollable txt_message.
        txt_message.setText(fileContent + "\n" + txt_message.getText());
    }

    /**
     * Builds a two-level list with one group per service whose UUID equals
     * SampleGattAttributes.GATT_SERVICE_PRIMARY; each characteristic of that service gets a row,
     * named as write or read when its UUID matches the writeable or notify UUID and left blank
     * otherwise. A null list leaves the current adapter in place.
     */
    private void displayGattServices(List<BluetoothGattService> gattServices) {
        if (gattServices == null)
            return;
        String uuid = null;
        String unknownServiceString = getResources().getString(
                R.string.uuid_service);
        String writeString = getResources().getString(R.string.uuid_write);
        String readString = getResources().getString(R.string.uuid_read);
        ArrayList<HashMap<String, String>> gattServiceData = new ArrayList<>();
        ArrayList<ArrayList<HashMap<String, String>>> gattCharacteristicData = new ArrayList<>();
        mGattCharacteristics = new ArrayList<>();

		/*
         * Loops through available GATT Services.
		 */
        for (BluetoothGattService gattService : gattServices) {
            // 1. gattsevice

            HashMap<String, String> currentServiceData = new HashMap<String, String>();
            uuid = gattService.getUuid().toString();

            if (uuid.equals(SampleGattAttributes.GATT_SERVICE_PRIMARY)) {
                currentServiceData.put(LIST_NAME, unknownServiceString);
                currentServiceData.put(LIST_UUID, uuid);
                gattServiceData.add(currentServiceData);
                // 2.gattcharacterstic
                ArrayList<HashMap<String, String>> gattCharacteristicGroupData = new ArrayList<>();
                List<BluetoothGattCharacteristic> gattCharacteristics = gattService
                        .getCharacteristics();
                ArrayList<BluetoothGattCharacteristic> charas = new ArrayList<>();
                // Loops through available Characteristics.
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    charas.add(gattCharacteristic);
                    HashMap<String, String> currentCharaData = new HashMap<>();
                    uuid = gattCharacteristic.getUuid().toString();
                    if (uuid.equals(SampleGattAttributes.CHARACTERISTIC_WRITEABLE)) {
                        currentCharaData.put(LIST_NAME, writeString);
                        currentCharaData.put(LIST_UUID, uuid);

                    } else if (uuid
                            .equals(SampleGattAttributes.CHARACTERISTIC_NOTIFY)) {
                        currentCharaData.put(LIST_NAME, readString);
                        currentCharaData.put(LIST_UUID, uuid);
                    }
                    gattCharacteristicGroupData.add(currentCharaData);

                }
                // mGattCharacteristics gains one list per shown group, so its indexes line up with
                // the group positions in the adapter.
                mGattCharacteristics.add(charas);
                gattCharacteristicData.add(gattCharacteristicGroupData);
            }

        }

        SimpleExpandableListAdapter gattServiceAdapter = new SimpleExpandableListAdapter(
                this, gattServiceData, android.R.layout.simple_expandable_list_item_2,
                new String[]{LIST_NAME, LIST_UUID}, new int[]{
                android.R.id.text1, android.R.id.text2},
                gattCharacteristicData,
                android.R.layout.simple_expandable_list_item_2, new String[]{
                LIST_NAME, LIST_UUID}, new int[]{android.R.id.text1,
                android.R.id.text2});

        mGattServicesList.setAdapter(gattServiceAdapter);

    }

    /**
     * 清除UI
     */
    private void clearUI() {
        // A null adapter empties the list; the cast makes the call resolve to
        // setAdapter(ExpandableListAdapter) rather than the ListAdapter overload.
        mGattServicesList.setAdapter((SimpleExpandableListAdapter) null);
    }

    /**
     * The four actions that mGattUpdateReceiver checks.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.evdevan.gxy.ble.ACTION_GATT_CONNECTED");
        intentFilter.addAction("cn.evdevan.gxy.ble.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("cn.evdevan.gxy.ble.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("cn.evdevan.gxy.ble.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

    }

    private LeProxy mLeProxy;
    byte[] Data = new byte[20];

    @Override
    public void onClick(View v) {
        // The measure button sends the start-type frame only while mConnected is true, and tapping
        // the status row reconnects only while it is false.
        switch (v.getId()) {
            case R.id.btn_bp_send:
                // 血压计及体温
                if (mConnected) {
                    progressbar.showWithStatus("正在测量...");
                    // Clearing haveShangchuan lets the coming result be uploaded once.
                    haveShangchuan = false;
                    zhiling((byte) START_PACKE);
                } else {
                    ToastUtil.showToast(getApplicationContext(), "连接血压计后才能测量");

                }
                break;

            case R.id.ll_connection_state:
                if (!mConnected) {
                    progressbar.showWithStatus("正在连接...");
                    // The outcome arrives as a LeProxy broadcast; the progress dialog is dismissed
                    // by the services-discovered, disconnect or timeout case.
                    boolean result = mLeProxy.connect(mDeviceAddress, false);
                    Log.i(TAG,
                            "************************88连接状态result="
                                    + result);
                }

            default:
                break;
        }
    }

    /**
     * Cleared by onClick for each new measurement and set by the first result handled in getData.
     */
    private boolean haveShangchuan = false;

    /**
     * Posts one blood-pressure reading as query parameters with xUtils HttpUtils; both callbacks
     * dismiss the progress dialog. A reply counts as success only when it is non-empty JSON whose
     * code is "0"; otherwise the server's description or a failure text is shown.
     */
    private void upLoadData(String a, String b, String c) {
        progressbar.showWithStatus("正在提交数据...");
        SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simple.format(new Date(System.currentTimeMillis()));

        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        // tag is the time-of-day bucket from getTag; phone comes from the saved "mobile"
        // preference.
        params.addQueryStringParameter("tag", getTag());
        params.addQueryStringParameter("id", getUID());
        params.addQueryStringParameter("phone",
                SPUtil.getStringValue(getApplicationContext(), "mobile"));
        params.addQueryStringParameter("hyper", a); // 收缩压
        params.addQueryStringParameter("hypo", b);// 舒张压
        params.addQueryStringParameter("heartrate", c);// 脉搏
        params.addQueryStringParameter("token", getToken());

        http.send(HttpRequest.HttpMethod.POST,
                "http://203.0.113.11:8080/online/hyp/addBloodPressure", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        ToastUtil.showToast(getApplicationContext(), "提交失败");
                        progressbar.dismiss();

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        String result = arg0.result;
                        Log.i(TAG,
                                "***********************提交血压返回值result="
                                        + result);
                        if (!TextUtils.isEmpty(result)
                                && JsonUtils.isGoodJson(result)) {
                            Gson gson = new Gson();
                            CommonC carerList = gson.fromJson(result, CommonC.class);
                            String description = carerList.getDescription();

                            if (carerList != null
                                    && "0".equals(carerList.getCode())) {
                                ToastUtil.showToast(getApplicationContext(), "数据上传成功");
                            } else {
                                ToastUtil.showToast(getApplicationContext(),
                                        description);
                            }
                        } else {
                            ToastUtil.showToast(getApplicationContext(), "数据上传失败");
                        }
                        progressbar.dismiss();

                    }
                });
    }

    /**
     * Maps the current local hour to a bucket: 0-4 and 22-23 give h6, 5-6 h1, 7-10 h2, 11-13 h3,
     * 14-18 h4 and 19-21 h5. The ranges do not overlap, so exactly one test matches; e.g. hour 12
     * gives h3.
     */
    private String getTag() {
        String tag = "";
        Date date = new Date();
        int hours = date.getHours();
        if (0 <= hours && hours < 5) {
            tag = "h6";
        }
        if (4 < hours && hours < 7) {
            tag = "h1";
        }
        if (6 < hours && hours < 11) {
            tag = "h2";
        }
        if (10 < hours && hours < 14) {
            tag = "h3";
        }
        if (13 < hours && hours < 19) {
            tag = "h4";
        }

        if (18 < hours && hours < 22) {
            tag = "h5";
        }
        if (21 < hours && hours < 24) {
            tag = "h6";
        }

        return tag;

    }

    /**
     * 血糖仪的结果计算方式 血糖仪结果（mg/dl）/18 = **mmol/L 保留一位小数
     */
    public void swithXueTang(String txt_message) {
        // Example: a reading of 100 gives 5.555..., shown as "5.6mmol", and 126 gives "7.0mmol"
        // because one fraction digit is always kept.
        double syjgmmol = Double.parseDouble(txt_message) / 18.0;
        NumberFormat nf = NumberFormat.getInstance();
        nf.setRoundingMode(RoundingMode.HALF_UP);
        nf.setMinimumFractionDigits(1);
        nf.setMaximumFractionDigits(1);

        displayTransformationData(nf.format(syjgmmol) + "mmol");
    }

}
