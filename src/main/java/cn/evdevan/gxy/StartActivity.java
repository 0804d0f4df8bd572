/*
 * Runs the app's start screen: it warns when there is no network, checks the storage read
 * permission, and then asks the server whether a newer APK exists. Every path ends in one of two
 * ways: nextTip opens LoginActivity after a delay, or the new APK is downloaded, its signatures
 * are checked against the installed app, and it is handed to the package installer. Network
 * callbacks, the permission result and the download handler all run later and only steer into
 * these ends. The updateUrl and pd fields carry state from the update check to the download and
 * its handler.
 */
package cn.evdevan.gxy;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.evdevan.gxy.application.MyApplication;
import cn.evdevan.gxy.bean.MemberLogin;
import cn.evdevan.gxy.bean.ModelC;
import cn.evdevan.gxy.bean.Update;
import cn.evdevan.gxy.myview.CommonProgressDialog;
import cn.evdevan.gxy.runtimepermissions.PermissionsManager;
import cn.evdevan.gxy.runtimepermissions.PermissionsResultAction;
import cn.evdevan.gxy.util.DownLoadUtil;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.MD5Util;
import cn.evdevan.gxy.util.NetworkKinds;
import cn.evdevan.gxy.util.SPUtil;
import cn.evdevan.gxy.util.ToastUtil;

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

import java.io.File;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

public class StartActivity extends BaseActivity {

	/**
	 * Set to this activity in onCreate so the permission check can be passed a Context.
	 */
	private StartActivity context;
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig config;
	@ViewInject(R.id.start_image)
	private ImageView start_image;
	/**
	 * Filled from the server's update reply before the update dialog opens; update() reads it, so
	 * it must be set before result code 88 comes back.
	 */
	private String updateUrl;
	final int REQUEST_CODE = 1;
	private static int REQUEST_PERMISSION_CODE;
	/**
	 * Only this one permission decides whether the permission request is shown.
	 */
	private static String PERMISSIONS_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		context = this;
		ViewUtils.inject(this);
		bitmapUtils = new BitmapUtils(this);

		String netflag = NetworkKinds.networkType(getApplicationContext(),
				false);
		// The start sequence still runs with no network; the update request will then fail and its
		// failure path falls through to nextTip.
		if (netflag.equals("noNetwork")) {// 无网络
			ToastUtil.showToast(getApplicationContext(), "亲，当前无网络，请检测你的网络是否畅通！");
		}
		Log.i("BaseActivity", "当前网络状态**************************netflag=" + netflag);

		// Starts the chain: from here every branch reaches getUpdateInfo, either at once or after
		// the permission dialog closes.
		lacksPermissions(context, PERMISSIONS_STORAGE);

	}

	// 判断是否缺少权限
	public  void lacksPermissions(Context mContext, String permission) {
        // PERMISSION_DENIED means not granted; in that case a request is made and getUpdateInfo is
        // deferred to its callback.
        if (lacksPermission(mContext, permission)) {
            requestPermissions();
        } else {
            getUpdateInfo();
        }
    }

    private static boolean lacksPermission(Context mContext, String permission) {
        return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        // Hands the result to PermissionsManager, which then calls onGranted or onDenied on the
        // action registered in requestPermissions.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    private void requestPermissions() {
        // Asks for every permission declared in the manifest, not only the storage one checked
        // above.
        PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(
                this, new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        getUpdateInfo();
                    }

                    // A refusal does not block the app; the update check goes ahead anyway.
                    @Override
                    public void onDenied(String permission) {
                        getUpdateInfo();
                    }
                });
    }
	/**
	 * 获取开机启动随机图片
	 * 
	 */
	private void getStartimg() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The installed versionCode as text, or an empty string if the package lookup fails.
		String versionCode = getVersion();
		params.addQueryStringParameter("code", versionCode);// 版本号
		params.addQueryStringParameter("type", "4");
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.11:9080/eshop/shop/getStartupImg", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("BaseActivity", "联网 失败 onFailure ***********************************" + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.i("BaseActivity",
								"获取开启图片************************************" + result);
						if (!TextUtils.isEmpty(result)) {
							if (JsonUtils.isGoodJson(result)) {
								// The reply is read as an untyped map, so only the "img" entry is
								// used and no bean class is needed.
								Type type = new TypeToken<Map<?, ?>>() {
								}.getType();
								Gson gson = new Gson();
								Map<?, ?> resultMap = gson.fromJson(result, type);

								if (resultMap != null && resultMap.size() > 0) {
									String imgUrl = "" + resultMap.get("img");
									if (!TextUtils.isEmpty(imgUrl)) {
										bitmapUtils.display(start_image,
												imgUrl, config);
										// The next screen opens about 2 seconds later, which
										// leaves the start image on screen during the delay.
										nextTip();
									}
								} else {
									Log.i("BaseActivity",
													"获取开启图片失败************************************"
															+ result);
								}
							}
						}

					}
				});
	}

	/**
	 * 更新信息
	 */
	private void getUpdateInfo() {
		Log.i("BaseActivity", "进入更新 方法 getUpdateInfo  获取************************************");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		String versionCode = getVersion();
		params.addQueryStringParameter("code", versionCode);// 版本号
		params.addQueryStringParameter("type", "4");
		// The request sends the installed versionCode and type "4"; the server decides whether a
		// newer APK exists.
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.11:8080/online/comm/getNewVersionApk",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("BaseActivity", "联网 失败 onFailure ***********************************"
										+ msg);
						nextTip();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.i("BaseActivity", "获取更新信息************************************"
										+ result);
						if (!TextUtils.isEmpty(result)) {
							if (JsonUtils.isGoodJson(result)) {
								ParameterizedType type = JsonUtils.getType(
										ModelC.class, Update.class);
								Gson gson = new Gson();
								ModelC<Update> json = gson.fromJson(result,
										type);
								// An update is offered only when the code is "0", the result is
								// present and its flag is "1". For example, code "0" with flag "0"
								// goes straight to nextTip. Every other outcome, including bad
								// JSON or an empty body, also goes to nextTip.
								if (json != null && "0".equals(json.getCode())) {
									Update updatainfo = json.getResult();
									if (updatainfo != null) {
										String updateflag = updatainfo
												.getFlag();
										if ("1".equals(updateflag)) {
											String updateMsg = updatainfo
													.getRemark();
											updateUrl = updatainfo.getApk_url();
											showUpdateDialog(updateMsg);
										} else {
											nextTip();
										}
									} else {
										nextTip();
									}
								} else {
									nextTip();
								}
							} else {
								nextTip();
							}
						} else {
							nextTip();
						}

					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// UpdateAlertActivity sets the result code: 44 skips the update and 88 starts the
		// download. Any other code does nothing here, so the activity stays on screen.
		if(resultCode == 44){
			nextTip();
		}else if(resultCode == 88){
			System.out.println("+++++++++++++++++++00ddddddddddddd");
			update();
		}
		
	}
	/**
	 * 显示更新对话框
	 * 
	 * @param updateMsg
	 *            更新信息
	 */
	private void showUpdateDialog(final String updateMsg) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), UpdateAlertActivity.class);
		intent.putExtra("updateMsg", updateMsg);
		// Request code 11 is not checked in onActivityResult; only the result code matters.
		startActivityForResult(intent, 11);
	}

	protected void update() {
		// The APK is written to the root of external storage, so it needs mounted media; otherwise
		// the user moves on without updating.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			pd = new CommonProgressDialog(this);
		    pd.setMessage("正在下载");
	        pd.setProgressStyle(1);// 水平进度条
	        // The dialog cannot be cancelled, so the user waits until the download thread
	        // finishes.
	        pd.setCancelable(false);
			pd.show();
			final File file = new File(Environment.getExternalStorageDirectory(),
					DownLoadUtil.getFileName(updateUrl));
			// The download blocks, so it runs on its own thread. The result goes back through the
			// handler so that toasts, install and finish happen on the main thread.
			new Thread() {
				public void run() {
					File apkfile = DownLoadUtil.downLoad(updateUrl,
							file.getAbsolutePath(), pd);
					Message msg = Message.obtain();
					if (apkfile != null) {
						// The downloaded File travels in msg.obj; the handler casts it back.
						msg.what = DOWNLOAD_SUCCESS;
						msg.obj = apkfile;
					} else {
						msg.what = DOWNLOAD_ERROR;
					}
					handler.sendMessage(msg);
					pd.dismiss();
				};
			}.start();
		} else {
			ToastUtil.showToast(getApplicationContext(), "sd卡不可用");
			nextTip();
		}
	}

	private CommonProgressDialog pd;
	public static final int DOWNLOAD_SUCCESS = 15;
	public static final int DOWNLOAD_ERROR = 16;
	/**
	 * Created during construction on the main thread, so handleMessage runs on the main thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DOWNLOAD_SUCCESS:
				File apkfile = (File) msg.obj;
				// The install starts only if the APK passes the signature check; a mismatch is
				// treated like a failed download.
				if (!hasAppSignature(apkfile)) {
					ToastUtil.showToast(getApplicationContext(), "下载文件错误");
					nextTip();
					break;
				}
				installApk(apkfile);
				// Finishes the start screen after handing over to the installer, so no login
				// screen is opened on this path.
				finish();
				break;
			case DOWNLOAD_ERROR:
				ToastUtil.showToast(getApplicationContext(), "下载文件错误");
				nextTip();
				break;
			}
		};
	};

	private boolean hasAppSignature(File apkfile) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(
					apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installedInfo = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Rejects the file if it can't be parsed, has no signatures, or declares a package
			// name other than this app's.
			if (archiveInfo == null || archiveInfo.signatures == null
					|| archiveInfo.signatures.length == 0
					|| installedInfo.signatures == null
					|| !getPackageName().equals(archiveInfo.packageName)) {
				return false;
			}
			// The signatures are compared as sets, so order and duplicates are ignored. For
			// example, installed {A} and archive {A} pass, while archive {A, B} fails.
			return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void installApk(File apkfile) {
		// Files whose name doesn't end in ".apk" are ignored without any message.
		if (apkfile.getName().endsWith(".apk")) {
			try{
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				Uri uri;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					uri = FileProvider.getUriForFile(MyApplication.getApplication(), MyApplication.getApplication().getPackageName() + ".FileProvider", apkfile);
				}else {
					uri = Uri.fromFile(apkfile);
				}
				installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
				// The intent is started from the application context, not from an activity, which
				// needs the new-task flag.
				installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MyApplication.getApplication().startActivity(installIntent);
			}catch(Exception e){
				e.printStackTrace();
				Log.e("install", e.getMessage());
			}

		}
	}
	/**
	 * 进行下一步提示
	 */


	private void nextTip() {
		// The token is read before the delay. Both branches below open LoginActivity either way.
		final String token = SPUtil.getStringValue(
				getApplicationContext(), "token");
		// A fresh Handler created on the calling thread posts the move to the next screen 2000 ms
		// later; the start screen then finishes.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(token)) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							LoginActivity.class);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							LoginActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}, 2000);
	}
	/**
	 * 直接填手机号和密码登陆
	 */
	private void login() {
		String mobile = SPUtil.getStringValue(
				getApplicationContext(), "mobile");
		String password = SPUtil.getStringValue(
				getApplicationContext(), "password");
		String passwordencode = SPUtil.getStringValue(
				getApplicationContext(), "passwordencode");
		// The stored hash is salted with a fixed prefix and hashed again with MD5 before it is
		// sent as "up".
		passwordencode = "online_medical" + passwordencode;
		passwordencode = MD5Util.MD5(passwordencode);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("un", mobile);// 用户名
		params.addQueryStringParameter("up", passwordencode);// 密码 MD5
		params.addQueryStringParameter("utype", "2");
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.11:8080/online/user/login", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						intentToLogin();

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.i("BaseActivity",
										"进入登陆线程   获取数据成功      *************************************");
						if (!TextUtils.isEmpty(result)) {
							if (JsonUtils.isGoodJson(result)) {
								ParameterizedType type = JsonUtils.getType(
										ModelC.class, MemberLogin.class);
								Gson gson = new Gson();
								ModelC<MemberLogin> json = gson.fromJson(
										result, type);
								json.getDescription();
								// Only code "0" counts as a success; every other outcome, and a
								// network failure, falls back to the manual login screen.
								if (json != null && "0".equals(json.getCode())) {
									MemberLogin memberLogin = json.getResult();
									SPUtil.setStringValue(getApplicationContext(), "token",
											memberLogin.getToken());
									SPUtil.setStringValue(getApplicationContext(), "uid",
											memberLogin.getUserid());
									
									SPUtil.setStringValue(getApplicationContext(), "doctor_name", memberLogin.getName());
									
									SPUtil.setStringValue(getApplicationContext(), "avatar_url",
											memberLogin.getImg());
									// The mobile number and plain password from before the request
									// are saved again with the new token, so a later run can
									// repeat this login.
									SPUtil.setStringValue(getApplicationContext(), "mobile",
											mobile);
									SPUtil.setStringValue(getApplicationContext(), "password",
											password);
									SPUtil.setStringValue(getApplicationContext(), "passwordencode",
											memberLogin.getPwd());
									Intent intent = new Intent();
									intent.setClass(getApplicationContext(),
											MainActivity.class);
									// Tells MainActivity that it was opened by a successful login.
									intent.putExtra("loginsuccess", "0");
									startActivity(intent);
									finish();
								} else {
									intentToLogin();
								}
							} else {
								intentToLogin();
							}
						} else {
							intentToLogin();
						}
					}
				});
	}

	protected void intentToLogin() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), LoginActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// JPush gets the activity's resume and pause calls so it can track when this screen is
		// visible.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	
	private String getVersion(){
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			// The int versionCode is turned into text for the request parameter; for example, 23
			// becomes "23".
			return "" + packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
}
