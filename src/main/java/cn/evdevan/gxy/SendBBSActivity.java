/*
 * Lets the user write a post, attach up to six images and publish it to the server. Picked or
 * photographed image paths collect in listitem, which is kept ending with the "tianjia"
 * placeholder that the grid shows as an add tile, so the size checks against 7 mean six images
 * plus that tile. Publishing is a chain of calls. The publish button reads the text, and
 * uploadAvatar sends every image as comma-joined Base64 and stores the returned name in imgdata.
 * Only after that does submit post the text, imgdata and the anonymity flag.
 */
package cn.evdevan.gxy;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.adapter.PicAdapter;
import cn.evdevan.gxy.bean.CommonC;
import cn.evdevan.gxy.bean.UploadAvatarC;
import cn.evdevan.gxy.inter.RefreshListener;
import cn.evdevan.gxy.myview.CheckBoxSample;
import cn.evdevan.gxy.util.Base64Utils;
import cn.evdevan.gxy.util.JsonUtils;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SendBBSActivity extends BaseActivity implements RefreshListener {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult: the picker
	 * uses PHOTO_PICKED_WITH_DATA and the camera uses CAMERA_WITH_DATA.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_CROP_DATA = 3022;
	private static final int CAMERA_WITH_DATA = 3023;
	
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.tv_topright)
	private TextView tv_topright;
	
	@ViewInject(R.id.gridView)
	private GridView gridView;
	
	@ViewInject(R.id.et_content)
	private EditText et_content;
	
	private PicAdapter picAdapter;
	/**
	 * Image paths in display order, with the "tianjia" placeholder as the last entry. The same
	 * list object is handed to picAdapter, so changes here only need notifyDataSetChanged.
	 */
	private List<String> listitem = new ArrayList<String>();

	/**
	 * Image name returned by the upload. It is reset before each publish, so a post without images
	 * sends it empty.
	 */
	private String imgdata = "";
	/**
	 * Post text captured when the publish button is tapped, kept so the upload callback can pass
	 * it on to submit.
	 */
	private String content = "";
	
	/**
	 * Starts false and flips on each checkbox click. submit sends is_nm "0" when it is true and
	 * "1" when it is false.
	 */
	private boolean is_nm = false;
	
	private String[] items = new String[] { "选择本地图片", "拍照" };

	/**
	 * Target file of the pending camera capture. It is saved in onSaveInstanceState so the path
	 * survives if the activity is recreated while the camera app is in front.
	 */
	private File mCurrentPhotoFile;
	private File PHOTO_DIR = null;

	public SVProgressHUD progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the pending photo path so a CAMERA_WITH_DATA result after recreation can still
		// find the file.
		if (savedInstanceState != null) {
			String photoPath = savedInstanceState.getString("currentPhotoPath");
			if (photoPath != null) {
				mCurrentPhotoFile = new File(photoPath);
			}
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.send_bbs);
		progressbar = new SVProgressHUD(this);
		ViewUtils.inject(this);
		title.setText("发布动态");
		tv_topright.setText("发布");
		back_button.setImageResource(R.drawable.icon_back);
		initEvent();
		initView();
		//设置checkbox
		initCb();
		// The adapter was given this same list object in initView, so the placeholder added here
		// becomes its last item.
		listitem.add("tianjia");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mCurrentPhotoFile != null) {
			outState.putString("currentPhotoPath", mCurrentPhotoFile.getPath());
		}
	}

	private void initCb() {
		final CheckBoxSample cb_nm = (CheckBoxSample) findViewById(R.id.cb_nm);
		cb_nm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The view's checked state and is_nm are flipped side by side on each click.
				cb_nm.toggle();
				if(is_nm){
					is_nm = false;
				}else{
					is_nm = true;
				}
				
			}
		});
		
		
	}

	private void initView() {
		// Builds the adapter on the first call; any later call only refreshes the grid.
		if (picAdapter == null) {
			picAdapter = new PicAdapter(this, listitem);
			gridView.setAdapter(picAdapter);
		} else {
			picAdapter.notifyDataSetChanged();
		}

	}

	private void initEvent() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The last position is the add tile. For example, size 4 (three images plus the
				// tile) opens the chooser, while size 7 shows the six-image limit toast. Tapping
				// any other tile removes that image.
				int currentsize = listitem.size();
				if (position == listitem.size() - 1) {
					if (currentsize < 7) {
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

	private void readyShowDialog() {
		// The camera writes into a directory on external storage, so the chooser is offered only
		// while storage is mounted.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			showDialog();
		} else {
			ToastUtil.showToast(getApplicationContext(), "sd卡不可用");
		}
	}

	private void showDialog() {
		// Sets PHOTO_DIR before either option can run, because doTakePhoto builds its file inside
		// that directory.
		initImageFile();
		new AlertDialog.Builder(SendBBSActivity.this).setTitle("上传图片")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intent = new Intent(SendBBSActivity.this,
									PhotoSelectFragAty.class);
							// Asks the picker for several images, which come back as the "paths"
							// string list read in onActivityResult.
							intent.putExtra("isMultiSelect", true);
							startActivityForResult(intent,
									PHOTO_PICKED_WITH_DATA);
							break;
						case 1:
							doTakePhoto();
							break;
						default:
							break;
						}
					}

				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/***
	 * 拍照
	 */
	protected void doTakePhoto() {
		try {
			// A timestamp name gives each capture its own file in PHOTO_DIR. EXTRA_OUTPUT makes
			// the camera write the full image to that URI.
			String mFileName = System.currentTimeMillis() + ".jpg";
			mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			ToastUtil.showToast(getApplicationContext(), "未找到系统相机");
		} catch (Exception e) {
			Log.e("SendBBSActivity", "启动相机失败", e);
			ToastUtil.showToast(getApplicationContext(), "无法启动相机");
		}

	}

	private void initImageFile() {
		PHOTO_DIR = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "healthOimage");
		if (!PHOTO_DIR.exists()) {
			PHOTO_DIR.mkdirs();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
		// Results other than RESULT_OK are ignored, leaving the list unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA:// 相册返回二级处理
				if (mIntent != null) {
					ArrayList<String> paths = mIntent
							.getStringArrayListExtra("paths");
					if (paths != null && paths.size() > 0) {
						// Example: two images plus the tile give size 3, so leftsize is 4. The
						// tile is removed, at most 4 picked paths are appended and the tile is
						// re-added, ending at 6 images plus the tile. Picks beyond leftsize are
						// dropped.
						int currentsize = listitem.size();
						if (currentsize < 7) {
							listitem.remove(listitem.size() - 1);
							int leftsize = 7 - currentsize;
							if (paths.size() > leftsize) {//不超过6张的处理
								for (int i = 0; i < leftsize; i++) {
									listitem.add(paths.get(i));
								}
							} else {
								listitem.addAll(paths);
							}
							listitem.add("tianjia");
							picAdapter.notifyDataSetChanged();

						}
					}
				}
				break;
			case CAMERA_WITH_DATA:// 相机返回
				// Uses the file chosen in doTakePhoto, or restored in onCreate, because the camera
				// wrote there. The new path goes just before the re-added tile.
				String currentFilePath = mCurrentPhotoFile.getPath();
				if (!TextUtils.isEmpty(currentFilePath)) {
					int currentsize = listitem.size();
					if (currentsize < 7) {
						listitem.remove(listitem.size() - 1);
						listitem.add(currentFilePath);
						listitem.add("tianjia");
						picAdapter.notifyDataSetChanged();
					}
				}
				break;

			default:
				break;

			}

		}
	}
	
	private void uploadAvatar(){
		// The HUD stays up through the whole chain. It is dismissed by an upload failure or by the
		// callbacks in submit.
		progressbar.showWithStatus("正在上传...");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", getToken());
		String base64imgdata = switchToBase64();
		params.addBodyParameter("imgdata",base64imgdata);

		HttpUtils http = new HttpUtils();
		// Connect and socket timeouts are both 60 seconds, since the body carries every image as
		// Base64.
		http.configTimeout(60000);
		http.configSoTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.11:8080/online/picon/uploadImages", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						if(!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)){
							UploadAvatarC uploadAvatarC = new Gson().fromJson(result, UploadAvatarC.class);
							// The chain continues to submit only when the response is valid JSON
							// with code "0" and a non-empty image name. Every other outcome shows
							// a toast and dismisses the HUD.
							if(uploadAvatarC != null && "0".equals(uploadAvatarC.getCode())){
								String imageName = uploadAvatarC.getResult();
								if(!TextUtils.isEmpty(imageName)){
									imgdata = imageName;
									submit(content);
								}else{
									ToastUtil.showToast(getApplicationContext(), "上传失败！");
									progressbar.dismiss();
								}
							}else{
								ToastUtil.showToast(getApplicationContext(), "上传失败！");
								progressbar.dismiss();
							}
						}else{
							ToastUtil.showToast(getApplicationContext(), "上传失败！");
							progressbar.dismiss();
						}
						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast(getApplicationContext(), "上传失败！");
						progressbar.dismiss();
					}

				});
		
	}

	private String switchToBase64() {
		String result = "";
		// The loop stops before the trailing placeholder. Each image is encoded and followed by a
		// comma, so two images give "A,B," and no images give an empty string.
		int lenght = listitem.size()-1;
		for(int i = 0; i < lenght; i++){
			result += Base64Utils.imgToBase64(listitem.get(i), null)+",";
		}
		return result;
	}
	
	@OnClick(R.id.back_button)
	private void click_back_button(View view) {
		finish();
	}

	@OnClick(R.id.tv_topright)
	private void tv_topright(View view) {
		// Empty text stops publishing. A size above 1 (the tile alone counts as 1) means at least
		// one image, so the upload runs first and calls submit itself; otherwise submit runs
		// straight away.
		content = et_content.getText().toString();
		if(TextUtils.isEmpty(content)){
			ToastUtil.showToast(getApplicationContext(), "请填写发布内容");
		}else{
			imgdata = "";
			if(listitem != null && listitem.size() > 1){
				uploadAvatar();
			}else{
				submit(content);
			}
		}
		
	}
	
	private void submit(String content) {
		progressbar.showWithStatus("正在提交...");
		HttpUtils http = new HttpUtils();

		RequestParams params = new RequestParams();
		// Most fields go in the query string, while content is sent in the form body.
		params.addQueryStringParameter("flag", "0");
		params.addQueryStringParameter("uid", SPUtil.getStringValue(getApplicationContext(), "uid"));
		params.addBodyParameter("content", content);
		params.addQueryStringParameter("imgdata", imgdata);
		if(is_nm){
			params.addQueryStringParameter("is_nm", "0");
			Log.i("BaseActivity", "***************************匿名");
		}else{
			Log.i("BaseActivity", "***************************没匿名");
			params.addQueryStringParameter("is_nm", "1");
		}
		params.addQueryStringParameter("token", getToken());
		
		params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		String url = "http://203.0.113.11:8080/online/picon/addPublish";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException httpexception, String s) {
						ToastUtil.showToast(getApplicationContext(), "发布失败，请检测网络");
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						String result = responseinfo.result;
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {
							CommonC commonC = new Gson().fromJson(result,
									CommonC.class);
							// On code "0" the activity returns RESULT_OK to its caller and closes.
							// refresh is the empty RefreshListener method below.
							if (commonC != null && "0".equals(commonC.getCode())) {
								refresh();
								Intent i = new Intent();
								setResult(RESULT_OK, i);
								finish();
								ToastUtil.showToast(getApplicationContext(), "发布成功");
							} else {
								ToastUtil.showToast(getApplicationContext(),
										"发布失败");
								progressbar.dismiss();
							}
						} else {
							ToastUtil.showToast(getApplicationContext(), "发布失败");
							progressbar.dismiss();
						}						
					}

				});

	}
	
	
	/**
	 * Required by RefreshListener; neither this method nor refresh does anything here.
	 */
	@Override
	public void addNum(int position, boolean isadd) {
		
	}

	@Override
	public void refresh() {
		
	}
}
