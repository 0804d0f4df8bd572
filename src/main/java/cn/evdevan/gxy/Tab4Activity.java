/*
 * Drives the personal-center tab: it shows the cached nickname and avatar, fetches the user's
 * points from the server, opens the related account screens, and lets the user log out or replace
 * the avatar. Avatar replacement is a chain of activity results: the head image click opens a
 * chooser, a gallery pick or camera shot is sent to CropImageActivity, and the cropped image path
 * is Base64-encoded and posted to the server. The fields mCurrentPhotoFile and path carry file
 * locations between those separate callbacks, and mCurrentPhotoFile is kept across recreation
 * through the saved instance state. Session values such as token, uid, doctor_name and avatar_url
 * are read from SPUtil storage and cleared there on logout.
 */
package cn.evdevan.gxy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.evdevan.gxy.bean.ModelC;
import cn.evdevan.gxy.bean.Qiandao;
import cn.evdevan.gxy.bean.UploadAvatarC;
import cn.evdevan.gxy.myview.CircularImage;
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
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class Tab4Activity extends BaseActivity {
    /**
     * The annotated views are null until ViewUtils.inject(this) runs in onCreate after
     * setContentView, so nothing may touch them before that call.
     */
    @ViewInject(R.id.titleText)
    private TextView title;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_usersize)
    private TextView tv_usersize;
    @ViewInject(R.id.tv_usergrade)
    private TextView tv_usergrade;
    @ViewInject(R.id.tv_userdays)
    private TextView tv_userdays;
    @ViewInject(R.id.tv_topright)
    private TextView tv_topright;
    @ViewInject(R.id.iv_head)
    private CircularImage iv_head;

    /**
     * One progress overlay is shared by the upload, check-in and points requests, and it is
     * dismissed from their callbacks.
     */
    private SVProgressHUD progressbar;
    private String updateUrl;
    /**
     * Loads remote avatar images into iv_head, both from the cached URL in initview and after a
     * successful upload.
     */
    private BitmapUtils bitmapUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera output file, because the activity may be destroyed while the camera
        // app is in front; without this the CAMERA_WITH_DATA branch would have no file to crop.
        if (savedInstanceState != null && savedInstanceState.getString("currentPhotoPath") != null) {
            mCurrentPhotoFile = new File(savedInstanceState.getString("currentPhotoPath"));
        }
        setContentView(R.layout.tab4);
        ViewUtils.inject(this);
        progressbar=new SVProgressHUD(this);
        bitmapUtils=new BitmapUtils(this);
        title.setText("个人中心");
        initview();
        // The points request starts on every creation, so the points label is refreshed each time
        // this screen is built.
        getUserGradeAndSize();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a pending camera file is stored, under the same key that onCreate reads back.
        if (mCurrentPhotoFile != null) {
            outState.putString("currentPhotoPath", mCurrentPhotoFile.getPath());
        }
    }

    private void initview() {
        // Empty or missing values leave the avatar and nickname views as laid out, so after
        // logout, which stores empty strings, the defaults show.
        String imageurl=SPUtil.getStringValue(getApplicationContext(), "avatar_url");
        if(!TextUtils.isEmpty(imageurl)){
            bitmapUtils.display(iv_head,imageurl);
        }
        String name=SPUtil.getStringValue(getApplicationContext(), "doctor_name");
        if(!TextUtils.isEmpty(name)){
            tv_name.setText("昵称："+name);
        }
    }

    /**
     * Asks for confirmation first; only the positive button reaches logout, and the negative one
     * just closes the dialog.
     */
    @OnClick(R.id.bt_logout)
    //注销
    private void bt_logout(View v){
        Dialog alert = new AlertDialog.Builder(this)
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

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        alert.show();
    }

    /**
     * 注销启动LoginActivity
     */
    private void logout() {
        clearUserInfoAndLogout();
    }

    /**
     * 清除本地信息并注销
     */
    private void clearUserInfoAndLogout() {
        // 清除本地信息
        SPUtil.setStringValue(getApplicationContext(), "token", "");
        SPUtil.setStringValue(getApplicationContext(), "uid", "");
        SPUtil.setStringValue(getApplicationContext(), "doctor_name", "");
        SPUtil.setStringValue(getApplicationContext(), "avatar_url", "");
        // 转到启动登录页activity
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), LoginActivity.class);
        startActivity(intent);
        // The session keys above are overwritten with empty strings rather than removed, which the
        // TextUtils.isEmpty checks treat as absent; finish() drops this screen so Back from the
        // login page does not return to it.
        finish();
    }

    /**
     * Refuses to start when external storage is not mounted, since the chooser first creates the
     * photo folder there and the camera writes its picture into it.
     */
    @OnClick(R.id.iv_head)
    private void iv_head(View v){
        //上传头像
        if (!Environment.getExternalStorageState().equals(
            Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast(getApplicationContext(), "sd卡不可用");
            return;
        }
        showDialog();
    }

    private void showDialog() {
        // initImageFile must run before either choice, because doTakePhoto builds its output file
        // inside PHOTO_DIR.
        initImageFile();
        new AlertDialog.Builder(this)
            .setTitle("设置头像")
            .setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the index into items: 0 is the local-image entry and 1 the camera
                    // entry; any other value does nothing.
                    switch (which) {
                        case 0:
                            //选择图库照片
                            Intent mIntent = new Intent(Tab4Activity.this, PhotoSelectFragAty.class);
                            // Single-select mode, so the result list is expected to hold one path,
                            // which onActivityResult reads as paths.get(0).
                            mIntent.putExtra("isMultiSelect", false);
                            startActivityForResult(mIntent,
                                PHOTO_PICKED_WITH_DATA);

                            break;
                        case 1:
                            //拍照
                            doTakePhoto();
                            break;

                        default:
                            break;
                    }
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    protected void doTakePhoto() {
        try {
            // A millisecond timestamp gives each shot its own name, such as 123456789.jpg, so
            // earlier shots in the folder are not overwritten.
            String mFileName = System.currentTimeMillis() + ".jpg";
            mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);

            final Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE, null);
            // With EXTRA_OUTPUT the camera writes the picture to this file, so the result branch
            // reads mCurrentPhotoFile instead of data from the returned intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(mCurrentPhotoFile));
            startActivityForResult(intent,
                CAMERA_WITH_DATA);
        } catch (Exception e) {
            ToastUtil.showToast(getApplicationContext(), "未找到系统相机");
        }
    }

    /**
     * The three request codes are distinct so onActivityResult can route gallery, crop and camera
     * results; CAMERA_CROP_DATA serves both image sources.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 3021;// 从相册中选择
    private File mCurrentPhotoFile;
    private static final int CAMERA_CROP_DATA = 3022;
    private static final int CAMERA_WITH_DATA = 3023;
    private File PHOTO_DIR = null;
    private String[] items = new String[] { "选择本地图片", "拍照" };

    /**
     * Creates the healthOimage folder at the root of external storage when missing; mkdirs also
     * makes any parents, and its result is not checked.
     */
    private void initImageFile() {
        PHOTO_DIR = new File(Environment.getExternalStorageDirectory()
            + File.separator + "healthOimage");
        if (!PHOTO_DIR.exists())
            PHOTO_DIR.mkdirs();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
        // Only RESULT_OK is handled, so a cancelled pick, shot or crop ends the flow at that step
        // with no message.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_PICKED_WITH_DATA:
                    if (mIntent != null) {
                        ArrayList<String> paths = mIntent
                            .getStringArrayListExtra("paths");// 拿到所有选中文件的路径集合
                        if (paths != null) {
                            mIntent.getData();
                            // 第一步:选择图片,进行图片的裁剪
                            String currentFilePath = paths.get(0);
                            if (!TextUtils.isEmpty(currentFilePath)) {
                                Intent intent1 = new Intent(
                                    this,
                                    CropImageActivity.class);
                                intent1.putExtra(
                                    "PATH",
                                    currentFilePath);
                                startActivityForResult(intent1,
                                    CAMERA_CROP_DATA);
                            } else {
                                ToastUtil.showToast(
                                    getApplicationContext(),"未在存储卡中找到这个文件");
                            }
                        }
                    }

                    break;
                case CAMERA_CROP_DATA:// 对用户拍照的裁剪
                    // The crop screen returns the cropped image path in the PATH extra; it is kept
                    // in the field because uploadAvatar and its callbacks read path rather than a
                    // parameter.
                    path = mIntent.getStringExtra("PATH");
                    Log.i("BaseActivity","********************路径path="+path);
                    if (!TextUtils.isEmpty(path)) {
                        //第三步头像上传
                        progressbar.showWithStatus("正在上传...");
                        uploadAvatar();
                    }
                    break;
                case CAMERA_WITH_DATA:
                    // The photo path comes from the field set in doTakePhoto or restored in
                    // onCreate, then goes through the same crop step as a gallery pick.
                    String currentFilePath2 = mCurrentPhotoFile.getPath();
                    Log.i("BaseActivity","********************路径currentFilePath2="+currentFilePath2);
                    // 第二步：拍完图片之后,调用裁剪方法
                    Intent intent2 = new Intent(this,
                        CropImageActivity.class);
                    intent2.putExtra("PATH", currentFilePath2);
                    startActivityForResult(intent2,
                        CAMERA_CROP_DATA);

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Cropped-image path shared by onActivityResult, switchToBase64 and the upload callbacks; it
     * must be set before uploadAvatar runs, and the file is deleted once the upload finishes.
     */
    private String path="";
    //第四步：上传头像
    private void uploadAvatar() {
        // Token and id go in the query string while the Base64 image goes in the POST body; the
        // image is encoded on the calling thread before the request is sent.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", getToken());
        params.addQueryStringParameter("id", getUID());
        String base64imgdata=switchToBase64();
        params.addBodyParameter("imgdata", base64imgdata);
        HttpUtils http = new HttpUtils();
        // Both the connection and the socket timeout are 60000 ms, that is 60 seconds, for this
        // upload.
        http.configTimeout(60000);
        http.configSoTimeout(60000);
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.11:8080/online/patients/uploadImage", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("BaseActivity","上传成功******************"+responseInfo.result);
                String result=responseInfo.result;
                if (!TextUtils.isEmpty(result)) {
                    // Only a non-empty, well-formed JSON reply is parsed; an empty or malformed
                    // one shows the upload-failed toast.
                    if (JsonUtils.isGoodJson(result)) {
                        UploadAvatarC uploadc=new Gson().fromJson(result, UploadAvatarC.class);
                        if (uploadc!=null) {
                            String code=uploadc.getCode();
                            // Code "0" means success and result holds the new image URL, which is
                            // cached as avatar_url so initview shows it next time, and is also
                            // displayed at once.
                            if ("0".equals(code)) {
                                String imageurl=uploadc.getResult();
                                SPUtil.setStringValue(getApplicationContext(), "avatar_url", imageurl);
                                ToastUtil.showToast(getApplicationContext(), "上传成功！");
                                bitmapUtils.display(iv_head,imageurl);
                            }else{
                                ToastUtil.showToast(getApplicationContext(), "上传失败！");
                            }
                        }else{
                            ToastUtil.showToast(getApplicationContext(), "上传失败！");
                        }


                    } else {
                        ToastUtil.showToast(getApplicationContext(), "上传失败！");
                    }
                }else{
                    ToastUtil.showToast(getApplicationContext(), "上传失败！");
                }
                progressbar.dismiss();
                // Success and failure both dismiss the overlay and delete the cropped file, so it
                // does not stay on storage after any outcome.
                FileUtils.delete(path);//删除压缩图
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtil.showToast(getApplicationContext(), "上传失败！");
                progressbar.dismiss();
                FileUtils.delete(path);//删除压缩图
            }
        });
    }

    @OnClick(R.id.ll_myinfos)
    private void ll_myinfos(View v){
        //我的信息
        Intent intent=new Intent();
        // The type extra carries the value mine to MyInfosActivity.
        intent.putExtra("type","mine");
        intent.setClass(getApplicationContext(),MyInfosActivity.class);
        startActivity(intent);
    }
    @OnClick(R.id.ll_mywallet)
    private void ll_mywallet(View v){
        //我的钱包
        Intent intent=new Intent();
        intent.setClass(getApplicationContext(),MyWalletActivity.class);
        startActivity(intent);
    }
    @OnClick(R.id.ll_feedback)
    private void ll_feedback(View v){
        //意见反馈
        Intent intent=new Intent();
        intent.setClass(getApplicationContext(),FeedbackActivity.class);
        startActivity(intent);
    }
    @OnClick(R.id.ll_changepwd)
    private void ll_changepwd(View v){
        //修改密码
        Intent intent=new Intent();
        intent.setClass(getApplicationContext(),ChangePasswordActivity.class);
        startActivity(intent);
    }
    @OnClick(R.id.ll_question)
    private void ll_question(View v){
        //帮助
        Intent intent=new Intent();
        intent.setClass(getApplicationContext(),HelpActivity.class);
        startActivity(intent);
    }
    @OnClick(R.id.ll_contactus)
    private void ll_contactus(View v){
        //联系我们
        Intent intent=new Intent();
        intent.setClass(getApplicationContext(),ContactUsActivity.class);
        startActivity(intent);
    }
    @OnClick(R.id.ll_aboutus)
    private void ll_aboutus(View v){
        //关于我们
        Intent intent=new Intent();
        intent.setClass(getApplicationContext(),AboutUsActivity.class);
        intent.putExtra("type","1");
        startActivity(intent);
    }

    @OnClick(R.id.ll_myOrder)
    private void ll_myOrder(View v){
        //我的订单
        Intent intent=new Intent();
        intent.setClass(getApplicationContext(),MyOrderListActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.ll_mySend)
    private void ll_mySend(View v){
        //我的派送
        Intent intent=new Intent();
        intent.setClass(getApplicationContext(),MySendListActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.ll_yuyue)
    private void ll_yuyue(View v){
        //预约
        ToastUtil.showToast(getApplicationContext(),"敬请期待");
    }

    /**
     * Check-in request: posts the stored token and uid, reads the reply as an untyped map, shows
     * its description for codes "0" and "1", and on "0" refetches the points so the label shows
     * the new total.
     */
    private void qiandao() {
        //签到
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", SPUtil.getStringValue(getApplicationContext(),"token"));
        params.addQueryStringParameter("userid", SPUtil.getStringValue(getApplicationContext(),"uid"));
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.11:8080/online/user/add", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("BaseActivity","签到成功******************"+responseInfo.result);
                String result=responseInfo.result;
                if (!TextUtils.isEmpty(result)) {
                    if (JsonUtils.isGoodJson(result)) {
                        // A TypeToken captures Map<?,?> so Gson returns a map of the reply's
                        // top-level keys instead of a bean.
                        Type type = new TypeToken<Map<?, ?>>(){}.getType();
                        Map<?,?> md=new Gson().fromJson(result,type);
                        if (md!=null&&md.size()>0) {
                            String code=md.get("code").toString();
                            if ("0".equals(code)) {
                                ToastUtil.showToast(getApplicationContext(),""+md.get("description"));
                                Log.i("BaseActivity","*****************签到成功="+md.get("description"));
                                getUserGradeAndSize();
                            }else if("1".equals(code)){
                                ToastUtil.showToast(getApplicationContext(),""+md.get("description"));
                            }
                        } else {
                            ToastUtil.showToast(getApplicationContext(), "签到失败");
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
     * Points request: posts the stored token and uid, parses the reply into ModelC with a Qiandao
     * result, and on code "0" writes user_size into tv_usersize, so a value of 120 gives
     * 累计积分：120分.
     */
    private void getUserGradeAndSize() {
        //获取用户积分
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", SPUtil.getStringValue(getApplicationContext(),"token"));
        params.addQueryStringParameter("userid", SPUtil.getStringValue(getApplicationContext(),"uid"));
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.11:8080/online/user/getUserGradeAndSize", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("BaseActivity","获取成功******************"+responseInfo.result);
                String result=responseInfo.result;
                if (!TextUtils.isEmpty(result)) {
                    if (JsonUtils.isGoodJson(result)) {
                        // JsonUtils.getType builds the parameterised type ModelC<Qiandao>, so Gson
                        // fills result as a Qiandao object rather than a map.
                        java.lang.reflect.Type beanType = JsonUtils.getType(ModelC.class, Qiandao.class);
                        ModelC<Qiandao> baseModel= new Gson().fromJson(result, beanType);
                        Qiandao qiandao = baseModel.getResult();
                        String code=baseModel.getCode();
                        if (qiandao!=null) {
                            if ("0".equals(code)) {
                                tv_usersize.setText("累计积分："+qiandao.getUser_size()+"分");

                                Log.i("BaseActivity","*****************获取积分成功="+ baseModel.getDescription()+qiandao.getUser_size());
                            }else if("1".equals(code)){
                                // Code "1" shows the server description; other codes leave the
                                // label unchanged.
                                ToastUtil.showToast(getApplicationContext(),baseModel.getDescription());
                            }

                            progressbar.dismiss();
                        }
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
     * base64图片
     */
    private String switchToBase64() {
        // Reads the image file at path and returns its Base64 text for the imgdata body field; the
        // second argument is passed as null.
        String result = Base64Utils.imgToBase64(path, null);
        return result;
    }
}
