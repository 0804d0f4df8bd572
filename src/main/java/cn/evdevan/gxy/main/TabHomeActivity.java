/*
 * Runs the home tab. It fills the feature grid and banner, pages knowledge items into a list,
 * reports the push registration ID, and on first run offers an update check. Most network calls
 * follow one pattern: a POST through HttpUtils, Gson parsing of a ModelC wrapper, and action only
 * when its code is "0". Once a day, when the sound samples finish loading, getAlert starts an
 * alert chain. Each successful submitData calls getAlert again, so missing case data is asked for
 * item by item until the drug prompt or report is reached. The fields items, arrkey,
 * multiSelectList, sicknessEnglishName and sicknessnamemulti carry state from fenxiSingleBingli to
 * its dialogs and inner listeners.
 */
package cn.evdevan.gxy.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.evdevan.SignActivity;
import cn.evdevan.gxy.AboutUsActivity;
import cn.evdevan.gxy.AddDrugsActivity;
import cn.evdevan.gxy.BaseActivity;
import cn.evdevan.gxy.JianKangBaogaoActivity;
import cn.evdevan.gxy.R;
import cn.evdevan.gxy.SearchMedicineActivity;
import cn.evdevan.gxy.UpdateAlertActivity;
import cn.evdevan.gxy.adapter.GridViewAdapterHome1;
import cn.evdevan.gxy.adapter.KnowlegeSubHomeAdapter;
import cn.evdevan.gxy.application.MyApplication;
import cn.evdevan.gxy.bean.Alert;
import cn.evdevan.gxy.bean.CaseDetails;
import cn.evdevan.gxy.bean.CommonC;
import cn.evdevan.gxy.bean.FirstEvent;
import cn.evdevan.gxy.bean.FreeDoctor;
import cn.evdevan.gxy.bean.HomeSlide;
import cn.evdevan.gxy.bean.KeyValue;
import cn.evdevan.gxy.bean.KnowlegeSub;
import cn.evdevan.gxy.bean.KnowlegeSubItem;
import cn.evdevan.gxy.bean.ModelC;
import cn.evdevan.gxy.bean.ShouYeAlert;
import cn.evdevan.gxy.bean.Update;
import cn.evdevan.gxy.bean.WdStatus;
import cn.evdevan.gxy.main.home.ble.DeviceScanActivityS;
import cn.evdevan.gxy.main.home.docSign.MyDoctorActivity;
import cn.evdevan.gxy.main.home.docXun.SousuoActivity;
import cn.evdevan.gxy.main.home.input.InputPatientBloodPreActivity;
import cn.evdevan.gxy.main.look.knowlege.KnowlegeDetailsActivity;
import cn.evdevan.gxy.main.look.knowlege.KnowlegeMainListActivity;
import cn.evdevan.gxy.main.look.self.SelfCaseActivity;
import cn.evdevan.gxy.myview.CommonProgressDialog;
import cn.evdevan.gxy.myview.FlyBanner;
import cn.evdevan.gxy.myview.MyGridView;
import cn.evdevan.gxy.util.DownLoadUtil;
import cn.evdevan.gxy.util.GetDayUtil;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.LogUtil;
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
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.timmy.tdialog.TDialog;
import com.timmy.tdialog.base.BindViewHolder;
import com.timmy.tdialog.listener.OnViewClickListener;

import io.rong.imkit.RongIM;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabHomeActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Message codes that the download thread in update posts to handler. DOWNLOAD_SUCCESS carries
     * the downloaded File in msg.obj; DOWNLOAD_ERROR carries nothing.
     */
    public static final int DOWNLOAD_SUCCESS = 15;
    public static final int DOWNLOAD_ERROR = 16;
    /**
     * Keys into poolMap for the three loaded sound samples. ring looks a key up to get the sample
     * ID it plays.
     */
    private static final String NO_BINGLI = "no_bingli";
    private static final String XUEYA_LACK = "xueya_lack";
    private static final String NO_YONGYAO = "no_yongyao";
    /**
     * Progress dialog for the APK download. It is created in update, handed to
     * DownLoadUtil.downLoad, and dismissed by the worker thread after the result message is sent.
     */
    private CommonProgressDialog pd;
    /**
     * Set from the server reply in getUpdateInfo and read by update. If no update reply has
     * arrived, update works with a null URL.
     */
    private String updateUrl;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, the
     * UI thread, so download results are handled there. On success it starts the installer and
     * then finishes this activity; on error it only shows a toast.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWNLOAD_SUCCESS:
                    File file = (File) msg.obj;
                    installApk(file);
                    // Runs after installApk whatever happened inside it, so the activity finishes
                    // even when the file was rejected or the installer could not start.
                    finish();

                    break;
                case DOWNLOAD_ERROR:
                    ToastUtil.showToast(getApplicationContext(), "下载文件错误");
                    break;
            }
        }
    };
    @ViewInject(R.id.back_button)
    private ImageView back_button;
    @ViewInject(R.id.gv_home_first)
    private MyGridView gv_home_first;
    @ViewInject(R.id.listview)
    private ListView listview;
    @ViewInject(R.id.refreshLayout)
    private SmartRefreshLayout refreshLayout;
    /**
     * Stays null until a load leaves listitem non-empty. showview then creates it over listitem
     * and afterwards only calls notifyDataSetChanged.
     */
    private KnowlegeSubHomeAdapter knowlegeSubHomeAdapter = null;
    /**
     * Every page returned by getDate is appended here in arrival order, so page 2 follows page 1
     * in the list.
     */
    private List<KnowlegeSubItem> listitem = new ArrayList<>();
    private String searchid = "";
    /**
     * Passed to getDate. There, a true value makes a load that leaves the list empty show a "no
     * data found" toast.
     */
    private boolean iskeyword;
    private String keyword = "";
    /**
     * One-based page number sent as page_nums. Load-more increments it before fetching, and
     * refresh resets it to 1.
     */
    private int page = 1;
    /**
     * Decides whether excuteAlert plays a sound. Manual analysis sets it true; a successful
     * submitData sets it false, so the follow-up alert round after a submission is silent.
     */
    private boolean isHaveshengyin = true;
    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;
    private FlyBanner flybanner;
    @ViewInject(R.id.titleText)
    private TextView title;
    @ViewInject(R.id.tv_topright)
    private TextView tv_topright;
    /**
     * One HUD shared by analysis, submission, doctor lookup and several loads. Each request's
     * callbacks dismiss it or switch it to an error state.
     */
    private SVProgressHUD progressbar;
    private SoundPool pool;
    /**
     * Maps the three key constants to the sample IDs that SoundPool.load returned for them.
     */
    private Map<String, Integer> poolMap;
    /**
     * When true and excuteAlert finds nothing missing, the health report opens. analyseAlert
     * clears it, so the automatic daily check never navigates there. Manual analysis and
     * successful submissions set it.
     */
    private boolean isIntentToBaogao;
    /**
     * The name field of the CaseDetails being asked about. submitData sends it as the "name"
     * parameter.
     */
    private String sicknessEnglishName = null;
    /**
     * Parallel arrays built from the same value list: items holds display values and arrkey holds
     * codes. Both use the same filter, so index i matches in both. For entries {a,x}, {"",y} and
     * {b,z}, items is [x,z] and arrkey is [a,b].
     */
    private String[] items = null;
    private String[] arrkey = null;
    /**
     * Title of the open multi-select dialog. DialogOnClick passes it to submitData.
     */
    private String sicknessnamemulti = "";
    /**
     * One Boolean per entry in items, reset to all false before createDialog. ItemOnClick writes
     * it, SetSimpleAdapter reads it to draw checkboxes, and DialogOnClick collects the true
     * positions.
     */
    private List<Boolean> multiSelectList = new ArrayList<Boolean>();
    private SetSimpleAdapter setSimpleAdapter;
    /**
     * Holds the builder of the latest multi-select dialog made by createDialog.
     */
    private AlertDialog.Builder builder;
    private AlertDialog builder2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ViewUtils.inject must follow setContentView so that the ViewInject fields and the
        // OnClick methods bind to views of this layout. back_button is hidden because this tab is
        // a root screen.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab1);
        ViewUtils.inject(this);
        back_button.setVisibility(View.GONE);

        // Needed for onEventMainThread to receive FirstEvent posts. It is paired with unregister
        // in onDestroy.
        EventBus.getDefault().register(this);
        progressbar = new SVProgressHUD(this);
        // The registration ID can be empty before the push service has registered this device.
        // Only a non-empty ID is sent to the server.
        String registrationID = JPushInterface.getRegistrationID(this);
        if (!TextUtils.isEmpty(registrationID)) {
            submitJPushid(registrationID);
        }
        title.setText("首页");
        initGvData();
        getSlideData();
        initEvent();

        // Loading the samples is asynchronous. The daily alert check in analyseAlert starts from
        // the load-complete listener, not from here.
        initSoundPool();
        // 加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                page++;
                getDate(iskeyword);
            }
        });
        //刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 1;
                getDate(iskeyword);
            }
        });
        //关闭上拉下拉功能
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);

        tv_topright.setText("每日签到");
        tv_topright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SignActivity.class);
                startActivity(intent);
            }
        });
        // Initial fetch with page 1.
        getDate(iskeyword);


        // The "First" flag defaults to true when absent. It is written false with commit, a
        // synchronous write, before the dialog shows, so the dialog appears only once per
        // install's data.
        SharedPreferences mPreferences = getSharedPreferences("FirstRun", Context.MODE_PRIVATE);
        Boolean isFirstRun = mPreferences.getBoolean("First", true);

        if (isFirstRun) {
            mPreferences.edit().putBoolean("First", false).commit();
            showDialog();
        }

    }


    //更新
    private void getUpdateInfo() {
        // Sends the installed versionCode and type "4". The update screen opens only when the
        // reply code is "0", a result is present and its flag is "1". A failure is only logged.
        Log.i("BaseActivity", "进入更新 方法 getUpdateInfo  获取************************************");
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("code", getVersion());//当前版本号
        params.addQueryStringParameter("type", "4");
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/comm/getNewVersionApk", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                //联网失败
                Log.i("BaseActivity", "联网 失败 onFailure ***********************************" + arg1);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                // 联网成功
                String result = arg0.result;
                Log.i("BaseActivity", "获取更新信息************************************" + result);
                if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
                    Type type = JsonUtils.getType(ModelC.class, Update.class);
                    Gson gson = new Gson();
                    ModelC<Update> modelC = gson.fromJson(result, type);
                    if (modelC != null && "0".equals(modelC.getCode())) {
                        Update results = modelC.getResult();
                        if (results != null) {
                            String flag = results.getFlag();
                            if ("1".equals(flag)) {
                                String updateMsg = results.getRemark();
                                updateUrl = results.getApk_url();
                                showUpdateDialog(updateMsg);
                            }

                        }
                    }
                }

            }

        });

    }

    //获取版本号
    private String getVersion() {
        // Returns the versionCode as a decimal string, so 23 becomes "23". If the package lookup
        // throws NameNotFoundException it returns the empty string.
        String versionCode = "";
        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            versionCode = info.versionCode + "";// 版本号
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;// 版本号
    }

    /**
     * Opens UpdateAlertActivity with the server's remark as the "updateMsg" extra and request code
     * 11. The download starts from onActivityResult.
     */
    private void showUpdateDialog(String updateMsg) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), UpdateAlertActivity.class);
        intent.putExtra("updateMsg", updateMsg);
        startActivityForResult(intent, 11);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked. Any child activity returning 88 starts the download,
        // whatever request code it was started with.
        if (resultCode == 88) {
            //更新
            update();
        }

    }

    /**
     * Downloads only when external storage is mounted; otherwise it shows a toast. The file goes
     * to the external storage root under the name DownLoadUtil derives from updateUrl. The dialog
     * cannot be cancelled, so the user waits for the download to finish.
     */
    protected void update() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            pd = new CommonProgressDialog(this);
            pd.setMessage("正在下载");
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setCancelable(false);
            pd.show();
            final File file = new File(Environment.getExternalStorageDirectory(), DownLoadUtil.getFileName(updateUrl));
            // The blocking download runs off the UI thread. The result returns through handler so
            // that installation and finish happen on the UI thread.
            new Thread() {
                public void run() {
                    //联网下载
                    File file2 = DownLoadUtil.downLoad(updateUrl, file.getAbsolutePath(), pd);
                    Message msg = Message.obtain();
                    if (file2 != null) {
                        // 成功返回文件信息
                        msg.what = DOWNLOAD_SUCCESS;
                        msg.obj = file2;
                    } else {
                        msg.what = DOWNLOAD_ERROR;
                    }
                    handler.sendMessage(msg);
                    pd.dismiss();//  取消对话框
                }
            }.start();
        } else {
            ToastUtil.showToast(getApplicationContext(), "sd卡不可用");
        }

    }

    /**
     * Returns false if the archive cannot be parsed, names a different package, or either side has
     * no signatures, and also on any exception. Otherwise it compares the two signature sets, so
     * order and repeats do not matter: {A,B} against {B,A} is true, and {A} against {A,B} is
     * false.
     */
    private boolean isFromSameSigner(File file) {
        try {
            PackageManager manager = getPackageManager();
            PackageInfo archive = manager.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = manager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] archiveSigs = archive.signatures;
            Signature[] installedSigs = installed.signatures;
            if (archiveSigs == null || archiveSigs.length == 0 || installedSigs == null || installedSigs.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archiveSigs)).equals(new HashSet<Signature>(Arrays.asList(installedSigs)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Acts only on names ending in ".apk". A file signed differently from this app is deleted and
     * reported as a download error.
     */
    private void installApk(File file) {
        if (file.getName().endsWith(".apk")) {
            if (!isFromSameSigner(file)) {
                file.delete();
                ToastUtil.showToast(getApplicationContext(), "下载文件错误");
                return;
            }
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri;
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The authority is the package name plus ".FileProvider". getUriForFile throws
                    // unless a provider with exactly that authority is declared and covers this
                    // file's directory.
                    uri = FileProvider.getUriForFile(MyApplication.getApplication(),
                            MyApplication.getApplication().getPackageName() + ".FileProvider",
                            file);
                } else {
                    uri = Uri.fromFile(file);
                }
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                // NEW_TASK is required because the intent is started from the application context,
                // not from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                MyApplication.getApplication().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("install", e.getMessage());
            }
        }


    }


    /**
     * TDialog at 70% of screen width. Cancel just closes it, and confirm starts getUpdateInfo. In
     * this class the update check is reached only through this first-run dialog.
     */
    private void showDialog() {
        new TDialog.Builder(getSupportFragmentManager())
                .setLayoutRes(R.layout.dialog_userused)
                .setScreenWidthAspect(this, 0.7f)
                .addOnClickListener(R.id.tv_cancel, R.id.tv_confirm)
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(BindViewHolder viewHolder, View view, TDialog tDialog) {
                        switch (view.getId()) {
                            case R.id.tv_cancel:
                                tDialog.dismiss();
                                break;
                            case R.id.tv_confirm:
                                getUpdateInfo();
                                tDialog.dismiss();
                                break;
                        }
                    }
                })
                .create()
                .show();
    }


    /**
     * The parameter shadows the field of the same name. Posts token and page_nums, appends the
     * returned items, and then either shows the list or, when empty, optionally shows a toast.
     * Both callbacks stop the load-more and refresh indicators and dismiss the HUD.
     */
    private void getDate(boolean iskeyword) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", getToken());
        params.addQueryStringParameter("page_nums", page + "");
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/comm/showKnowledgeSecond", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                ToastUtil.showToast(getApplicationContext(), "获取数据失败");
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                progressbar.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {

                String result = arg0.result;
                LogUtil.showLog("BaseActivity", "进入登陆线程   获取数据成功      *************************************" + (String) result);
                if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
                    Type type = JsonUtils.getType(ModelC.class, KnowlegeSub.class);
                    Gson gson = new Gson();
                    ModelC<KnowlegeSub> modelC = gson.fromJson(result, type);
                    if (modelC != null && "0".equals(modelC.getCode())) {
                        KnowlegeSub result2 = modelC.getResult();
                        List<KnowlegeSubItem> list = result2.getList();
                        listitem.addAll(list);
                        // The test is on the accumulated list, not on this page. A later empty
                        // page still calls showview, and the "no data" toast appears only while
                        // nothing has ever been loaded.
                        if (listitem != null && listitem.size() > 0) {
                            showview();
                        } else {
                            //无数据进行提示
                            if (iskeyword) {
                                ToastUtil.showToast(getApplicationContext(), "没有查到数据，再试试吧！");
                            }
                        }
                    } else {
                        ToastUtil.showToast(getApplicationContext(), "获取数据失败");
                    }
                } else {
                    ToastUtil.showToast(getApplicationContext(), "获取数据失败");

                }
                // Stops both indicators after every success path, including bad JSON and non-zero
                // codes.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                progressbar.dismiss();

            }
        });

    }


    private void showview() {

        // The first call creates the adapter and attaches the row-click handler. Later calls just
        // tell the existing adapter to redraw.
        if (knowlegeSubHomeAdapter == null) {
            knowlegeSubHomeAdapter = new KnowlegeSubHomeAdapter(TabHomeActivity.this, listitem);
            listview.setAdapter(knowlegeSubHomeAdapter);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The knowledge id and title are read back from the row's tv_id and tv_title
                    // views. The cast to String holds only while those views hold plain String
                    // text.
                    TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
                    TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                    String id = (String) tv_id.getText();
                    String title = (String) tv_title.getText();
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), KnowlegeDetailsActivity.class);
                    intent.putExtra("searchid", id);
                    intent.putExtra("title", title);
                    startActivity(intent);
                }
            });
        } else {
            knowlegeSubHomeAdapter.notifyDataSetChanged();
        }
    }


    /**
     * EventBus finds this public Subscribe method through the registration in onCreate and calls
     * it on the main thread. It only reads the event's type and message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FirstEvent event) {
        event.getType();
        event.getmMsg();
    }


    private void initSoundPool() {
        poolMap = new HashMap<String, Integer>();
        // Pool of up to 7 streams on the music stream. The three samples load with priority 1, and
        // their IDs are stored under the key constants.
        pool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        poolMap.put(NO_BINGLI, pool.load(this, R.raw.no_bingli, 1));
        poolMap.put(XUEYA_LACK, pool.load(this, R.raw.xueya_lack, 1));
        poolMap.put(NO_YONGYAO, pool.load(this, R.raw.yongyao, 1));

        pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Compares the finished sample's ID with the map size, 3. In a fresh pool whose
                // IDs come out as 1, 2 and 3, this runs analyseAlert once, when the third sample
                // is ready.
                if (sampleId == poolMap.size()) {
                    analyseAlert();
                }

            }
        });
    }

    /**
     * Daily gate. When the stored "tixing_day" differs from today, it stores today first and then
     * calls getAlert. A failed request is therefore not repeated until the next day.
     */
    private void analyseAlert() {
        // Cleared so that the automatic check does not open the health report when nothing is
        // missing.
        isIntentToBaogao = false;
        String currentDay = GetDayUtil.getCurrentDay();
        String stringValue = SPUtil.getStringValue(getApplicationContext(), "tixing_day");
        if (!currentDay.equals(stringValue)) {
            SPUtil.setStringValue(getApplicationContext(), "tixing_day", currentDay);
            getAlert();
        }
    }

    /**
     * Plays at full left and right volume, priority 0, no loop, normal rate. After onDestroy has
     * released and nulled the pool, calls do nothing.
     */
    private void ring(String string) {
        if (pool != null) {
            pool.play(poolMap.get(string), 1, 1, 0, 0, 1);
        }
    }


    @Override
    protected void onDestroy() {
        // Unregisters to match the register in onCreate. The pool is released and nulled so that a
        // later ring does nothing.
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
     * Posts uid and token as body parameters. A failure turns the HUD into an error message. A
     * success dismisses the HUD and, when the code is "0" and a result exists, passes the result
     * to excuteAlert.
     */
    private void getAlert() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", getUID());//用户ID
        params.addBodyParameter("token", getToken());//用户凭证
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/hyp/getUserHypAndOther", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        progressbar.showErrorWithStatus("加载失败，请检查网络!");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        String result = arg0.result;
                        progressbar.dismiss();//取消进度条
                        LogUtil.showLog("BaseActivity", "**************获取提醒数据=" + result);
                        if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
                            Type type = JsonUtils.getType(ModelC.class, ShouYeAlert.class);
                            Gson gson = new Gson();
                            ModelC<ShouYeAlert> modelC = gson.fromJson(result, type);
                            if (modelC != null && "0".equals(modelC.getCode())) {
                                ShouYeAlert result2 = modelC.getResult();
                                if (result2 != null) {
                                    excuteAlert(result2);
                                }

                            }

                        }

                    }

                });
    }

    /**
     * Only one branch runs, in this order. Medical "1" plays NO_BINGLI and fetches the next case
     * item. Otherwise drug "-1" plays NO_YONGYAO and shows the drug prompt. Otherwise the report
     * opens, but only if isIntentToBaogao is set. Medical and drug must be non-null for the equals
     * calls.
     */
    protected void excuteAlert(ShouYeAlert result2) {
        result2.getWeekHypCount();
        String medical = result2.getMedical();
        if (medical.equals("1")) {
            if (isHaveshengyin) {
                ring(NO_BINGLI);
            }
            getSingleBingli();
        } else {
            String drug = result2.getDrug();
            if (drug.equals("-1")) {
                if (isHaveshengyin) {
                    ring(NO_YONGYAO);
                }
                luruyongyao_alert();

            } else {
                //到达健康报告页面
                if (isIntentToBaogao) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), JianKangBaogaoActivity.class);
                    startActivity(intent);
                }
            }


        }

    }

    //查看单个病例数据
    private void getSingleBingli() {
        // Asks for the next case item, sending the user ID as "id". Only code "0" with a non-null
        // result goes on to fenxiSingleBingli; code "2" and other codes end the chain.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("id", getUID());
        params.addQueryStringParameter("token", getToken());
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/user/getMyPatientItems", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                ToastUtil.showToast(getApplicationContext(), "获取数据失败");
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String result = arg0.result;
                LogUtil.showLog("BaseActivity", "***************获取单个病例数据result=" + result);
                if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
                    Type type = JsonUtils.getType(ModelC.class, CaseDetails.class);
                    Gson gson = new Gson();
                    ModelC<CaseDetails> modelC = (ModelC<CaseDetails>) gson.fromJson(result, type);
                    CaseDetails caseDetails = modelC.getResult();
                    if (modelC != null && caseDetails != null) {
                        String code = modelC.getCode();
                        if (code.equals("0")) {
                            //进行数据分析
                            fenxiSingleBingli(caseDetails);
                        } else if (code.equals("2")) {
                            //暂无数据
                        } else {
                            //其他错误
                        }
                    }

                }


            }
        });
    }

    //服务器返回bean
//    [key]	String	疾病名称      用于展示标题
//    [name]	String	疾病英文名称  用于提交数据
//    [value]	List	疾病细条项    有数据则展示列表 进行数据选择
//    isMulti	String	是否多选      1多选
//    type	String	类型			1列表选择      0 录入框
    protected void fenxiSingleBingli(CaseDetails caseDetails) {
        // Type "1" builds a choice list from the item's values. A multi-select item, where isMulti
        // is "1", gets the checkbox dialog; any other gets a single-tap list. Type "0" opens a
        // text-input dialog showing the item's units. Any other type does nothing.
        String sicknessname = caseDetails.getKey();
        sicknessEnglishName = caseDetails.getName();
        String type = caseDetails.getType();

        if (type.equals("1")) {
            String isMulti = caseDetails.getIsMulti();
            // The case's own key is passed as the name, so the name check in both helpers matches
            // for any non-null key and they return arrays rather than null.
            items = getSelectedArr(caseDetails, sicknessname);
            arrkey = getkeyArr(caseDetails, sicknessname);
            if (items == null || items.length <= 0) {
                ToastUtil.showToast(getApplicationContext(), "没有可选的数据");
                return;
            }

            if (isMulti.equals("1")) {
                // multiSelectList must hold exactly items.length entries before the dialog opens,
                // because SetSimpleAdapter and ItemOnClick index it by row position.
                multiSelectList.clear();
                for (int i = 0; i < items.length; i++) {
                    multiSelectList.add(false);
                }
                sicknessnamemulti = sicknessname;
                createDialog(sicknessname, items);
            } else {
                new AlertDialog.Builder(this)
                        .setTitle(sicknessname)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int position) {
                                // A single tap submits the code and display value at the tapped
                                // index. Submission is skipped when the item has no English name.
                                if (!TextUtils.isEmpty(sicknessEnglishName)) {
                                    submitData(sicknessEnglishName, arrkey[position], sicknessname, items[position]);
                                }

                            }
                        })
                        .show();
            }
        } else if (type.equals("0")) {
            String units = caseDetails.getUnits();

            createInputDialog(sicknessname, units);

        }

    }

    /**
     * Converts the item's value with toString, parses it as a list of KeyValue, and keeps each
     * entry's key when both key and value are non-empty. getSelectedArr applies the same filter
     * but keeps values, so the two arrays stay aligned.
     */
    private String[] getkeyArr(CaseDetails caseDetails, String name) {
        List<String> sList = new ArrayList<String>();
        Type type = new TypeToken<List<KeyValue>>() {
        }.getType();
        if (caseDetails.getKey().equals(name)) {
            String jsonData = caseDetails.getValue().toString();
            Gson gson = new Gson();
            List<KeyValue> mulList = gson.fromJson(jsonData, type);
            for (KeyValue mulitemp : mulList) {
                String value = mulitemp.getKey();
                if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(mulitemp.getValue())) {
                    sList.add(value);
                }

            }
            return sList.toArray(new String[sList.size()]);
        }
        return null;
    }

    /**
     * Mirrors getkeyArr but collects the display values. Entries {a,x} and {b,""} give [x], while
     * getkeyArr gives [a].
     */
    private String[] getSelectedArr(CaseDetails caseDetails, String name) {
        List<String> sList = new ArrayList<String>();
        Type type = new TypeToken<List<KeyValue>>() {
        }.getType();
        if (caseDetails.getKey().equals(name)) {
            String jsonData = caseDetails.getValue().toString();
            Gson gson = new Gson();
            List<KeyValue> mulList = gson.fromJson(jsonData, type);
            for (KeyValue mulitemp : mulList) {
                String value = mulitemp.getValue();
                if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(mulitemp.getKey())) {
                    sList.add(value);
                }

            }
            return sList.toArray(new String[sList.size()]);
        }
        return null;
    }

    private void createInputDialog(String sicknessname, String units) {
        // The dialog is shown before its window content is replaced with the layout. The lookups
        // below therefore search the installed content.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.alert_dialog, null);
        dialog.setView(dialogView);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.alert_dialog);
        TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView tv_ok = (TextView) dialog.findViewById(R.id.tv_ok);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tv_units = (TextView) dialog.findViewById(R.id.tv_units);
        tv_title.setText(sicknessname);
        tv_units.setText(units);
        final EditText et_input = (EditText) dialog.findViewById(R.id.et_input);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input keeps the dialog open with a toast. Otherwise the raw text is sent
                // as the value, and the text plus units is the display value, so "170" with units
                // "cm" shows as "170cm".
                String inputStr = et_input.getText().toString();
                if (TextUtils.isEmpty(inputStr)) {
                    ToastUtil.showToast(getApplicationContext(), "输入内容不能为空");
                } else {
                    submitData(sicknessEnglishName, inputStr, sicknessname, inputStr + units);
                    dialog.dismiss();
                }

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
     * Blood-pressure prompt. OK opens InputPatientBloodPreActivity, and cancel only closes the
     * dialog.
     */
    private void luruxueya_alert() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.tixing_dialog, null);
        dialog.setView(dialogView);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.tixing_dialog);

        TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView tv_ok = (TextView) dialog.findViewById(R.id.tv_ok);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tv_msg = (TextView) dialog.findViewById(R.id.tv_msg);

        tv_title.setText("温馨提示");
        tv_msg.setText("智能医生为了更好的给您提供服务，需要一周至少录入三次血压,现在就去录入！");
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), InputPatientBloodPreActivity.class);
                startActivity(intent);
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
     * Drug prompt with the cancel button relabelled. OK opens AddDrugsActivity.
     */
    private void luruyongyao_alert() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.tixing_dialog, null);
        dialog.setView(dialogView);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.tixing_dialog);

        TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView tv_ok = (TextView) dialog.findViewById(R.id.tv_ok);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tv_msg = (TextView) dialog.findViewById(R.id.tv_msg);
        tv_cancel.setText("跳过");
        tv_title.setText("温馨提示");
        tv_msg.setText("智能医生为了更好的给您提供服务，需要录入当前用药,现在就去录入！");
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), AddDrugsActivity.class);
                startActivity(intent);
                dialog.dismiss();

            }
        });
        // Skipping also opens the health report, whatever isIntentToBaogao holds.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), JianKangBaogaoActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });

    }

    /**
     * The grid starts with the adapter flag false. getData may later replace the adapter with one
     * whose flag is true.
     */
    private void initGvData() {
        GridViewAdapterHome1 gridViewAdapter = new GridViewAdapterHome1(this, false);
        gv_home_first.setAdapter(gridViewAdapter);
        getData();
    }

    /**
     * Uses a different port and expects a bare JSON array of HomeSlide rather than a ModelC
     * wrapper. The banner is built only when the array is non-empty, and the HUD is dismissed
     * either way.
     */
    private void getSlideData() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("type", "4");
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:9080/eshop/shop/getCarousel", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                progressbar.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String result = arg0.result;
                LogUtil.showLog("BaseActivity", "***************轮播数据result=" + result);
                if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
                    Type type2 = new TypeToken<ArrayList<HomeSlide>>() {
                    }.getType();
                    Gson gson2 = new Gson();
                    List<HomeSlide> listHomeSlide = gson2.fromJson(result, type2);
                    if (listHomeSlide != null && listHomeSlide.size() > 0) {
                        initSlideView(listHomeSlide);
                    }
                }
                progressbar.dismiss();
            }
        });


    }

    /**
     * Gives the banner focus so that the enclosing ScrollView scrolls it into view after content
     * has loaded.
     */
    private void scrollUp() {
        flybanner.setFocusable(true);
        flybanner.setFocusableInTouchMode(true);
        flybanner.requestFocus();
    }

    /**
     * Image URLs are added in list order, so a banner position indexes the same HomeSlide. A click
     * on a slide with an empty introduction is ignored; otherwise AboutUsActivity opens with type
     * "5" and the introduction as web content.
     */
    private void initSlideView(final List<HomeSlide> listHomeSlide) {
        flybanner = (FlyBanner) findViewById(R.id.flybanner);

        //添加图片地址
        List<String> list = new ArrayList<>();
        for (int i = 0; i < listHomeSlide.size(); i++) {
            list.add(listHomeSlide.get(i).getImg());
        }
        flybanner.setImagesUrl(list);

        //设置点击事件
        flybanner.setOnItemClickListener(new FlyBanner.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                String introduction = listHomeSlide.get(position).getIntroduction();
                String product_type = listHomeSlide.get(position).getProduct_type();
                String product_para = listHomeSlide.get(position).getProduct_para();
                if (TextUtils.isEmpty(introduction)) {
                    return;
                }
                //跳转
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), AboutUsActivity.class);
                intent.putExtra("product_type", product_type);
                System.out.println("product_type++++++" + product_type);
                intent.putExtra("product_para", product_para);
                System.out.println("product_para++++++" + product_para);
                intent.putExtra("type", "5");
                intent.putExtra("web_content", introduction);
                System.out.println("web_content++++++" + introduction);
                startActivity(intent);
            }
        });
        scrollUp();
    }


    /**
     * Grid positions 0 to 7 each map to one feature, and other positions do nothing. Position 0
     * behaves like ll_24h, and position 2 like ll_shebei.
     */
    private void initEvent() {
        gv_home_first.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                switch (position) {
                    case 0://智能分析
                        // Manual analysis turns on both sound and navigation to the report before
                        // calling getAlert.
                        isHaveshengyin = true;
                        isIntentToBaogao = true;
                        progressbar.showWithStatus("正在智能分析...");
                        getAlert();
                        break;
                    case 1:
                       zhinengyisheng();

                        break;
                    case 2://我的医生

                        Intent intent1 = new Intent();
                        intent1.setClass(getApplicationContext(), MyDoctorActivity.class);
                        startActivity(intent1);
                        break;
                    case 3:
                        Intent intent2 = new Intent();
                        intent2.setClass(getApplicationContext(), AboutUsActivity.class);
                        intent2.putExtra("type", "3");
                        startActivity(intent2);
                        break;
                    case 4:
                        Intent intent3 = new Intent();
                        intent3.setClass(getApplicationContext(), SearchMedicineActivity.class);
                        intent3.putExtra("isSelectMedicine", "0");
                        startActivity(intent3);
                        break;
                    case 5:
                        Intent i = new Intent();
                        i.setClass(getApplicationContext(), SousuoActivity.class);
                        i.putExtra("key", "");
                        startActivity(i);
                        break;
                    case 6:
                        Intent mintent = new Intent();
                        mintent.setClass(getApplicationContext(), SelfCaseActivity.class);
                        startActivity(mintent);
                        break;
                    case 7:
                        findDoctor();
                        break;

                }

            }
        });


    }


    /**
     * Private handlers like this are bound by ViewUtils.inject through their OnClick annotations.
     */
    @OnClick(R.id.ll_knowlege)
    private void ll_knowlege(View v) {
        Intent intent4 = new Intent();
        intent4.setClass(getApplicationContext(), KnowlegeMainListActivity.class);
        startActivity(intent4);
    }

    @OnClick(R.id.ll_autoce)
    private void ll_autoce(View v) {
          Intent intent4 = new Intent();
        intent4.setClass(getApplicationContext(), DeviceScanActivityS.class);
        startActivity(intent4);
    }

    @OnClick(R.id.ll_inputblood)
    private void ll_inputblood(View v) {
        Intent i = new Intent();
        i.setClass(getApplicationContext(), InputPatientBloodPreActivity.class);
        startActivity(i);
    }

    @OnClick(R.id.ll_24h)
    private void ll_24h(View v) {
        // Same flow as grid position 0: sound on, navigation to the report on, HUD shown, then
        // getAlert.
        isHaveshengyin = true;
        isIntentToBaogao = true;
        progressbar.showWithStatus("正在智能分析...");
        getAlert();
    }

    @OnClick(R.id.ll_shebei)
    private void ll_shebei(View v) {
        Intent intent1 = new Intent();
        intent1.setClass(getApplicationContext(), MyDoctorActivity.class);
        startActivity(intent1);
    }

    /**
     * Shows the HUD if it is not already showing, then posts token, uid and the stored mobile
     * number as card_number. The reply's result is read as an integer status that picks the next
     * screen.
     */
    private void zhinengyisheng() {
        if(!progressbar.isShowing()){
            progressbar.show();
        }
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", getToken());
        params.addQueryStringParameter("uid", getUID());
        //card_number
        String mobile = SPUtil.getStringValue(getApplicationContext(), "mobile");
        params.addQueryStringParameter("card_number", mobile);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/hyp/getStatus", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                progressbar.showErrorWithStatus("请求失败，请检查网络!");
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String result = arg0.result;
                LogUtil.showLog("BaseActivity", "********************************************智慧诊疗 返回 数据" + result);
                if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
                    WdStatus wdStatus = WdStatus.parseToT(result, WdStatus.class);
                    // Integer.valueOf throws NumberFormatException if the result is not a decimal
                    // integer. Statuses 0 and 1 open ExemptionClauseActivity, 2 to 4 open
                    // StepOneActivity, and 5 and 6 open StepTwoActivity, each step screen getting
                    // the status and description.
                    Integer status = Integer.valueOf(wdStatus.getResult());
                    Intent intent = new Intent();
                    switch (status) {
                        case 0:
                            intent.setClass(getApplicationContext(), ExemptionClauseActivity.class);
                            startActivity(intent);
                            break;
                        case 1:
                            intent.setClass(getApplicationContext(), ExemptionClauseActivity.class);
                            startActivity(intent);
                            break;
                        case 2:
                            intent.setClass(getApplicationContext(), StepOneActivity.class);
                            intent.putExtra("status", wdStatus.getResult());
                            intent.putExtra("des", wdStatus.getDescription());
                            startActivity(intent);
                            break;
                        case 3:
                            intent.setClass(getApplicationContext(), StepOneActivity.class);
                            intent.putExtra("status", wdStatus.getResult());
                            intent.putExtra("des", wdStatus.getDescription());
                            startActivity(intent);
                            break;
                        case 4:
                            intent.setClass(getApplicationContext(), StepOneActivity.class);
                            intent.putExtra("status", wdStatus.getResult());
                            intent.putExtra("des", wdStatus.getDescription());
                            startActivity(intent);
                            break;
                        case 5:
                            intent.setClass(getApplicationContext(), StepTwoActivity.class);
                            intent.putExtra("status", wdStatus.getResult());
                            intent.putExtra("des", wdStatus.getDescription());
                            startActivity(intent);

                            break;

                        case 6:
                            intent.setClass(getApplicationContext(), StepTwoActivity.class);
                            intent.putExtra("status", wdStatus.getResult());
                            intent.putExtra("des", wdStatus.getDescription());
                            startActivity(intent);
                            break;
                        default:
                            // Returns early so the HUD stays up showing the refusal instead of
                            // being dismissed below.
                            progressbar.showErrorWithStatus("您无权使用此功能!");
                            return;
                    }
                }
                // Reached after a navigation or after bad JSON. Either way the HUD is hidden.
                if (progressbar.isShowing()) {
                    progressbar.dismiss();
                }
            }
        });


    }

    private void submitJPushid(String jPushid) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // Reads uid straight from preferences rather than through getUID. It is sent with the
        // token and the registration ID.
        String uid = SPUtil.getStringValue(getApplicationContext(), "uid");
        params.addQueryStringParameter("token", getToken());
        params.addQueryStringParameter("uid", uid);
        params.addQueryStringParameter("registration_id", jPushid);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/kang/updatePush", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String result = arg0.result;
                if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
                    Gson gson = new Gson();
                    CommonC common = gson.fromJson(result, CommonC.class);
                    String description = common.getDescription();
                    if (common != null && "0".equals(common.getCode())) {

                    }
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
            }
        });
    }

    @OnClick(value = {R.id.back_button})
    private void click_back_button(View v) {
        finish();
    }

    /**
     * Loads the reminder flags. A code of "0" hands the Alert to show; any other reply shows a "no
     * data" toast.
     */
    private void getData() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", getUID());//用户ID
        params.addBodyParameter("token", getToken());//用户凭证
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/hyp/getMyReminds", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {

                ToastUtil.showToast(getApplicationContext(), "网络失败");
                progressbar.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                progressbar.dismiss();
                String result = arg0.result;
                LogUtil.showLog("BaseActivity", "***********************获取数据result=" + result);
                if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
                    Type type = JsonUtils.getType(ModelC.class, Alert.class);
                    Gson gson = new Gson();
                    ModelC<Alert> modelC = gson.fromJson(result, type);
                    if (modelC != null && "0".equals(modelC.getCode())) {
                        Alert result2 = modelC.getResult();
                        show(result2);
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
     * Counts how many of the four sub-flags (blood, case, drug, relative) equal "0". With blood
     * "0" and the rest "1", hintCount is 1, and the grid is rebuilt with the flag true. All four
     * sub-objects must be non-null.
     */
    protected void show(Alert result2) {
        int hintCount = 0;
        String blood = result2.getMy_blood().getFlag();
        if (blood.equals("0")) {
            hintCount = hintCount + 1;
        }
        String file = result2.getMy_case().getFlag();
        if (file.equals("0")) {
            hintCount = hintCount + 1;
        }
        String drug = result2.getMy_drug().getFlag();
        if (drug.equals("0")) {
            hintCount = hintCount + 1;
        }
        String relative = result2.getMy_relative().getFlag();
        if (relative.equals("0")) {
            hintCount = hintCount + 1;
        }
        if (hintCount > 0) {
            GridViewAdapterHome1 gridViewAdapter = new GridViewAdapterHome1(this, true);
            gv_home_first.setAdapter(gridViewAdapter);
        }
    }


    /*
     * 选择疾病强提醒数据
     */

    private void createDialog(String title, String[] items) {
        // Builds a checkbox list in multiple-choice mode. Items cannot take focus, so row clicks
        // reach ItemOnClick. Both buttons share DialogOnClick, which tells them apart by the which
        // argument.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.listview, null);
        ListView listView = (ListView) dialogView.findViewById(R.id.X_listview);
        setSimpleAdapter = new SetSimpleAdapter(items);
        listView.setAdapter(setSimpleAdapter);
        listView.setItemsCanFocus(false);
        //1.第一个参数为ListView.CHOICE_MODE_NONE，说明列表的条目项并不处于选择状态
        //2. 第二个参数为ListView.CHOICE_MODE_SINGLE，多个条目项中，只有一个处于选中状态，一般应用于单项选择
        //3.第三个参数为ListView.CHOICE_MODE_MULTIPLE，多个条目项都可处于选中状态，一般应用于多项条件同时成立并集选择
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(new ItemOnClick());
        builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        // 把listView设置到dialog中
        builder.setView(dialogView);
        builder.setPositiveButton("确定", new DialogOnClick());
        builder.setNegativeButton("取消", new DialogOnClick());
        builder.create().show();
    }

    //提交数据
    private void submitData(String name_en, String value, String name_cn, String showValue) {
        // Sends the user ID, the English name and the value. A reply with code "0" turns sound off
        // and report navigation on, then calls getAlert to move to the next missing item. Any
        // other code shows the server's description.
        progressbar.showWithStatus("正在提交数据...");
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        String uid = getUID();
        params.addQueryStringParameter("id", uid);
        params.addQueryStringParameter("name", name_en);
        params.addQueryStringParameter("values", value);
        params.addQueryStringParameter("token", getToken());
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/user/savePatientsPara", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                ToastUtil.showToast(getApplicationContext(), "录入信息失败，请检测网络连接");
                progressbar.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String result = arg0.result;
                LogUtil.showLog("BaseActivity", "**********************提交数据成功result=" + result);
                if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
                    Gson gson = new Gson();
                    CommonC common = gson.fromJson(result, CommonC.class);
                    String description = common.getDescription();
                    if (common != null && "0".equals(common.getCode())) {
                        isIntentToBaogao = true;
                        isHaveshengyin = false;
                        getAlert();
                    } else {
                        ToastUtil.showToast(getApplicationContext(), description);
                    }
                } else {
                    ToastUtil.showToast(getApplicationContext(), "录入信息失败，请检测网络连接");
                }
                progressbar.dismiss();
            }
        });


    }

    /**
     * Asks the server for a consulting doctor. A non-empty doc_id sets "freezixun" to "1" and
     * opens a private chat with that ID; every other outcome shows the same "try later" toast.
     */
    private void findDoctor() {
        progressbar.showWithStatus("正在联系医生...");
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", getUID());//用户ID
        params.addBodyParameter("token", getToken());//用户凭证
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/reall/freeConsult", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                ToastUtil.showToast(getApplicationContext(), "网络失败");
                progressbar.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                progressbar.dismiss();
                String result = arg0.result;
                LogUtil.showLog("BaseActivity", "***********************获取数据result=" + result);
                if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
                    Type type = JsonUtils.getType(ModelC.class, FreeDoctor.class);
                    Gson gson = new Gson();
                    ModelC<FreeDoctor> modelC = gson.fromJson(result, type);
                    if (modelC != null && "0".equals(modelC.getCode())) {
                        FreeDoctor result2 = modelC.getResult();
                        String doc_id = result2.getDoc_id();
                        if(!TextUtils.isEmpty(doc_id)){
                            SPUtil.setStringValue(getApplicationContext(),"freezixun","1");
                            RongIM.getInstance().startPrivateChat(TabHomeActivity.this, doc_id, "客服医生");
                        }else {
                            ToastUtil.showToast(getApplicationContext(),"联系不到客服医生，请稍后重试！");
                        }
                    } else {
                        ToastUtil.showToast(getApplicationContext(),"联系不到客服医生，请稍后重试！");
                    }
                } else {
                    ToastUtil.showToast(getApplicationContext(),"联系不到客服医生，请稍后重试！");
                }
            }
        });
    }


    /**
     * 列表中的每一项被选中的时候的操作
     */
    class ItemOnClick implements android.widget.AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // Row 0 acts as an exclusive choice. Checking it clears every other row, and checking
            // any other row clears row 0. With [false,true,true], tapping row 0 gives
            // [true,false,false]; tapping row 2 next gives [false,false,true].
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.X_checkbox);
            if (position == 0) {
                //判断是否勾选了不限制，勾选了不限制，其它的都清空
                if (!checkBox.isChecked()) {
                    multiSelectList.set(0, true);
                    for (int j = 1; j < multiSelectList.size(); j++) {
                        multiSelectList.set(j, false);
                    }
                    checkBox.setChecked(true);

                } else {
                    checkBox.setChecked(false);
                    multiSelectList.set(position, false);
                }
            } else {
                //如果第一个不限制已经被选中，现在选中其它的，不限制取消，其它选中
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                    multiSelectList.set(position, false);
                } else {
                    multiSelectList.set(position, true);
                    checkBox.setChecked(true);
                    multiSelectList.set(0, false);
                }
            }
            // Redraws every row from multiSelectList, so checkboxes cleared in the code above also
            // change on screen.
            setSimpleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置自己的适配器
     */
    class SetSimpleAdapter extends BaseAdapter {
        /**
         * Shadows the outer items field. It holds the array given at construction.
         */
        private String[] items = null;

        public SetSimpleAdapter(String[] items) {
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the ViewHolder tag. Each checkbox is set from
            // multiSelectList on every bind, so a recycled row never keeps another row's check.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(TabHomeActivity.this).inflate(R.layout.listitem, null);
                viewHolder.X_item_text = (TextView) convertView.findViewById(R.id.X_item_text);
                viewHolder.ckBox = (CheckBox) convertView.findViewById(R.id.X_checkbox);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String str = items[position];
            viewHolder.X_item_text.setText(str);
            // 设置List中条目的初始化时的状态
            Boolean isSelected = multiSelectList.get(position);
            viewHolder.ckBox.setChecked(isSelected);

            return convertView;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            TextView X_item_text;
            CheckBox ckBox;
        }
    }

    /**
     * 对话框被点击时的操作
     */
    class DialogOnClick implements DialogInterface.OnClickListener {
        /**
         * OK joins the code and display value of every checked row, each followed by a comma.
         * Checks at 0 and 2 with arrkey [a,b,c] send "a,c,". With nothing checked, empty strings
         * are submitted. Cancel just closes.
         */
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    String codeStr = "";
                    String selectedValues = "";
                    for (int i = 0; i < multiSelectList.size(); i++) {
                        if (multiSelectList.get(i)) {
                            String arrcode = arrkey[i];
                            String arrshowValue = items[i];
                            codeStr = codeStr + arrcode + ",";
                            selectedValues = selectedValues + arrshowValue + ",";
                        }
                    }
                    submitData(sicknessEnglishName, codeStr, sicknessnamemulti, selectedValues);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // When the app-wide score is exactly 10, the stored uid is reported to the points
        // endpoint. The reply is only printed.
        int score = MyApplication.getApplication().getScore();
        if (score == 10) {
            getpointsdata();
        }
    }

    private void getpointsdata() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        String stringValue = SPUtil.getStringValue(getApplicationContext(), "uid");
        System.out.println("uuuuuuuid++++" + stringValue);
        params.addQueryStringParameter("userId", stringValue);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/integral/userCase", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                System.out.println("66666666666666666666测试成功");
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
            }
        });
    }


//-----------------------------------屏蔽返回按钮----------------------------------------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        // The default handling runs first, which finishes this activity, and then the home screen
        // is brought up.
        super.onBackPressed();
        Intent intent1 = new Intent(Intent.ACTION_MAIN);
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent1.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {

        // Back key presses are consumed here by returning true. The home screen is started, so the
        // task goes to the background instead of this activity closing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent1 = new Intent(Intent.ACTION_MAIN);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
