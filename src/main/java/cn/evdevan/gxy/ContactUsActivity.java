/*
 * Shows contact details and the installed version name, starts phone calls, copies a group number,
 * and runs a manual update check. Tapping the version row posts the local version name to the
 * update endpoint. If the reply reports flag "1", the APK URL is kept in updateUrl and
 * UpdateAlertActivity is opened for a result. When that activity returns result code 88, update
 * downloads the file to external storage on a background thread and checks its package name and
 * signatures against the installed app. It then posts the outcome to handler, which on success
 * launches the installer and finishes this screen.
 */
package cn.evdevan.gxy;

import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.application.MyApplication;
import cn.evdevan.gxy.bean.ModelC;
import cn.evdevan.gxy.bean.Update;
import cn.evdevan.gxy.myview.CommonProgressDialog;
import cn.evdevan.gxy.util.DownLoadUtil;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.ToastUtil;

import com.bigkoo.svprogresshud.SVProgressHUD;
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

import java.io.File;
import java.lang.reflect.ParameterizedType;
import java.util.Arrays;

/**
 * 联系我们Activity
 * 
 */
public class ContactUsActivity extends BaseActivity {

	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.tv_version_name)
	private TextView tv_version_name; // 当前版本名
	@ViewInject(R.id.tv_versioncode)
	private TextView tv_versioncode;
	private SVProgressHUD progressbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.contact_us);
		ViewUtils.inject(this);
		title.setText("联系我们");
		tv_version_name.setText("血压宝" + "  " + getVersionName());
		tv_versioncode.setText(getVersionName());
	}

	@OnClick(R.id.ll_service01)
	private void ll_service01(View v) {
		// ACTION_CALL places the call directly instead of opening the dialer, so it needs the
		// CALL_PHONE permission; without it, startActivity throws a SecurityException.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+"400 000 0000"));
		startActivity(intent);
	}
	
	@OnClick(R.id.ll_calling)
	private void ll_calling(View v) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+"010-00000000"));
		startActivity(intent);
	}
	
	@OnClick(R.id.ll_versioncode)
	private void ll_versioncode(View v){
		getUpdateInfo();
	}
	@OnClick(R.id.ll_service03)
	private void ll_service03(View v) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+"13800000000"));
		startActivity(intent);
	}
	
	@OnClick(R.id.tv_copy)
	private void tv_copy(View v){
		// This is android.content.ClipboardManager; setText is its older text-only API, inherited
		// from the android.text version.
		ClipboardManager clip = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
		clip.setText("100000000"); // 复制  
		ToastUtil.showToast(getApplicationContext(),"群号复制成功");
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}

	// 获取版本名
	private String getVersionName() {
		// 获取包管理者
		PackageManager pm = getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
			// Appending an empty string turns a null versionName into the text "null". Together
			// with the empty fallback below, this means callers never receive a null reference.
			return packageInfo.versionName + "";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
	//检测更新
	private void getUpdateInfo() {
		
		Log.i("BaseActivity", "进入更新 方法 getUpdateInfo  获取************************************");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// The server is given the version name, not the version code, and type is always sent as
		// 4.
		params.addQueryStringParameter("code", getVersionName()); // 本地版本名
		params.addQueryStringParameter("type", "4");
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.11:8080/online/comm/getNewVersionApk", params,new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String s) {
						Log.i("BaseActivity", "联网 失败 onFailure ***********************************"+ s);
						// A network failure shows the same up-to-date toast as a reply that offers
						// no update.
						ToastUtil.showToast(getApplicationContext(), "已是最新版本");
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						String result = info.result;
						Log.i("BaseActivity", "获取更新信息************************************" + result);
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {

							// Builds the parameterized type ModelC<Update> so Gson can deserialize
							// the result member as an Update; parsing with the raw ModelC class
							// would leave that member's type unknown to Gson.
							ParameterizedType type = JsonUtils.getType(
									ModelC.class, Update.class);
							Gson gson = new Gson();
							ModelC modelC = gson.fromJson(result, type);
							if (modelC != null && "0".equals(modelC.getCode())) {
								Update update = (Update) modelC.getResult();
								// Only flag "1" leads to the dialog; a null result or any other
								// flag shows the up-to-date toast.
								if (update != null && "1".equals(update
															.getFlag())) {
									// 有版本更新
									String remark = update.getRemark();
									// Stored in the field because update reads it later, after
									// UpdateAlertActivity has returned, not within this callback.
									updateUrl = update.getApk_url();
									showUpdateDialog(remark);
								} else {
									ToastUtil.showToast(getApplicationContext(), "已是最新版本");
								}
							} else {
								ToastUtil.showToast(getApplicationContext(), "已是最新版本");
							}
						}else{
							ToastUtil.showToast(getApplicationContext(), "已是最新版本");
						}
					}
				});
	}
	
	//弹出升级对话框	remark为更新信息
	private void showUpdateDialog(String remark) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), UpdateAlertActivity.class);
		intent.putExtra("updateMsg", remark);
		// Request code 11 is passed, but onActivityResult checks only the result code.
		startActivityForResult(intent, 11);
	}
	
	private CommonProgressDialog pd;
	private String updateUrl;
	protected void update() {
		// 检测Sdcard是否存在
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			pd = new CommonProgressDialog(ContactUsActivity.this);
			pd.setMessage("正在下载");
			pd.setProgressStyle(1);
			// The dialog cannot be cancelled while the worker thread downloads, and it is
			// dismissed from that thread once the outcome is posted.
			pd.setCancelable(false);
			pd.show();

			// The target sits in the root of external storage, named by DownLoadUtil.getFileName
			// from the URL.
			final File file = new File(Environment.getExternalStorageDirectory(), DownLoadUtil.getFileName(updateUrl));

			new Thread() {
				public void run() {
					// The blocking download runs off the UI thread; pd is handed to DownLoadUtil
					// along with the URL and the path.
					File f = DownLoadUtil.downLoad(updateUrl,
							file.getAbsolutePath(), pd);
					Message msg = Message.obtain();
					// A file that downloaded but fails the package and signature check is deleted,
					// so only a file that passes the check reaches the installer.
					if (f != null && hasAppSignature(f)) {
						msg.what = DOWNLOAD_SUCCESS;
						msg.obj = f;
					} else {
						if (f != null) {
							f.delete();
						}
						msg.what = DOWNLOAD_ERROR;
					}
					// handler was created with the activity on the main thread, so its
					// handleMessage, and with it installApk and the toasts, runs on the UI thread.
					handler.sendMessage(msg);
					pd.dismiss();
				}
			}.start();
		} else {
			ToastUtil.showToast(getApplicationContext(), "sd卡不可用");
		}
	}
	// 下载的安装包须与当前应用包名及签名一致
	private boolean hasAppSignature(File file) {
		try {
			PackageManager pm = getPackageManager();
			// Reads the archive's package info without installing it; an unparsable file gives
			// null, and the check below then returns false.
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two signature arrays element by element and in order, so
			// both must hold the same signatures in the same order.
			return archive != null && getPackageName().equals(archive.packageName)
					&& archive.signatures != null && archive.signatures.length > 0
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * These are the message codes passed to handler; the two values only need to differ from each
	 * other.
	 */
	public static final int DOWNLOAD_SUCCESS = 15;
	public static final int DOWNLOAD_ERROR = 16;
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DOWNLOAD_SUCCESS:
				// 提示安装
				File file = (File) msg.obj;
				installApk(file);
				// The installer has already been started from the application context, so closing
				// this screen does not stop it.
				finish();
				break;

			case DOWNLOAD_ERROR:
				ToastUtil.showToast(getApplicationContext(), "下载文件错误");
				break;
			}
		};
	};
	private void installApk(File file){
		// Only a file whose name ends in ".apk" goes to the installer; anything else is ignored
		// with no message.
		if (file.getName().endsWith(".apk")) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri data;
				if (Build.VERSION.SDK_INT >= 24) {
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					data = FileProvider.getUriForFile(MyApplication.getApplication(),
							MyApplication.getApplication().getPackageName()+".FileProvider",
							file);
				} else {
					data = Uri.fromFile(file);
				}
				intent.setDataAndType(data,"application/vnd.android.package-archive");
				// The activity is started from the application context, which is not an Activity,
				// and Android requires FLAG_ACTIVITY_NEW_TASK in that case.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MyApplication.getApplication().startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("install", e.getMessage());
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 88 from UpdateAlertActivity starts the download; any other result does
		// nothing.
		if (resultCode == 88) {
			System.out.println("+++++++++++++++++++00ddddddddddddd");
			update();
		}
	}
	
}
