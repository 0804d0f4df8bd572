/*
 * Drives the home tab: a grid of feature entries, a banner carousel loaded from the server, and a
 * once-a-day reminder chain that asks the user to fill in missing health data. onCreate wires the
 * views, sends the push registration ID, loads the grid and its reminder flags, loads the carousel
 * and click handlers, and finally loads three sounds whose completion starts analyseAlert.
 * getAlert's response feeds excuteAlert, which checks the weekly blood pressure count, then the
 * medical record, then drugs, ringing a sound and opening a dialog for the first gap found. Record
 * answers go through submitData, which calls getAlert again, so the chain repeats until nothing is
 * missing. The dialog callbacks share state through the fields items, arrkey, sicknessEnglishName
 * and multiSelectList.
 */
package cn.evdevan.gxy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.evdevan.gxy.adapter.GridViewAdapterHome1;
import cn.evdevan.gxy.bean.Alert;
import cn.evdevan.gxy.bean.CaseDetails;
import cn.evdevan.gxy.bean.CommonC;
import cn.evdevan.gxy.bean.FirstEvent;
import cn.evdevan.gxy.bean.HomeSlide;
import cn.evdevan.gxy.bean.KeyValue;
import cn.evdevan.gxy.bean.ModelC;
import cn.evdevan.gxy.bean.ShouYeAlert;
import cn.evdevan.gxy.bean.WdStatus;
import cn.evdevan.gxy.ble.DeviceScanActivityS;
import cn.evdevan.gxy.main.home.docSign.MyDoctorActivity;
import cn.evdevan.gxy.main.home.docXun.SousuoActivity;
import cn.evdevan.gxy.main.home.input.InputPatientBloodPreActivity;
import cn.evdevan.gxy.main.look.self.SelfCaseActivity;
import cn.evdevan.gxy.myview.FlyBanner;
import cn.evdevan.gxy.myview.MyGridView;
import cn.evdevan.gxy.util.GetDayUtil;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.SPUtil;
import cn.evdevan.gxy.util.ToastUtil;
import cn.evdevan.gxy.wdactivity.ExemptionClauseActivity;
import cn.evdevan.gxy.wdactivity.StepOneActivity;
import cn.evdevan.gxy.wdactivity.StepTwoActivity;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Home screen activity; view fields marked with ViewInject are filled by ViewUtils.inject in
 * onCreate, so they are null before that call.
 */
public class Tab1Activity extends BaseActivity {

    /**
     * Feature grid; its adapter is set first in initGvData and may be replaced in show once the
     * reminder flags arrive.
     */
    @ViewInject(R.id.gv_home_first)
    private MyGridView gv_home_first;

    /**
     * Assigned only in initSlideView, which runs after the carousel request succeeds with a
     * non-empty list, so scrollUp must not be called earlier.
     */
    private FlyBanner flybanner;
    /**
     * One progress HUD shared by every request; several callbacks dismiss it, so a callback can
     * hide a HUD that another request showed.
     */
    private SVProgressHUD progressbar;

    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;
    @ViewInject(R.id.titleText)
    private TextView title;
    @ViewInject(R.id.back_button)
    private ImageView back_button;

    /**
     * Keys into poolMap, one per reminder sound; ring looks a sound up by these names.
     */
    private static final String NO_BINGLI = "no_bingli";
    private static final String NO_YONGYAO = "no_yongyao";
    private static final String XUEYA_LACK = "xueya_lack";
    /**
     * Maps each reminder key to the sound ID returned by SoundPool.load.
     */
    private Map<String, Integer> poolMap;
    /**
     * Released and set to null in onDestroy; ring checks for null so late callbacks stay silent.
     */
    private SoundPool pool;
    /**
     * Set to false by analyseAlert and to true by ll_24h and after a successful submitData;
     * excuteAlert reads it only when nothing is missing, to decide whether to open the health
     * report.
     */
    private boolean isIntentToBaogao;
    /**
     * 是否有声音
     */
    private boolean isHaveshengyin = true;

    /**
     * The order matters: inject must come before title and the grid are used, and progressbar must
     * exist before any request callback touches it. The push ID is sent only when the library
     * already has a non-empty one. initSoundPool comes last because the reminder check starts from
     * its load callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab1);
        ViewUtils.inject(this);
        EventBus.getDefault().register(this);
        progressbar = new SVProgressHUD(this);
        String registration_id = JPushInterface.getRegistrationID(this);
        if (!TextUtils.isEmpty(registration_id)) {
            submitJPushid(registration_id);
        }

        title.setText("首页");
        initGvData();
        getSlideData();
        initEvent();
        initSoundPool();

    }

    /**
     * EventBus calls this on the main thread while the activity is registered, between onCreate
     * and onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FirstEvent msg) {
        msg.getType();
        msg.getmMsg();
    }

    /**
     * 初始化声音
     */
    private void initSoundPool() {
        // Built before loading so the load listener can compare against its size.
        poolMap = new HashMap<String, Integer>();
        // Up to 7 sounds can play at once on the music stream; the last argument is the
        // sample-rate converter quality.
        pool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        // Each load runs asynchronously; its returned sound ID is stored right away under the
        // reminder key.
        poolMap.put(NO_BINGLI, pool.load(this, R.raw.no_bingli, 1));
        poolMap.put(XUEYA_LACK, pool.load(this, R.raw.xueya_lack, 1));

        poolMap.put(NO_YONGYAO, pool.load(this, R.raw.yongyao, 1));

        // The listener fires once per loaded sound, with that sound's ID and a status code.
        pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // 最后一个声音加载完成后再分析提醒
                if (sampleId == poolMap.size()) {
                    // Runs the daily check only when the completed sample's ID equals the map
                    // size, three here; the status code is not checked.
                    analyseAlert();
                }

            }
        });
    }

    /**
     * The automatic daily check never opens the report, so the flag is cleared before requesting
     * reminder data.
     */
    private void analyseAlert() {
        isIntentToBaogao = false;

        // Today's date string is compared with the stored "tixing_day" value; while they match,
        // the request is skipped.
        String jintian = GetDayUtil.getCurrentDay();

        // 每天只提醒一次
        if (!jintian.equals(SPUtil.getStringValue(getApplicationContext(), "tixing_day"))){

            // The day is stored before the request, so a failed request still uses up that day's
            // reminder.
            SPUtil.setStringValue(getApplicationContext(), "tixing_day", jintian);

            getAlert();
        }
    }

    /**
     * poolname must be one of the three keys; otherwise poolMap.get returns null and unboxing it
     * throws.
     */
    private void ring(String poolname) {
        if (pool != null) {
            // Plays at full left and right volume, priority 0, no loop, normal rate.
            pool.play(poolMap.get(poolname), 1, 1, 0, 0, 1);
        }
    }

    /**
     * Unregisters to match the register in onCreate and releases the sound pool; nulling pool
     * makes later ring calls do nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (pool != null) {
            pool.release();
            pool = null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Created in createDialog and refreshed by ItemOnClick after each tap.
     */
    private SetSimpleAdapter setSimpleAdapter;
    /**
     * Set by fenxiSingleBingli and sent as the "name" parameter by every submit path of the record
     * dialogs.
     */
    private String sicknessEnglishName = null;
    /**
     * Display values and their keys at the same indexes; both helpers keep only entries whose key
     * and value are both non-empty, so the indexes line up.
     */
    private String[] items = null;
    private String[] arrkey = null;

    // 多选弹出框
    private AlertDialog.Builder builder;
    /**
     * Display name of the record item, held for DialogOnClick to send with the multi-choice
     * submission.
     */
    private String sicknessnamemulti = "";
    /**
     * The multi-choice dialog built in createDialog.
     */
    private AlertDialog builder2;

    /**
     * 向服务器请求提醒数据
     */
    private void getAlert() {
        // Posts uid and token; the response is a ModelC wrapper around a ShouYeAlert, whose fields
        // drive excuteAlert.
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", getUID());
        params.addBodyParameter("token", getToken());
        String url = "http://203.0.113.10:8080/online/hyp/getUserHypAndOther";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException httpexception, String msg) {
                // On failure the HUD switches to an error message instead of being dismissed.
                progressbar.showErrorWithStatus("加载失败，请检查网络!");

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseinfo) {
                String result = responseinfo.result;

                // Hides the "analysing" HUD shown by ll_24h, if any.
                progressbar.dismiss();
                Log.i("BaseActivity", "**************获取提醒数据=" + result);

                if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
                    // Builds the generic type ModelC<ShouYeAlert> so Gson can fill the nested
                    // result object.
                    Type objectType = JsonUtils.getType(ModelC.class,
                            ShouYeAlert.class);
                    ModelC<ShouYeAlert> shouYeAlertC = new Gson().fromJson(
                            result, objectType);

                    if (shouYeAlertC != null) {
                        String code0 = shouYeAlertC.getCode();
                        // Only code "0" acts; any other code, or a null result, ends the chain
                        // without any message.
                        if ("0".equals(code0)) {
                            ShouYeAlert shouYeAlert = shouYeAlertC.getResult();

                            if (shouYeAlert != null) {
                                excuteAlert(shouYeAlert);

                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * 执行提醒项
     */
    protected void excuteAlert(ShouYeAlert shouYeAlert) {
        // 先判断血压信息

        if (shouYeAlert.getWeekHypCount().equals("0")) {
            // Checked first: a weekly blood pressure count of "0" takes priority over the record
            // and drug checks, and this sound plays whatever isHaveshengyin says.
            ring(XUEYA_LACK);
            luruxueya_alert();

        } else {
            // 再判断病例
            if (shouYeAlert.getMedical().equals("1")) {
                // 执行录入病例
                if (isHaveshengyin) {
                    // The sound plays only when isHaveshengyin is true; submitData turns it off so
                    // rechecks after saving stay silent.
                    ring(NO_BINGLI);
                }

                // Medical "1" means a record item is still missing; the next item is fetched and
                // shown as a question.
                getSingleBingli();

            } else {    //已经录入了病例

                // 判断用药
                if (shouYeAlert.getDrug().equals("-1")) {
                    // A drug value of "-1" means no current drug is recorded.
                    if (isHaveshengyin) {
                        ring(NO_YONGYAO);
                    }

                    // Skipping this dialog opens the health report directly.
                    luruyongyao_alert();

                }else { //已经录入用药
                    //再判断有没有跳转到报告
                    if (isIntentToBaogao) {
                        // Reached only when blood pressure, record and drugs are all present; the
                        // report opens only when a manual check or a save set the flag.
                        Intent intent0 = new Intent();
                        intent0.setClass(getApplicationContext(), JianKangBaogaoActivity.class);
                        startActivity(intent0);
                    }
                }
            }

        }

    }

    /**
     * 获取单个病历
     */
    private void getSingleBingli() {
        // Sends the user ID as "id" with the token as query parameters; the server returns one
        // record item to ask about.
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("id", getUID());
        params.addQueryStringParameter("token", getToken());
        String url = "http://203.0.113.10:8080/online/user/getMyPatientItems";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException httpexception, String msg) {
                ToastUtil.showToast(getApplicationContext(), "获取数据失败");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseinfo) {
                String result = responseinfo.result;

                Log.i("BaseActivity", "***************获取单个病例数据result="
                        + result);

                if (!TextUtils.isEmpty(result)) {
                    if (JsonUtils.isGoodJson(result)) {
                        Type objectType = JsonUtils.getType(ModelC.class,
                                CaseDetails.class);
                        ModelC<CaseDetails> caseDetailsC = new Gson().fromJson(
                                result, objectType);

                        // The result is read before the null check on caseDetailsC, so that check
                        // covers only the case where getResult returns.
                        CaseDetails caseDetails = caseDetailsC.getResult();

                        if (caseDetailsC != null && caseDetails != null) {
                            String code = caseDetailsC.getCode();
                            // Only code "0" leads to a question dialog.
                            if (code.equals("0")) {

                                // Hands the item to the dialog builder, which decides between a
                                // choice list and a free-text input.
                                fenxiSingleBingli(caseDetails);

                            } else if (code.equals("2")) {
                                //token解析是否过期

                            }


                        }
                    }
                }

            }
        });
    }

    /**
     * Chooses the dialog by caseDetails type: "1" shows a single or multi choice list, "0" a text
     * input with units, any other type shows nothing. Every path ends in submitData with the item
     * name, the chosen keys or input, and display text.
     */
    protected void fenxiSingleBingli(CaseDetails caseDetails) {

        // 取出病症
        String sicknessname = caseDetails.getKey();
        // Kept in a field because the dialog callbacks run later and read it from there.
        sicknessEnglishName = caseDetails.getName();
        // 类型
        // 0输入时有单位
        // 1选择时
        String type = caseDetails.getType();
        // The type field is compared as a string; it must not be null.
        if (type.equals("1")) {
            // 选择时
            String isMulti = caseDetails.getIsMulti();
            // 0单选
            // 1复选
            items = getSelectedArr(caseDetails, sicknessname);
            // Both helpers get the item's own key as the name, so their name check matches and
            // they return arrays, possibly empty.
            arrkey = getkeyArr(caseDetails, sicknessname);

            // An empty option list shows a toast and no dialog.
            if (items == null || items.length <= 0) {
                // 没有数据
                ToastUtil.showToast(getApplicationContext(),
                        "没有可选的数据");
                return;
            }
            // isMulti "1" means multi choice; any other value, including "0", falls to the single
            // choice list.
            if (isMulti.equals("1")) {
                // 复选
                multiSelectList.clear();
                // Resets the selection list to one false per option; the adapter and ItemOnClick
                // index into it, so its length must equal items.length.
                for (int i = 0; i < items.length; i++) {
                    multiSelectList.add(false);
                }
                // Saved for DialogOnClick, which runs after this method returns.
                sicknessnamemulti = sicknessname;
                createDialog(sicknessname, items);

            }

            else {
                // 单选
                new AlertDialog.Builder(this)
                        .setTitle(sicknessname)
                        .setItems(items,
                                new DialogInterface.OnClickListener() {

                                    // Sends the key and label at the tapped index; nothing is sent
                                    // when sicknessEnglishName is empty.
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        if (!TextUtils.isEmpty(sicknessEnglishName)) {
                                            submitData(sicknessEnglishName,
                                                    arrkey[which], sicknessname,
                                                    items[which]);
                                        }
                                    }
                                }).show();
            }
        } else if (type.equals("0")) {
            // 输入时
            String units = caseDetails.getUnits();

            // units is shown beside the input and appended to the display text on submit.
            createInputDialog(sicknessname, units);

        }
    }

    /**
     * Parses the item's value, through toString, as a JSON list of KeyValue and returns the keys
     * of entries whose key and value are both non-empty. For the list a/A, empty/B, c/C it returns
     * [a, c], which lines up with getSelectedArr's [A, C]. Returns null when the names differ.
     */
    private String[] getkeyArr(CaseDetails caseitem, String sicknessname) {
        List<String> listselectedKey = new ArrayList<String>();

        // An anonymous TypeToken subclass keeps the List<KeyValue> generic type for Gson.
        Type gsonType0 = new TypeToken<List<KeyValue>>() {
        }.getType();

        String caseitemkey = caseitem.getKey(); // 病症的名字
        if (caseitemkey.equals(sicknessname)) {
            String result = caseitem.getValue().toString(); // 病症的选择内容

            List<KeyValue> listkeyvalue = new Gson().fromJson(result,
                    gsonType0);
            for (KeyValue keyvalue : listkeyvalue) {
                String key = keyvalue.getKey();
                // The same both-non-empty filter as getSelectedArr, so keys and labels stay
                // index-aligned.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(keyvalue.getValue())) {
                    listselectedKey.add(key);
                }
            }

            int size = listselectedKey.size();
            // Empty when every entry is filtered out; fenxiSingleBingli treats that as "nothing to
            // choose".
            String[] split = listselectedKey.toArray(new String[size]);

            return split;
        }

        return null;
    }

    /**
     * 获得可选项的数组
     *
     * @param caseitem      病症对象
     * @param sicknessname
     */
    private String[] getSelectedArr(CaseDetails caseitem, String sicknessname) {
        // Mirrors getkeyArr but collects values, the labels shown in the dialogs; it returns null
        // when the names differ.
        List<String> listselectedValue = new ArrayList<String>();

        Type gsonType0 = new TypeToken<List<KeyValue>>() {
        }.getType();

        String caseitemkey = caseitem.getKey(); // 病症的名字
        if (caseitemkey.equals(sicknessname)) {
            String result = caseitem.getValue().toString(); // 病症的选择内容

            List<KeyValue> listkeyvalue = new Gson().fromJson(result,
                    gsonType0);

            for (KeyValue keyvalue : listkeyvalue) {
                String value = keyvalue.getValue();
                // Drops an entry if its key is empty as well, so a shown label always has a key to
                // submit.
                if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(keyvalue.getKey())) {
                    listselectedValue.add(value);
                }
            }

            int size = listselectedValue.size();
            String[] split = listselectedValue.toArray(new String[size]);

            return split;
        }

        return null;
    }

    /**
     * 创建输入框dialog
     *
     * @param sicknessname
     */
    private void createInputDialog(String sicknessname, String units) {

        // The dialog is shown before setContentView because the window content is replaced after
        // show; the findViewById calls then search the replaced alert_dialog layout.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.alert_dialog, null);
        dialog.setView(view);
        dialog.show();
        dialog.getWindow().setContentView(
                R.layout.alert_dialog);

        final TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        final TextView tv_ok = (TextView) dialog.findViewById(R.id.tv_ok);
        final TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        final TextView tv_units = (TextView) dialog.findViewById(R.id.tv_units);

        tv_title.setText(sicknessname);
        tv_units.setText(units);

        // Read when OK is pressed, not when the dialog opens.
        final EditText et_input = (EditText) dialog
                .findViewById(R.id.et_input);

        tv_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String input = et_input.getText().toString();
                // An empty input keeps the dialog open and shows a toast.
                if (TextUtils.isEmpty(input)) {
                    ToastUtil.showToast(getApplicationContext(), "输入内容不能为空");
                } else {
                    // The raw input is sent as the value, while the display text adds the units,
                    // so input "140" with units "mmHg" shows as "140mmHg".
                    submitData(sicknessEnglishName, input, sicknessname, input
                            + units);
                    dialog.dismiss();
                }
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling sends nothing, so the reminder chain stops here until the next check.
                dialog.dismiss();
            }
        });
    }

    /**
     * 录入血压提醒dialog
     */
    private void luruxueya_alert() {

        // Same show-then-setContentView pattern as createInputDialog, using tixing_dialog.
        final AlertDialog dialog = new AlertDialog.Builder(Tab1Activity.this).create();

        LayoutInflater inflater = LayoutInflater.from(Tab1Activity.this);
        View view = inflater.inflate(R.layout.tixing_dialog, null);
        dialog.setView(view);
        dialog.show();
        dialog.getWindow().setContentView(
                R.layout.tixing_dialog);

        final TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        final TextView tv_ok = (TextView) dialog.findViewById(R.id.tv_ok);
        final TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        final TextView tv_msg = (TextView) dialog.findViewById(R.id.tv_msg);

        tv_title.setText("温馨提示");
        tv_msg.setText("智能医生为了更好的给您提供服务，需要一周至少录入三次血压,现在就去录入！");

        // OK opens the blood pressure input screen; cancel only closes the dialog.
        tv_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent11 = new Intent();
                intent11.setClass(getApplicationContext(),
                        InputPatientBloodPreActivity.class);
                startActivity(intent11);

                dialog.dismiss();
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * 录入病例提醒dialog
     */
    private void lurubingli_alert() {

    }

    /**
     * 录入用药提醒dialog
     */
    private void luruyongyao_alert() {

        // Drug reminder on tixing_dialog; unlike the blood pressure one, its cancel button becomes
        // "skip" and leads to the health report.
        final AlertDialog dialog = new AlertDialog.Builder(Tab1Activity.this).create();

        LayoutInflater inflater = LayoutInflater.from(Tab1Activity.this);
        View view = inflater.inflate(R.layout.tixing_dialog, null);
        dialog.setView(view);
        dialog.show();
        dialog.getWindow().setContentView(
                R.layout.tixing_dialog);

        final TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        final TextView tv_ok = (TextView) dialog.findViewById(R.id.tv_ok);
        final TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        final TextView tv_msg = (TextView) dialog.findViewById(R.id.tv_msg);

        tv_cancel.setText("跳过");
        tv_title.setText("温馨提示");
        tv_msg.setText("智能医生为了更好的给您提供服务，需要录入当前用药,现在就去录入！");

        // Opens the drug entry screen; the report is not opened on this path.
        tv_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent11 = new Intent();
                intent11.setClass(getApplicationContext(), AddDrugsActivity.class);
                startActivity(intent11);

                dialog.dismiss();
            }
        });

        // Skipping still shows the report, since blood pressure and the record were already
        // present when this dialog was chosen.
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent0 = new Intent();
                intent0.setClass(getApplicationContext(),
                        JianKangBaogaoActivity.class);
                startActivity(intent0);

                dialog.dismiss();
            }
        });
    }


    /**
     * 处理gridview中的数据
     */
    private void initGvData() {

        // Starts with the adapter built with false; getData may swap in one built with true when
        // any reminder flag is "0".
        GridViewAdapterHome1 mGridViewAdapter1 = new GridViewAdapterHome1(
                this, false);
        gv_home_first.setAdapter(mGridViewAdapter1);

        // Fetches the reminder flags that decide which adapter the grid keeps.
        getData();

    }

    /**
     * 请求轮播数据
     */
    private void getSlideData() {
        // Requests carousel type "4" from the shop service; the response is a bare JSON array, not
        // a ModelC wrapper.
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("type", "4");
        String url = "http://203.0.113.10:9080/eshop/shop/getCarousel";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException httpexception, String msg) {
                // A failed carousel request just hides the HUD and leaves the banner empty.
                progressbar.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseinfo) {
                String result = responseinfo.result;
                Log.i("BaseActivity", "***************轮播数据result=" + result);

                if (!TextUtils.isEmpty(result)) {
                    if (JsonUtils.isGoodJson(result)) {
                        Type listType = new TypeToken<ArrayList<HomeSlide>>() {
                        }.getType();
                        // Parsed as ArrayList<HomeSlide>; a null or empty list leaves the banner
                        // untouched.
                        final List<HomeSlide> listHomeSlide = new Gson()
                                .fromJson(result, listType);

                        if (listHomeSlide != null && listHomeSlide.size() > 0) {

                            initSlideView(listHomeSlide);
                        }

                    }
                }

                // Dismissed after every successful response, whether or not slides were shown.
                progressbar.dismiss();
            }
        });
    }

    /**
     * scrollview向上滚动
     */
    private void scrollUp() {
        // Making the banner focusable and giving it focus leads the ScrollView to bring it into
        // view at the top.
        flybanner.setFocusable(true);
        flybanner.setFocusableInTouchMode(true);
        flybanner.requestFocus();
    }

    /**
     * 初始化轮播图
     */
    private void initSlideView(final List<HomeSlide> listHomeSlide) {
        // Looked up here, so flybanner is null until the first successful carousel response.
        flybanner = (FlyBanner) findViewById(R.id.flybanner);

        // 轮播的网络图片
        List<String> imgesUrl = new ArrayList<String>();

        for (int i = 0; i < listHomeSlide.size(); i++) {
            HomeSlide homeSlide = listHomeSlide.get(i);
            // Image URLs keep the list's order, so a click position maps back to the same
            // HomeSlide.
            imgesUrl.add(homeSlide.getImg());
        }

        flybanner.setImagesUrl(imgesUrl);

        flybanner.setOnItemClickListener(new FlyBanner.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                String web_content = listHomeSlide.get(position)
                        .getIntroduction();

                String product_type = listHomeSlide.get(position).getProduct_type();

                String product_para = listHomeSlide.get(position).getProduct_para();

                // A slide without introduction text only shows its product_para as a toast; with +
                // "", a null value shows as "null".
                if (TextUtils.isEmpty(web_content)) {
                    ToastUtil.showToast(getApplicationContext(),
                            listHomeSlide.get(position).getProduct_para()
                                    + "");
                } else {

                    Intent intent = new Intent(getApplicationContext(),
                            AboutUsActivity.class);
                    // type "5" with the web content and product fields opens the shared web page
                    // screen for a slide.
                    intent.putExtra("type", "5");
                    intent.putExtra("web_content", web_content);
                    // + "" turns a null product_type into the string "null" rather than a missing
                    // extra.
                    intent.putExtra("product_type", product_type + "");
                    intent.putExtra("product_para", product_para);
                    startActivity(intent);
                }

            }
        });

        scrollUp();

    }

    /**
     * 处理事件
     */
    private void initEvent() {
        // Grid positions 0 to 5 map to features; any other position does nothing.
        gv_home_first.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                switch (position) {
                    case 0:
                        // 智能医生

                        zhinengyisheng();
                        break;
                    case 1:
                        Intent intent7 = new Intent();
                        intent7.setClass(getApplicationContext(),
                                AboutUsActivity.class);
                        // Type "3" tells the shared screen which content to show for this grid
                        // entry.
                        intent7.putExtra("type", "3");
                        startActivity(intent7);

                        break;
                    case 2:
                        // 在线咨询
                        Intent intent11 = new Intent();
                        intent11.setClass(getApplicationContext(),
                                ZixunConnectActivity.class);
                        startActivity(intent11);
                        break;
                    case 3:
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(),
                                SousuoActivity.class);
                        // An empty key opens the doctor search with no preset query.
                        intent.putExtra("key", "");
                        startActivity(intent);
                        break;
                    case 4:
                        // 个人病历
                        Intent intent1 = new Intent();
                        intent1.setClass(getApplicationContext(),
                                SelfCaseActivity.class);
                        startActivity(intent1);
                        break;
                    case 5:
                        // 用药录入
                        Intent intent2 = new Intent();
                        intent2.setClass(getApplicationContext(),
                                AddDrugsActivity.class);
                        startActivity(intent2);
                        break;

                    default:
                        break;
                }

            }
        });

    }

    /**
     * 自测
     */
    @OnClick(R.id.ll_autoce)
    private void ll_autoce(View v) {
        // Opens the device scan screen for self-measurement.
        Intent intent11 = new Intent();
        intent11.setClass(getApplicationContext(), DeviceScanActivityS.class);
        startActivity(intent11);
    }

    /**
     * 输入血压
     */
    @OnClick(R.id.ll_inputblood)
    private void ll_inputblood(View v) {
        // Opens manual blood pressure entry.
        Intent intent11 = new Intent();
        intent11.setClass(getApplicationContext(),
                InputPatientBloodPreActivity.class);
        startActivity(intent11);
    }

    /**
     * 24小时评估报告
     */
    @OnClick(R.id.ll_24h)
    private void ll_24h(View v) {

        // A manual check always plays sounds and opens the report once nothing is missing, unlike
        // the daily check in analyseAlert.
        isHaveshengyin = true;
        isIntentToBaogao = true;
        // The HUD stays up until getAlert's callback dismisses it or shows an error.
        progressbar.showWithStatus("正在智能分析...");

        // Calls getAlert directly, so the once-a-day limit in analyseAlert does not apply here.
        getAlert();
    }

    /**
     * 设备服务
     */
    @OnClick(R.id.ll_shebei)
    private void ll_shebei(View v) {
        // Opens the doctor sign-up screen.
        Intent intent0 = new Intent();
        intent0.setClass(getApplicationContext(), MyDoctorActivity.class);
        startActivity(intent0);
    }

    /**
     * 智能医生
     */
    private void zhinengyisheng() {

        // Shows the HUD only if no other request has it up already.
        if (!progressbar.isShowing()) {
            progressbar.show();
        }

        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", getToken());
        params.addQueryStringParameter("uid", getUID());
        // The stored "mobile" value is sent as card_number.
        params.addQueryStringParameter("card_number", SPUtil
                .getStringValue(getApplicationContext(), "mobile"));
        String url = "http://203.0.113.10:8080/online/hyp/getStatus";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException httpexception, String msg) {
                progressbar.showErrorWithStatus("请求失败，请检查网络!");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseinfo) {
                String result = responseinfo.result;
                Log.i("BaseActivity",
                        "********************************************智慧诊疗 返回 数据"
                                + result);

                if (!TextUtils.isEmpty(result)) {
                    if (JsonUtils.isGoodJson(result)) {
                        WdStatus wStatus = WdStatus.parseToT(result,
                                WdStatus.class);
                        // The result is a status string converted to an Integer for the switch
                        // below.
                        Integer stataus = Integer.valueOf(wStatus.getResult());
                        // 根据状态跳转到对应的步骤
                        Intent intent = new Intent();
                        // Statuses 0 and 1 open the exemption clause, 2 to 4 open step one, and 5
                        // and 6 open step two; the step screens also receive the raw status and
                        // the server description.
                        switch (stataus) {
                            case 0:

                                intent.setClass(getApplicationContext(),
                                        ExemptionClauseActivity.class);
                                startActivity(intent);

                                break;
                            case 1:
                                intent.setClass(getApplicationContext(),
                                        ExemptionClauseActivity.class);
                                startActivity(intent);
                                break;
                            case 2:
                                intent.setClass(getApplicationContext(),
                                        StepOneActivity.class);
                                intent.putExtra("status", wStatus.getResult());
                                intent.putExtra("des", wStatus.getDescription());
                                startActivity(intent);
                                break;
                            case 3:
                                intent.setClass(getApplicationContext(),
                                        StepOneActivity.class);

                                intent.putExtra("status", wStatus.getResult());
                                intent.putExtra("des", wStatus.getDescription());
                                startActivity(intent);

                                break;
                            case 4:
                                intent.setClass(getApplicationContext(),
                                        StepOneActivity.class);
                                intent.putExtra("status", wStatus.getResult());
                                intent.putExtra("des", wStatus.getDescription());
                                startActivity(intent);
                                break;
                            case 5:
                                intent.setClass(getApplicationContext(),
                                        StepTwoActivity.class);

                                intent.putExtra("status", wStatus.getResult());
                                intent.putExtra("des", wStatus.getDescription());
                                startActivity(intent);

                                break;
                            case 6:
                                intent.setClass(getApplicationContext(),
                                        StepTwoActivity.class);
                                intent.putExtra("status", wStatus.getResult());
                                intent.putExtra("des", wStatus.getDescription());
                                startActivity(intent);
                                break;

                            default:
                                // Any other status leaves the error on the HUD; the return skips
                                // the dismiss below, so the message stays visible.
                                progressbar.showErrorWithStatus("您无权使用此功能!");

                                return;
                        }

                    }
                }

                // Reached after a successful jump or after an unusable response, and only then
                // closes the HUD.
                if (progressbar.isShowing()) {
                    progressbar.dismiss();
                }
            }
        });

    }

    /**
     * 保存jpushid
     *
     * @param registration_id
     */
    private void submitJPushid(String registration_id) {
        // Uses the "uid" value from preferences rather than getUID, with the token and the push
        // registration ID as query parameters.
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        String uid = SPUtil.getStringValue(getApplicationContext(), "uid");
        params.addQueryStringParameter("token", getToken());
        params.addQueryStringParameter("uid", uid);
        params.addQueryStringParameter("registration_id", registration_id);
        String url = "http://203.0.113.10:8080/online/kang/updatePush";
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    // A failed upload is ignored and is retried only on the next onCreate.
                    @Override
                    public void onFailure(HttpException httpexception, String msg) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseinfo) {
                        String result = responseinfo.result;

                        if (!TextUtils.isEmpty(result)) {
                            if (JsonUtils.isGoodJson(result)) {

                                CommonC commonC = new Gson().fromJson(result,
                                        CommonC.class);
                                commonC.getDescription();
                                if (commonC != null) {
                                    "0".equals(commonC.getCode());
                                }
                            }
                        }

                    }
                });
    }

    @OnClick(R.id.back_button)
    private void click_back_button(View v) {
        // Closes this screen.
        finish();
    }

    /**
     * 获取提醒数据
     */
    private void getData() {
        // Posts uid and token and reads four reminder flags that decide which grid adapter is
        // used.
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", getUID());
        params.addBodyParameter("token", getToken());
        String url = "http://203.0.113.10:8080/online/hyp/getMyReminds";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException httpexception, String msg) {
                ToastUtil.showToast(getApplicationContext(), "网络失败");
                progressbar.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseinfo) {
                // Dismissed before parsing, so every outcome of the response hides the HUD.
                progressbar.dismiss();
                String result = responseinfo.result;
                Log.i("BaseActivity", "***********************获取数据result="
                        + result);

                if (!TextUtils.isEmpty(result)) {
                    if (JsonUtils.isGoodJson(result)) {
                        Type objectType = JsonUtils.getType(ModelC.class,
                                Alert.class);
                        ModelC<Alert> alertC = new Gson().fromJson(result,
                                objectType);

                        // Only code "0" with a parsed wrapper reaches show; every other outcome
                        // shows a "no data" toast.
                        if (alertC != null && "0".equals(alertC.getCode())) {
                            Alert alert = alertC.getResult();
                            show(alert);

                        } else {
                            ToastUtil.showToast(getApplicationContext(),
                                    "暂无数据！");
                        }
                    } else {
                        ToastUtil.showToast(getApplicationContext(), "暂无数据！");
                    }

                } else {
                    ToastUtil.showToast(getApplicationContext(), "暂无数据！");
                }
            }
        });
    }

    /**
     * 展示
     *
     * @param alert
     */
    protected void show(Alert alert) {
        // Counts how many of the four sections (blood, case, drug, relative) have flag "0"; any
        // count above zero swaps the grid to an adapter built with true. For example, blood "0"
        // and the rest "1" gives size 1 and the swap. Each section and its flag must be non-null.
        int size = 0;
        if (alert.getMy_blood().getFlag().equals("0")) {

            size++;
        }

        if (alert.getMy_case().getFlag().equals("0")) {

            size++;
        }

        if (alert.getMy_drug().getFlag().equals("0")) {
            size++;
        }

        if (alert.getMy_relative().getFlag().equals("0")) {
            size++;
        }
        if (size > 0) {
            GridViewAdapterHome1 mGridViewAdapter1 = new GridViewAdapterHome1(
                    this, true);
            gv_home_first.setAdapter(mGridViewAdapter1);
        }

    }

    /**
     * One entry per option of the multi-choice dialog; it holds the checked state that the row
     * views display.
     */
    private List<Boolean> multiSelectList = new ArrayList<Boolean>();

    /**
     * 弹出复选对话框
     *
     * @param title
     * @param items
     */
    private void createDialog(String title, final String[] items) {

        // 设置对话框布局
        View getlistview = LayoutInflater.from(this).inflate(R.layout.listview,
                null);
        // The listview layout supplies the list that goes inside the dialog.
        ListView listview = (ListView) getlistview
                .findViewById(R.id.X_listview);
        setSimpleAdapter = new SetSimpleAdapter(items);
        listview.setAdapter(setSimpleAdapter);
        listview.setItemsCanFocus(false);
        // Multiple choice mode is set, but checked state is kept in multiSelectList and applied by
        // the adapter.
        listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // ItemOnClick updates multiSelectList and the row checkbox on each tap.
        listview.setOnItemClickListener(new ItemOnClick());

        // 初始化AlertDialog.Builder
        builder = new AlertDialog.Builder(this);
        // 设置对话框标题
        builder.setTitle(title);
        // 设置对话框的布局
        builder.setView(getlistview);

        // 添加按钮
        builder.setPositiveButton("确定", new DialogOnClick());
        // Both buttons share DialogOnClick; the negative button falls to its default case and
        // sends nothing.
        builder.setNegativeButton("取消", new DialogOnClick());

        // 创建对话框并显示
        builder2 = builder.create();
        // Kept in builder2.
        builder2.show();
    }

    /**
     * 弹出框按钮监听
     */
    class DialogOnClick implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button submits; the dialog closes for either button.
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:
                    String strArrkey = "";
                    String strItems = "";
                    // Joins the keys and labels of checked options with a comma after each one.
                    // Selecting indexes 1 and 2 of keys k0, k1, k2 gives "k1,k2,". With nothing
                    // checked, both strings stay empty and are still submitted.
                    for (int i = 0; i < multiSelectList.size(); i++) {
                        boolean flag = multiSelectList.get(i);
                        if (flag) {

                            strArrkey += arrkey[i] + ","; // 提交key的字符串
                            strItems += items[i] + ",";   // 要展示value的字符串
                        }
                    }

                    // Sends the item's name with the joined keys; the joined labels go in as
                    // display text.
                    submitData(sicknessEnglishName, strArrkey,
                            sicknessnamemulti, strItems);

                    break;

                default:
                    break;
            }
        }

    }

    /**
     * 数据提交到服务器
     *
     * @param name
     * @param values  复选时所选择的多个key，用逗号隔开
     */
    private void submitData(String name, String values,
                            final String displayName, final String displayValue) {

        // Shows a HUD during the save; the getAlert started on success then dismisses it again in
        // its own callback.
        progressbar.showWithStatus("正在提交数据...");
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        // The user ID goes as "id", the item name as "name" and the chosen keys or raw input as
        // "values", all as query parameters.
        params.addQueryStringParameter("id", getUID());
        params.addQueryStringParameter("name", name);
        params.addQueryStringParameter("values", values);
        params.addQueryStringParameter("token", getToken());
        String url = "http://203.0.113.10:8080/online/user/savePatientsPara";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException httpexception, String msg) {
                ToastUtil.showToast(getApplicationContext(),
                        "录入信息失败，请检测网络连接");
                progressbar.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseinfo) {
                String result = responseinfo.result;
                Log.i("BaseActivity", "**********************提交数据成功result="
                        + result);
                if (!TextUtils.isEmpty(result)) {
                    if (JsonUtils.isGoodJson(result)) {
                        CommonC commonC = new Gson().fromJson(result,
                                CommonC.class);
                        String description = commonC.getDescription();

                        // On code "0" the chain continues: the next getAlert runs silently and
                        // opens the report once nothing is missing.
                        if (commonC != null && "0".equals(commonC.getCode())) {

                            // 获取到提醒项
                            isIntentToBaogao = true;
                            isHaveshengyin = false;
                            getAlert();

                        } else {
                            // A non-zero code shows the server's description as a toast.
                            ToastUtil.showToast(getApplicationContext(),
                                    description);
                        }
                    } else {
                        ToastUtil.showToast(getApplicationContext(),
                                "录入信息失败，请检测网络连接");
                    }
                } else {
                    ToastUtil.showToast(getApplicationContext(),
                            "录入信息失败，请检测网络连接");
                }

                // Runs for every successful response, including error codes.
                progressbar.dismiss();
            }
        });
    }

    /**
     * 弹出框列表监听
     */
    class ItemOnClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row's checkbox is toggled here by hand, then the adapter rebuilds every row from
            // multiSelectList.
            CheckBox cBox = (CheckBox) view.findViewById(R.id.X_checkbox);
            // 选中第一项时清除其他选项
            if (position == 0 && !cBox.isChecked()) {
                multiSelectList.set(0, true);
                for (int i = 1; i < multiSelectList.size(); i++) {
                    multiSelectList.set(i, false);
                }
                cBox.setChecked(true);
                setSimpleAdapter.notifyDataSetChanged();
                return;
            }
            // Any other tap toggles that option, and checking it clears option 0. With option 0
            // checked, tapping option 2 gives [false, false, true].
            if (cBox.isChecked()) {
                cBox.setChecked(false);
                multiSelectList.set(position, false);
            } else {
                multiSelectList.set(position, true);
                cBox.setChecked(true);
                multiSelectList.set(0, false);
            }
            // Rebinds the visible rows so each checkbox shows its entry in multiSelectList.
            setSimpleAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 自定义list适配
     */

    class SetSimpleAdapter extends BaseAdapter {

        /**
         * The option labels shown in the rows.
         */
        private String[] items = null;

        public SetSimpleAdapter(String[] items) {
            super();
            this.items = items;
        }

        @Override
        public int getCount() {

            // The row count comes from items, so multiSelectList must have at least as many
            // entries.
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the row ID.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder childHolder = null;

            // Inflates a row only when no recycled view is offered, and caches its views in the
            // tag.
            if (convertView == null) {
                childHolder = new ViewHolder();

                convertView = LayoutInflater.from(Tab1Activity.this).inflate(
                        R.layout.listitem, null);

                childHolder.X_item_text = (TextView) convertView
                        .findViewById(R.id.X_item_text);

                childHolder.ckBox = (CheckBox) convertView
                        .findViewById(R.id.X_checkbox);

                convertView.setTag(childHolder);
            } else {
                childHolder = (ViewHolder) convertView.getTag();
            }

            String selectkey = items[position];
            childHolder.X_item_text.setText(selectkey);


            // The checkbox state always comes from multiSelectList, so a recycled row cannot keep
            // the last row's check.
            boolean flag = multiSelectList.get(position);
            childHolder.ckBox.setChecked(flag);

            return convertView;
        }

        /**
         * Holds a row's label and checkbox to avoid repeated findViewById calls.
         */
        class ViewHolder {
            TextView X_item_text;
            CheckBox ckBox;
        }

    }

}
