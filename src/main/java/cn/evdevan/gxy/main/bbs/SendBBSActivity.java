/*
 * Lets the user write a post with text, up to six pictures and an anonymity switch, then sends it
 * to a server. Picture paths live in listitem, whose last entry is always a sentinel string that
 * the grid shows as the add cell. Picking from the gallery screen or the camera inserts paths
 * before that sentinel, and tapping any other cell removes that picture. Publishing with pictures
 * first uploads them all as comma-joined Base64 text, and only a non-empty server result leads on
 * to posting the text with that result; without pictures the text is posted directly. The progress
 * indicator stays up across both requests and is dismissed on each failure path.
 */
package cn.evdevan.gxy.main.bbs;

import android.Manifest;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import cn.evdevan.gxy.BaseActivity;
import cn.evdevan.gxy.PhotoSelectFragAty;
import cn.evdevan.gxy.R;
import cn.evdevan.gxy.adapter.PicAdapter;
import cn.evdevan.gxy.application.MyApplication;
import cn.evdevan.gxy.bean.CommonC;
import cn.evdevan.gxy.bean.UploadAvatarC;
import cn.evdevan.gxy.inter.RefreshListener;
import cn.evdevan.gxy.util.Base64Utils;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.LogUtil;
import cn.evdevan.gxy.util.SPUtil;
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
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SendBBSActivity extends BaseActivity implements RefreshListener{

	/**
	 * Picture paths in display order, followed by one sentinel entry for the add cell; its size
	 * counts the sentinel, so a size of 7 means six pictures.
	 */
	private List<String> listitem = new ArrayList<>();

	/**
	 * Server result from the picture upload, sent as the imgdata parameter of the post; it is
	 * cleared on each publish tap, so a post without pictures sends an empty value.
	 */
	private String imgdata = "";

	/**
	 * Text captured when publish is tapped, kept so the upload callback can pass it on to submit.
	 */
	private String content="";
	
	/**
	 * gridview
	 */
	@ViewInject(R.id.gridView)
	private GridView gridView;
	
	/**
	 * 返回键
	 */
	@ViewInject(R.id.back_button)
	private ImageView back_button;

	/**
	 * 标题
	 */
	@ViewInject(R.id.titleText)
	private TextView title;


	/**
	 * 选择匿名按钮
	 */
	@ViewInject(R.id.is_switch)
	private Switch is_switch;
	
	/**
	 * 输入框
	 */
	@ViewInject(R.id.et_content)
	private EditText et_content;
	
	/**
	 * 右上角发布按钮
	 */
	@ViewInject(R.id.tv_topright)
	private TextView tv_topright;


	/**
	 * 加载进度框
	 */
	public SVProgressHUD progressbar;

	/**
	 * Request codes that onActivityResult switches on.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_CROP_DATA = 3022;
	/**
	 * 拍照的照片存储位置
	 */
	private File PHOTO_DIR = null;
	private PicAdapter picAdapter;
	/**
	 * 照相机拍照得到的图片
	 */
	private File mCurrentPhotoFile;
	private static final int CAMERA_WITH_DATA = 3023;

	/**
	 * True when the post should be anonymous; submit sends is_nm "0" for true and "1" for false.
	 */
	private boolean is_nm=false;
	private String[] items = new String[] { "选择本地图片", "拍照" };
	private int position=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target path saved in onSaveInstanceState, so a camera result that
		// arrives after the activity is recreated can still find the photo.
		if (savedInstanceState != null && savedInstanceState.getString("mCurrentPhotoFile") != null) {
			mCurrentPhotoFile = new File(savedInstanceState.getString("mCurrentPhotoFile"));
		}
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.send_bbs);
		progressbar = new SVProgressHUD(this);
		// Binds the ViewInject fields and OnClick methods; it must follow setContentView and come
		// before any use of those views.
		ViewUtils.inject(this);
		title.setText("发布动态");
		tv_topright.setText("发布");
		initEvent();
		initView();
		// The sentinel is appended so the grid starts with only the add cell.
		listitem.add("tianjia");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mCurrentPhotoFile != null) {
			outState.putString("mCurrentPhotoFile", mCurrentPhotoFile.getPath());
		}
	}

	/**
	 * 初始化GrideView 适配器
	 */
	private void initView() {
		if (picAdapter == null) {
			picAdapter = new PicAdapter(SendBBSActivity.this, listitem);
			gridView.setAdapter(picAdapter);
		} else {
			picAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 添加事件
	 */
	private void initEvent() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// picStatus counts the sentinel, so a value below 7 means fewer than six pictures;
				// e.g. five pictures give 6 and the dialog opens, while six pictures give 7 and
				// the limit toast shows.
				int picStatus = listitem.size();
				// The last cell is always the sentinel add cell; any other position is a picture
				// and is removed on tap.
				if (position == listitem.size() - 1) {
					if (picStatus < 7) {
						readyShowDialog();
					} else {
						ToastUtil.showToast(getApplicationContext(), "最多选取六张图片");
					}
				} else {
					listitem.remove(position);
					picAdapter.notifyDataSetChanged();
				}

			}
		});
		
	}

	/**
	 * 显示选择对话框
	 */
	private void readyShowDialog() {
		// The camera file is written to external storage, so both choices are refused when it is
		// not mounted.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			showDialog();
		} else {
			ToastUtil.showToast(getApplicationContext(), "sd卡不可用");
		}
	}

	private void showDialog() {
		// Creates the photo directory before either choice, because takePickture builds its file
		// inside PHOTO_DIR.
		initImageFile();
		new AlertDialog.Builder(this)
				.setTitle("上传图片")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 opens the gallery picker and index 1 the camera, matching the
						// order in items.
						switch (which) {
						case 0:
							Intent mIntent = new Intent(SendBBSActivity.this,
									PhotoSelectFragAty.class);
							// Asks the picker for several paths, which come back under the "paths"
							// extra.
							mIntent.putExtra("isMultiSelect", true);
							startActivityForResult(mIntent,
									PHOTO_PICKED_WITH_DATA);
							break;
						case 1:
							doTakePhoto();// 用户点击了从照相机获取
							break;
						}
					}

				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	protected void doTakePhoto() {
		// The camera is launched only once storage and camera permissions are granted; on denial
		// only a toast is shown.
		Acp.getInstance(this).request(new AcpOptions.Builder()
						.setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
								Manifest.permission.READ_EXTERNAL_STORAGE,
								Manifest.permission.CAMERA).build(),
				new AcpListener() {
					@Override
					public void onGranted() {
						takePickture();
					}

					@Override
					public void onDenied(List<String> permissions) {
						ToastUtil.showToast(getApplicationContext(),"未打开相机权限，请打开后重新上传");
					}
				});
	}

	/**
	 * 拍照
	 */
	private void takePickture() {
		try {
			// 用于保存调用相机拍照后所生成的文件
			Long tsLong = System.currentTimeMillis();
			String timeStamp = tsLong.toString()+".jpg";
			mCurrentPhotoFile = new File(PHOTO_DIR, timeStamp);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri uri;
			if (Build.VERSION.SDK_INT >= 24){
				uri = FileProvider.getUriForFile(MyApplication.getApplication(),
						MyApplication.getApplication().getPackageName()+".FileProvider",
						mCurrentPhotoFile);
			}else{
				uri = Uri.fromFile(mCurrentPhotoFile);
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);// 指定调用相机拍照后照片的储存路径
			// The camera writes straight to mCurrentPhotoFile, so the result Intent is not read
			// for CAMERA_WITH_DATA.
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (Exception e) {
			ToastUtil.showToast(getApplicationContext(), "未找到系统相机");
		}

	}

	/**
	 * 初始化拍照存放到相册的文件
	 */
	private void initImageFile() {
		PHOTO_DIR = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "healthOimage");
		if (!PHOTO_DIR.exists()) {
			PHOTO_DIR.mkdirs();// 创建照片的存储目录
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results leave the list unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA:// 处理选择图片的返回值
				if (data == null) {
					return;
				}
				ArrayList<String> mPathList = data.getStringArrayListExtra("paths");
				if(mPathList == null || mPathList.size() <= 0){
					return;
				}
				int maxCount = 7;// 最大数量限制
				// 已存在个数
				int size = listitem.size();
				// size includes the sentinel, so 7 means six pictures are already chosen and the
				// new selection is dropped.
				if (size >= maxCount){
					return;
				}
				// 将上次的添加按钮去除
				listitem.remove(listitem.size() - 1);
				// Once the sentinel is removed the list holds size-1 pictures, so adding at most
				// leftCount = 7 - size fills it to six; e.g. size 3 (two pictures) with five
				// picked gives leftCount 4, keeps the first four, and re-adding the sentinel
				// brings size back to 7.
				int leftCount = maxCount - size;  // 剩余的数量
				if (mPathList.size() > leftCount) {
					for (int i=0; i<leftCount;i++) {
						listitem.add(mPathList.get(i));
					}
				}else{
					listitem.addAll(mPathList);
				}
				// 最后添加添加按钮
				listitem.add("tianjia");
				picAdapter.notifyDataSetChanged();
				break;
		case CAMERA_WITH_DATA:// 处理拍照的返回值
			// Relies on mCurrentPhotoFile set by takePickture or restored in onCreate.
			String path1 = mCurrentPhotoFile.getPath();
			// The photo is dropped when six pictures are already chosen.
			if (TextUtils.isEmpty(path1) || (listitem.size() >= 7)) {
				return;
			}
			// The photo takes the sentinel's place and the sentinel is appended again, so the add
			// cell stays last.
			listitem.remove(listitem.size() - 1);
			listitem.add(path1);
			listitem.add("tianjia");
			picAdapter.notifyDataSetChanged();
			break;
		}

	}


	private void uploadAvatar() {
		progressbar.showWithStatus("正在上传...");
		RequestParams params = new RequestParams();
		// The token goes in the query string while every picture travels in the body.
		params.addQueryStringParameter("token", getToken());
		params.addBodyParameter("imgdata", switchToBase64());
		HttpUtils utils = new HttpUtils();
		// Connect and socket timeouts are both 60 seconds, since the body carries every picture as
		// Base64.
		utils.configTimeout(60000);
		utils.configSoTimeout(60000);
		utils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/picon/uploadImages", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("BaseActivity", "上传成功******************"+arg0.result);

						String result = arg0.result;
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {
							UploadAvatarC response = new Gson().fromJson(
									result, UploadAvatarC.class);
							// Only code "0" with a non-empty result continues: imgdata takes the
							// server reply and submit runs with the text captured on tap, keeping
							// the progress indicator open. Every other branch shows an upload
							// failure and dismisses it.
							if (response != null&&"0".equals(response.getCode())) {
								String result1 = response.getResult();
								if(!TextUtils.isEmpty(result1)){
									imgdata = result1;
									submit(content);
								}else{
									ToastUtil.showToast(getApplicationContext(), "上传失败！");
									progressbar.dismiss();
								}
							} else {
								ToastUtil.showToast(getApplicationContext(), "上传失败！");
								progressbar.dismiss();
							}
						} else {
							ToastUtil.showToast(getApplicationContext(), "上传失败！");
							progressbar.dismiss();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtil.showToast(getApplicationContext(), "上传失败！");
						progressbar.dismiss();
					}

				});
	}

	/**
	 * 将图片转换成Base64,并在不同图片之间用，号隔开
	 * @return
	 */
	private String switchToBase64() {
		String imgdata = "";
		// Subtracting one skips the trailing sentinel entry.
		int size = listitem.size()-1;
		for (int i=0;i<size;i++){
			// Each encoded picture is followed by a comma, the last one included; e.g. two
			// pictures give "A,B,".
			String b64 = Base64Utils.imgToBase64(listitem.get(i), null) + ",";
			imgdata += b64;
		}
		return imgdata;
	}

	@Override
	public void addNum(int num, boolean flag) {

	}

	@Override
	public void refresh() {
	}

	/**
	 * 返回
	 * @param v
	 */
	@OnClick(R.id.back_button)
	private void click_back_button(View v){
		finish();
	}

	@OnClick(R.id.ll_bottom)
	private void ll_bottom(View v){
		// Tapping the bottom row flips the switch and copies its state into is_nm, which submit
		// reads.
		is_switch.setChecked(!is_switch.isChecked());
		is_nm = is_switch.isChecked();
	}

	/**
	 * 发布
	 * @param v
	 */
	@OnClick(R.id.tv_topright)
	private void tv_topright(View v){
		content = et_content.getText().toString();
		if (TextUtils.isEmpty(content)) {
			ToastUtil.showToast(getApplicationContext(), "请填写发布内容");
			return;
		}
		// Cleared so a result from an earlier upload is not sent with a post that has no pictures.
		imgdata = "";
		// More than one entry means at least one picture besides the sentinel.
		if(listitem!=null&&listitem.size()>1){
			uploadAvatar();
		}else{
			submit(content);
		}

	}

	/**
	 * 提交动态
	 */
	private void submit(String content) {
		progressbar.showWithStatus("正在提交...");
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("flag",
				"0");
		params.addQueryStringParameter("uid",
				SPUtil.getStringValue(getApplicationContext(), "uid"));
		params.addBodyParameter("content", content);
		// Empty when there are no pictures, otherwise the upload result.
		params.addQueryStringParameter("imgdata", imgdata);

		if (is_nm) {//是否匿名
			params.addQueryStringParameter("is_nm", "0");
			LogUtil.showLog("BaseActivity", "***************************匿名");
		} else {
			LogUtil.showLog("BaseActivity", "***************************没匿名");
			params.addQueryStringParameter("is_nm", "1");
		}
		params.addQueryStringParameter("token", getToken());
		// Sends the body form-encoded as UTF-8.
		params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		utils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/picon/addPublish", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtil.showToast(getApplicationContext(), "发布失败，请检测网络");
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(arg0.result)) {
							CommonC response = new Gson().fromJson(result,
									CommonC.class);
							if (response != null
									&& "0".equals(response.getCode())) {
								// Code "0" returns RESULT_OK to the caller and closes the screen;
								// any other reply shows a failure and dismisses the progress
								// indicator.
								refresh();
								Intent intent = new Intent();
								setResult(RESULT_OK, intent);
								finish();
								ToastUtil.showToast(getApplicationContext(), "发布成功");
							} else {
								ToastUtil.showToast(getApplicationContext(), "发布失败");
								progressbar.dismiss();
							}
						} else {
							ToastUtil.showToast(getApplicationContext(), "发布失败");
							progressbar.dismiss();
						}
					}
				});
	}
}
