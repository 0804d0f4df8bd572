/*
 * Builds the account screen: it shows the cached nickname and avatar, fetches the point total from
 * the server, lays out two icon grids and a row of shortcuts that open other screens, and handles
 * logout and avatar replacement. onCreate loads the cached profile, then starts the points
 * request, then wires the grids, so the shared-preference keys "avatar_url", "doctor_name",
 * "token" and "uid" are the state read here and cleared on logout. Changing the avatar is a chain
 * of activity results: gallery pick or camera capture, then crop, then a Base64 upload whose
 * returned URL is stored and displayed. The fields mCurrentPhotoFile, PHOTO_DIR and path carry
 * file locations between the steps of that chain.
 */
package cn.evdevan.gxy.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.evdevan.SignActivity;
import cn.evdevan.gxy.AboutUsActivity;
import cn.evdevan.gxy.BaseActivity;
import cn.evdevan.gxy.ChangePasswordActivity;
import cn.evdevan.gxy.ContactUsActivity;
import cn.evdevan.gxy.CropImageActivity;
import cn.evdevan.gxy.FeedbackActivity;
import cn.evdevan.gxy.HelpActivity;
import cn.evdevan.gxy.LoginActivity;
import cn.evdevan.gxy.MyInfosActivity;
import cn.evdevan.gxy.MyOrderListActivity;
import cn.evdevan.gxy.MySendListActivity;
import cn.evdevan.gxy.MyWalletActivity;
import cn.evdevan.gxy.PhotoSelectFragAty;
import cn.evdevan.gxy.R;
import cn.evdevan.gxy.adapter.GridViewAdapterAccount;
import cn.evdevan.gxy.application.MyApplication;
import cn.evdevan.gxy.bean.GridBean;
import cn.evdevan.gxy.bean.ModelC;
import cn.evdevan.gxy.bean.Qiandao;
import cn.evdevan.gxy.bean.UploadAvatarC;
import cn.evdevan.gxy.myview.CircularImage;
import cn.evdevan.gxy.myview.MyGridView;
import cn.evdevan.gxy.util.Base64Utils;
import cn.evdevan.gxy.util.FileUtils;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.SPUtil;
import cn.evdevan.gxy.util.ToastUtil;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的
 */
public class TabMineActivity extends BaseActivity {
    @ViewInject(R.id.titleText)
    private TextView title;
    @ViewInject(R.id.signText)
    private TextView tv_signText;

    @ViewInject(R.id.tv_topright)
    private TextView tv_topright;

    /**
     * 基本信息展示
     */
    @ViewInject(R.id.iv_head)
    private CircularImage iv_head;
    /**
     * Loads remote avatar images into iv_head; created in onCreate before initview uses it.
     */
    private BitmapUtils bitmapUtils;
    /**
     * Shared by every avatar display call here, so the placeholder head drawable appears both
     * while loading and when a load fails.
     */
    private BitmapDisplayConfig config;
    @ViewInject(R.id.tv_usersize)
    private TextView tv_usersize;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_usergrade)
    private TextView tv_usergrade;
    @ViewInject(R.id.tv_userdays)
    private TextView tv_userdays;

    /**
     * GridView我的订单
     */
    @ViewInject(R.id.gv_order)
    private MyGridView gv_order;

    /**
     * GridView更多里面的内容
     */
    @ViewInject(R.id.gv_other)
    private MyGridView gv_other;

    /**
     * Progress overlay shown before an upload starts; each network callback dismisses it.
     */
    private SVProgressHUD progressbar;

    private String updateUrl;

    /**
     * Request codes for the avatar chain: a gallery pick and a camera shot both lead to a crop
     * request, and a crop result leads to the upload.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 3021;
    private static final int CAMERA_CROP_DATA = 3022;
    private static final int CAMERA_WITH_DATA = 3023;
    /**
     * Order matters: showDialog treats index 0 as the gallery picker and index 1 as the camera.
     */
    private String[] items = new String[]{"选择本地图片", "拍照"};
    /**
     * Target file for the camera shot; it must outlive a possible recreation of this activity
     * while the camera app is in front, so it is saved in onSaveInstanceState and restored in
     * onCreate.
     */
    private File mCurrentPhotoFile;
    /**
     * Set by initImageFile each time the avatar dialog opens; takePickture builds its file inside
     * it, so that dialog must run first.
     */
    private File PHOTO_DIR = null;
    /**
     * Path of the cropped image returned by the crop screen; read when encoding the upload and
     * deleted once the upload ends either way.
     */
    private String path = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending camera file so a camera result arriving after recreation can still
        // find the captured image.
        if (savedInstanceState != null) {
            mCurrentPhotoFile = (File) savedInstanceState.getSerializable("mCurrentPhotoFile");
        }
        setContentView(R.layout.tab4);
        ViewUtils.inject(this);
        progressbar = new SVProgressHUD(this);

        // Built before initview runs, since initview may display the cached avatar through
        // bitmapUtils and config.
        bitmapUtils = new BitmapUtils(this);
        config = new BitmapDisplayConfig();
        config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.mine_head));
        config.setLoadingDrawable(getResources().getDrawable(R.drawable.mine_head));

        title.setText("个人中心");

        // initview fills the header from cached preferences, while the points request below fills
        // tv_usersize later, when its callback runs.
        initview();
        getUserGradeAndSize();

        initView();
    }

    /**
     * Pairs with the restore in onCreate under the same "mCurrentPhotoFile" key.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mCurrentPhotoFile", mCurrentPhotoFile);
    }

    /**
     * Builds both icon grids and their click dispatch; not the same method as initview, which
     * loads the header from preferences.
     */
    private void initView() {

        /**
         * 我的订单
         */
        final List<GridBean> gridBeanList = new ArrayList<GridBean>();
        // Each GridBean id is what the click listener switches on, so reordering this list changes
        // layout but not what each cell opens.
        gridBeanList.add(new GridBean(1, "已支付", R.drawable.ac_order_one));
        gridBeanList.add(new GridBean(2, "待支付", R.drawable.ac_order_two));
        gridBeanList.add(new GridBean(3, "已关闭", R.drawable.ac_order_three));
        GridViewAdapterAccount gridViewAdapter = new GridViewAdapterAccount(TabMineActivity.this, gridBeanList);
        // Maps the tapped cell to an order-list tab: id 1 sends position 2, id 2 sends position 1
        // and id 3 sends position 3; tapping the second cell (id 2) opens MyOrderListActivity with
        // position 1.
        gv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long itemId) {
                // Looks up the id by adapter position in the same list handed to the adapter, so
                // the two must stay the same list.
                int id = gridBeanList.get(position).getId();
                switch (id) {
                    case 1:
                        Intent intent1 = new Intent();
                        intent1.putExtra("position", 2);
                        intent1.setClass(getApplicationContext(), MyOrderListActivity.class);
                        startActivity(intent1);
                        break;
                    case 2:
                        Intent intent2 = new Intent();
                        intent2.putExtra("position", 1);
                        intent2.setClass(getApplicationContext(), MyOrderListActivity.class);
                        startActivity(intent2);
                        break;
                    case 3:
                        Intent intent3 = new Intent();
                        intent3.putExtra("position", 3);
                        intent3.setClass(getApplicationContext(), MyOrderListActivity.class);
                        startActivity(intent3);
                    default:
                        break;
                }
            }
        });
        gv_order.setAdapter(gridViewAdapter);

        /**
         * 更多
         */
        final List<GridBean> gridBeanListOther = new ArrayList<GridBean>();
        // Ids 4 to 9 continue after the order grid's 1 to 3, so one id means one action across
        // both grids.
        gridBeanListOther.add(new GridBean(4, "我的发布", R.drawable.ac_one));
        gridBeanListOther.add(new GridBean(5, "账号设置", R.drawable.ac_two));
        gridBeanListOther.add(new GridBean(6, "常见问题", R.drawable.ac_three));
        gridBeanListOther.add(new GridBean(7, "我要反馈", R.drawable.ac_four));
        gridBeanListOther.add(new GridBean(8, "联系我们", R.drawable.ac_five));
        gridBeanListOther.add(new GridBean(9, "关于我们", R.drawable.ac_six));
        GridViewAdapterAccount gridViewAdapterOther = new GridViewAdapterAccount(TabMineActivity.this, gridBeanListOther);
        // Routes each "more" cell to its screen by bean id; ids outside 4 to 9 do nothing.
        gv_other.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long itemId) {
                int id = gridBeanListOther.get(position).getId();
                switch (id) {
                    // Opens the forum screen with an int "type" extra of 1, while the about screen
                    // below receives a String "type" of "1"; the receiver has to read the matching
                    // type.
                    case 4:
                        Intent intent = new Intent();
                        intent.putExtra("type", 1);
                        intent.setClass(getApplicationContext(), TabBBSMainActivity.class);
                        startActivity(intent);
                        break;

                    case 5:
                        intent = new Intent();
                        intent.setClass(getApplicationContext(), ChangePasswordActivity.class);
                        startActivity(intent);
                        break;
                    case 6:
                        intent = new Intent();
                        intent.setClass(getApplicationContext(), HelpActivity.class);
                        startActivity(intent);
                        break;
                    case 7:
                        intent = new Intent();
                        intent.setClass(getApplicationContext(), FeedbackActivity.class);
                        startActivity(intent);
                        break;
                    case 8:
                        intent = new Intent();
                        intent.setClass(getApplicationContext(), ContactUsActivity.class);
                        startActivity(intent);
                        break;
                    // Same destination and String extra as the ll_aboutus shortcut further down.
                    case 9:
                        intent = new Intent();
                        intent.setClass(getApplicationContext(), AboutUsActivity.class);
                        intent.putExtra("type", "1");
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });
        gv_other.setAdapter(gridViewAdapterOther);

        /**
         * 签到
         */
        tv_signText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the sign text only opens SignActivity; the qiandao request in this class
                // is not called from here.
                Intent intent = new Intent(getApplicationContext(), SignActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Shows the cached avatar and nickname; when a preference is empty the view keeps whatever the
     * layout already shows.
     */
    private void initview() {
        String avatar_url = SPUtil.getStringValue(getApplicationContext(), "avatar_url");

        // An empty "avatar_url" skips loading, so after logout clears it no image request is made.
        if (!TextUtils.isEmpty(avatar_url)) {
            bitmapUtils.display(iv_head, avatar_url, config);
        }

        String doctor_name = SPUtil.getStringValue(getApplicationContext(), "doctor_name");
        if (!TextUtils.isEmpty(doctor_name)) {
            // Example: a cached name of Li is shown as "昵称：Li".
            tv_name.setText("昵称：" + doctor_name);
        }
    }

    /**
     * Asks for confirmation first; only the positive button reaches logout, and the negative
     * button just dismisses.
     */
    @OnClick(R.id.bt_logout)
    private void bt_logout(View v) {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.exit_note).toString())
                .setMessage(getResources().getString(R.string.exit_confire).toString())
                .setPositiveButton(getResources().getString(R.string.confirm).toString(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logout();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.cancel).toString(),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();
                            }
                        }).create().show();
    }

    /**
     * Single entry point for logging out; all the work is in clearUserInfoAndLogout.
     */
    private void logout() {
        clearUserInfoAndLogout();
    }

    /**
     * 清除用户信息，退回到登录界面
     */
    private void clearUserInfoAndLogout() {
        // Session keys are overwritten with empty strings rather than removed, so later reads get
        // "" and the empty checks in initview skip them.
        SPUtil.setStringValue(getApplicationContext(), "token", "");
        SPUtil.setStringValue(getApplicationContext(), "uid", "");

        SPUtil.setStringValue(getApplicationContext(), "doctor_name", "");
        SPUtil.setStringValue(getApplicationContext(), "avatar_url", "");

        // Starts the login screen before finishing this one, so the task does not return here with
        // the cleared session.
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), LoginActivity.class);
        startActivity(intent);
        this.finish();
    }

    /**
     * The avatar dialog opens only when external storage reports "mounted", because both the
     * camera file and the photo folder live there.
     */
    @OnClick(R.id.iv_head)
    private void iv_head(View v) {
        if (Environment.getExternalStorageState().equals("mounted")) {
            showDialog();
        } else {
            ToastUtil.showToast(getApplicationContext(), "sd卡不可用");
        }
    }

    /**
     * Creates the photo folder before showing the choices, so PHOTO_DIR is set by the time the
     * camera option runs.
     */
    private void showDialog() {
        initImageFile();
        new AlertDialog.Builder(this)
                .setTitle("设置头像")
                .setItems(items,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // which is the index into items: 0 opens the in-app picker and 1
                                // goes through the permission request to the camera.
                                switch (which) {
                                    case 0:
                                        Intent i = new Intent(TabMineActivity.this,
                                                PhotoSelectFragAty.class);
                                        // Asks the picker for one image; onActivityResult uses
                                        // only the first entry of the returned "paths" list.
                                        i.putExtra("isMultiSelect", false);
                                        startActivityForResult(i,
                                                PHOTO_PICKED_WITH_DATA);
                                        break;
                                    case 1:
                                        doTakePhoto();
                                        break;
                                }
                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    /**
     * The camera starts only after storage read, storage write and camera permissions are all
     * granted through Acp; a denial of any of them shows a toast and stops the chain.
     */
    protected void doTakePhoto() {
        Acp.getInstance(this).request(new AcpOptions.Builder()
                        .setPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                                "android.permission.READ_EXTERNAL_STORAGE",
                                "android.permission.CAMERA")
                        .build()
                , new AcpListener() {
            @Override
            public void onGranted() {
                takePickture();
            }

            @Override
            public void onDenied(List<String> permissions) {
                ToastUtil.showToast(getApplicationContext(), "未打开相机权限，请打开后重新上传");
            }
        });
    }

    /**
     * Points the camera app at a new file so the full image lands at mCurrentPhotoFile, which
     * onActivityResult later hands to the crop screen.
     */
    private void takePickture() {
        try {
            // The name is the current millisecond count plus ".jpg", so repeated shots get
            // distinct files in the same folder.
            String fileName = System.currentTimeMillis() + ".jpg";
            mCurrentPhotoFile = new File(PHOTO_DIR, fileName);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //通过FileProvider创建一个content类型的Uri
                Uri uri = FileProvider.getUriForFile(MyApplication.getApplication(), MyApplication.getApplication().getPackageName() + ".FileProvider", mCurrentPhotoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
            }
            // Any exception while building or starting this intent, such as no activity handling
            // the capture action, ends in the toast below.
            startActivityForResult(intent, CAMERA_WITH_DATA);
        } catch (Exception e) {
            // On failure mCurrentPhotoFile has already been replaced with the new, unwritten file.
            ToastUtil.showToast(getApplicationContext(), "未找到系统相机");
        }
    }

    /**
     * 初始化照片存放文件夹
     */
    private void initImageFile() {

        // The folder sits at the root of external storage; mkdirs also creates missing parents,
        // and its return value is not checked.
        PHOTO_DIR = new File(Environment.getExternalStorageDirectory()
                + File.separator + "healthOimage");
        if (!PHOTO_DIR.exists()) {
            PHOTO_DIR.mkdirs();// 创建照片的存储目录
        }
    }

    /**
     * Drives the avatar chain: pick or camera result leads to crop, and crop result leads to
     * upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // Cancelled or failed results of any of the three requests end here, so a back press at
        // any step simply stops the chain.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case PHOTO_PICKED_WITH_DATA:
                if (intent == null) {
                    return;
                }
                // The picker returns its choice in the "paths" string list; a missing list ends
                // the flow quietly.
                ArrayList<String> pathList = intent.getStringArrayListExtra("paths");
                if (pathList == null) return;
                Uri uri = intent.getData();
                // Only the first selected path is used, matching the single-select request; an
                // empty path shows the not-found toast instead of cropping.
                String newPath = pathList.get(0);
                if (!TextUtils.isEmpty(newPath)) {
                    Intent intent1 = new Intent(this, CropImageActivity.class);
                    intent1.putExtra("PATH", newPath);
                    startActivityForResult(intent1, CAMERA_CROP_DATA);
                } else {
                    ToastUtil.showToast(getApplicationContext(), "未在存储卡中找到这个文件");
                }
                break;
            case CAMERA_WITH_DATA:
                // The camera returns no data of its own here; the image is read from the file
                // chosen in takePickture, which is why that file survives recreation.
                String currentFilePath2 = mCurrentPhotoFile.getPath();
                Log.i("BaseActivity", "********************路径currentFilePath2=" + currentFilePath2);
                Intent intent2 = new Intent(this, CropImageActivity.class);
                intent2.putExtra("PATH", currentFilePath2);
                startActivityForResult(intent2, CAMERA_CROP_DATA);
                break;
            case CAMERA_CROP_DATA:
                // The crop screen returns the cropped file's location under "PATH"; it is kept in
                // the field so the upload can encode it and both upload callbacks can delete it.
                path = intent.getStringExtra("PATH");
                Log.i("BaseActivity", "********************路径path=" + path);
                if (!TextUtils.isEmpty(path)) {
                    progressbar.showWithStatus("正在上传...");
                    uploadAvatar();
                }
                break;
        }
    }

    /**
     * 上传头像
     */
    private void uploadAvatar() {
        // Token and user id travel in the query string while the image goes in the body as the
        // "imgdata" parameter.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", getToken());
        params.addQueryStringParameter("id", getUID());
        params.addBodyParameter("imgdata", switchToBase64());

        HttpUtils util = new HttpUtils();
        // Both the connection timeout and the socket read timeout are 60 seconds (60 * 1000 ms).
        util.configTimeout(60 * 1000);
        util.configSoTimeout(60 * 1000);

        // The response body is read as a String and parsed in onSuccess.
        util.send(HttpRequest.HttpMethod.POST, "http://203.0.113.11:8080/online/patients/uploadImage",
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.i("BaseActivity", "上传成功******************" + responseInfo.result);
                        String json = responseInfo.result;
                        // Empty or malformed JSON is treated the same as a non-zero code: a
                        // failure toast and no change to the stored avatar.
                        if (!TextUtils.isEmpty(json) && JsonUtils.isGoodJson(json)) {
                            Gson gson = new Gson();
                            UploadAvatarC avatarC = gson.fromJson(json, UploadAvatarC.class);
                            // Code "0" means success and result carries the new image URL, which
                            // is cached under "avatar_url" so initview shows it next time, then
                            // displayed at once.
                            if (avatarC != null && "0".equals(avatarC.getCode())) {
                                String url = avatarC.getResult();

                                SPUtil.setStringValue(getApplicationContext(), "avatar_url", url);

                                ToastUtil.showToast(getApplicationContext(), "上传成功！");
                                bitmapUtils.display(iv_head, url, config);
                            } else {
                                ToastUtil.showToast(getApplicationContext(), "上传失败！");
                            }
                        } else {
                            ToastUtil.showToast(getApplicationContext(), "上传失败！");
                        }
                        // Runs on every success path, so the overlay is closed and the cropped
                        // temp file removed whether or not the server accepted it.
                        progressbar.dismiss();
                        FileUtils.delete(path);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ToastUtil.showToast(getApplicationContext(), "上传失败！");
                        progressbar.dismiss();
                        FileUtils.delete(path);
                    }
                });
    }

    /**
     * 签到
     */
    private void qiandao() {
        // Sends the stored token and uid as "token" and "userid" query parameters, the same pair
        // getUserGradeAndSize sends.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", SPUtil.getStringValue(getApplicationContext(), "token"));
        params.addQueryStringParameter("userid", SPUtil.getStringValue(getApplicationContext(), "uid"));
        HttpUtils util = new HttpUtils();
        util.send(HttpRequest.HttpMethod.POST, "http://203.0.113.11:8080/online/user/add", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("BaseActivity", "签到成功******************" + responseInfo.result);
                String json = responseInfo.result;
                if (!TextUtils.isEmpty(json) && JsonUtils.isGoodJson(json)) {
                    // Parses the reply into a generic Map because only "code" and "description"
                    // are read.
                    Type type = new TypeToken<Map<?, ?>>() {
                    }.getType();
                    Gson gson = new Gson();
                    Map<?, ?> map = gson.fromJson(json, type);

                    if (map != null && map.size() > 0) {
                        // Expects a "code" entry; its string form is compared with "0" and "1"
                        // below.
                        String code = map.get("code").toString();
                        if ("0".equals(code)) {
                            ToastUtil.showToast(getApplicationContext(), map.get("description") + "");
                            Log.i("BaseActivity", "*****************签到成功=" + map.get("description"));
                            // On code "0" the point total is fetched again so tv_usersize reflects
                            // the new balance.
                            getUserGradeAndSize();
                        } else if ("1".equals(code)) {
                            ToastUtil.showToast(getApplicationContext(), map.get("description") + "");
                        }
                    } else {
                        ToastUtil.showToast(getApplicationContext(), "签到失败");
                    }
                    progressbar.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtil.showToast(getApplicationContext(), "签到失败！");
                progressbar.dismiss();
            }
        });
    }

    /**
     * 获取我的信息
     */
    private void getUserGradeAndSize() {
        // Fetches the point total with the stored token and uid; called from onCreate and after a
        // successful qiandao.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", SPUtil.getStringValue(getApplicationContext(), "token"));
        params.addQueryStringParameter("userid", SPUtil.getStringValue(getApplicationContext(), "uid"));
        HttpUtils util = new HttpUtils();
        util.send(HttpRequest.HttpMethod.POST, "http://203.0.113.11:8080/online/user/getUserGradeAndSize", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("BaseActivity", "获取成功******************" + responseInfo.result);
                String json = responseInfo.result;
                if (!TextUtils.isEmpty(json) && JsonUtils.isGoodJson(json)) {
                    Gson gson = new Gson();
                    // Builds the Type handed to Gson so that the result field of the ModelC reply
                    // is read as a Qiandao.
                    Type mType = JsonUtils.getType(ModelC.class, Qiandao.class);
                    ModelC modelC = gson.fromJson(json, mType);
                    // The result is cast to Qiandao and the code read next; when result is null
                    // nothing is shown and the overlay is not dismissed here.
                    Qiandao qiandao = (Qiandao) modelC.getResult();
                    String code = modelC.getCode();

                    // Code "0" writes the total into tv_usersize, for example user_size 120 shows
                    // "累计积分：120分"; code "1" shows the server description as a toast.
                    if (qiandao != null) {
                        if ("0".equals(code)) {
                            tv_usersize.setText("累计积分：" + qiandao.getUser_size() + "分");
                            Log.i("BaseActivity", "*****************获取积分成功=" + modelC.getDescription() + qiandao.getUser_size());
                        } else if ("1".equals(code)) {
                            ToastUtil.showToast(getApplicationContext(), modelC.getDescription());
                        }
                        progressbar.dismiss();

                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtil.showToast(getApplicationContext(), "签到失败！");
                progressbar.dismiss();
            }
        });
    }

    /**
     * Encodes the file at the current path field, so it must run after the crop result sets path.
     */
    private String switchToBase64() {
        return Base64Utils.imgToBase64(path, null);
    }

    /**
     * 头像上面的基本信息
     */
    @OnClick(R.id.ll_myinfos)
    private void ll_myinfos(View v) {
        // Passes "type" = "mine" to MyInfosActivity.
        Intent i = new Intent();
        i.putExtra("type", "mine");
        i.setClass(getApplicationContext(), MyInfosActivity.class);
        startActivity(i);
    }

    /**
     * 钱包
     */
    @OnClick(R.id.ll_mywallet)
    private void ll_mywallet(View v) {
        Intent i = new Intent();
        i.setClass(getApplicationContext(), MyWalletActivity.class);
        startActivity(i);
    }

    /**
     * 我要反馈
     *
     * @param v
     */
    @OnClick(R.id.ll_feedback)
    private void ll_feedback(View v) {
        Intent i = new Intent();
        i.setClass(getApplicationContext(), FeedbackActivity.class);
        startActivity(i);
    }

    /**
     * 修改密码
     *
     * @param i
     */
    @OnClick(R.id.ll_changepwd)
    private void ll_changepwd(View i) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ChangePasswordActivity.class);
        startActivity(intent);
    }

    /**
     * 帮助页面
     *
     * @param i
     */
    @OnClick(R.id.ll_question)
    private void ll_question(View i) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), HelpActivity.class);
        startActivity(intent);
    }

    /**
     * 联系我们
     *
     * @param i
     */
    @OnClick(R.id.ll_contactus)
    private void ll_contactus(View i) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ContactUsActivity.class);
        startActivity(intent);
    }

    /**
     * 关于我们
     *
     * @param i
     */
    @OnClick(R.id.ll_aboutus)
    private void ll_aboutus(View i) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), AboutUsActivity.class);
        intent.putExtra("type", "1");
        startActivity(intent);
    }

    /**
     * 我的订单
     *
     * @param v
     */
    @OnClick(R.id.ll_myOrder)
    private void ll_myOrder(View v) {
        Intent i = new Intent();
        i.setClass(getApplicationContext(), MyOrderListActivity.class);
        startActivity(i);
    }

    /**
     * 我的发布
     *
     * @param v
     */
    @OnClick(R.id.ll_mySend)
    private void ll_mySend(View v) {
        Intent i = new Intent();
        i.setClass(getApplicationContext(), MySendListActivity.class);
        startActivity(i);
    }

    /**
     * This shortcut opens nothing and only shows a coming-soon toast.
     */
    @OnClick(R.id.ll_yuyue)
    private void ll_yuyue(View i) {
        ToastUtil.showToast(getApplicationContext(), "敬请期待");
    }

    /**
     * Checked on every return to this screen; when the application's score equals 666 it sends
     * getpointsdata and sets the score to 100, so the request goes out once per time the score is
     * set to 666.
     */
    @Override
    protected void onRestart() {
        if (MyApplication.getApplication().getScore() == 666) {
            getpointsdata();
            MyApplication.getApplication().setScore(100);
        }
        super.onRestart();
    }

    /**
     * Posts only the stored uid as "userId"; both callbacks just print to standard output and
     * change no view or stored value.
     */
    private void getpointsdata() {
        HttpUtils util = new HttpUtils();
        RequestParams params = new RequestParams();
        String uid = SPUtil.getStringValue(getApplicationContext(), "uid");
        System.out.println("uuuuuuuid++++" + uid);
        params.addQueryStringParameter("userId", uid);
        util.send(HttpRequest.HttpMethod.POST, "http://203.0.113.11:8080/online/integral/userInformation", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        System.out.println("66666666666666666666测试成功");
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        System.out.println("66666666666666666666测试失败");
                    }
                });
    }
}
