/*
 * Lets the user write a post, attach up to six pictures from a picker or the camera, and publish
 * it to the server. The list listitem holds the picked file paths followed by one trailing
 * "tianjia" entry, which the grid shows as the add tile. Grid taps, dialog choices and activity
 * results all edit that list and then refresh the adapter. On publish, any pictures are first
 * Base64-encoded and uploaded, and the returned name goes into imgdata. Only then does submit post
 * the text. A successful post calls the host's RefreshListener and pops this fragment off the back
 * stack.
 */
package cn.evdevan.gxy.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.BBSActivity;
import cn.evdevan.gxy.PhotoSelectFragAty;
import cn.evdevan.gxy.R;
import cn.evdevan.gxy.adapter.PicAdapter;
import cn.evdevan.gxy.bean.CommonC;
import cn.evdevan.gxy.bean.UploadAvatarC;
import cn.evdevan.gxy.inter.RefreshListener;
import cn.evdevan.gxy.myview.CheckBoxSample;
import cn.evdevan.gxy.util.Base64Utils;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.SPUtil;
import cn.evdevan.gxy.util.ToastUtil;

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

@SuppressLint("NewApi")
public class SendBBSFragment extends BaseFragment {
	public static final String tag = "SendBBSFragment";
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_CROP_DATA = 3022;
	private static final int CAMERA_WITH_DATA = 3023;

	private BBSActivity activity;

	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.tv_topright)
	private TextView tv_topright;
	private PicAdapter picAdapter;
	@ViewInject(R.id.gridView)
	private GridView gridView;
	@ViewInject(R.id.et_content)
	private EditText et_content;

	/**
	 * Image paths in the order they were picked, always ending with the "tianjia" add-tile entry
	 * once the view is built, so the picture count is size() - 1.
	 */
	private List<String> listitem = new ArrayList<>();

	/**
	 * Name returned by the upload call, sent to submit as the imgdata query parameter; it stays
	 * empty when the post has no pictures.
	 */
	private String imgdata = "";
	private String content = "";

	private String[] items = new String[] { "选择本地图片", "拍照" };
	private File mCurrentPhotoFile;
	private File PHOTO_DIR = null;
	private RefreshListener mCallback;
	/**
	 * Tracks the anonymous checkbox; each click flips both the box and this flag so they stay in
	 * step.
	 */
	private boolean is_nm = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement RefreshListener, because a successful post calls
			// refresh() on it; the cast fails early here with a clearer message.
			mCallback = (RefreshListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement RefreshListener");
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (BBSActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.send_bbs, container, false);
		ViewUtils.inject(this, view);
		title.setText("发布动态");
		tv_topright.setText("发布");
		back_button.setImageResource(R.drawable.icon_back);
		// The click listener and adapter are set up before the sentinel is appended, so the first
		// grid shows just the add tile.
		initEvent();
		initView();
		initCb(view);
		listitem.add("tianjia");
		return view;
	}

	private void initCb(View view) {
		final CheckBoxSample cb_nm = (CheckBoxSample) view.findViewById(R.id.cb_nm);
		cb_nm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cb_nm.toggle();
				if (is_nm) {
					is_nm = false;
				} else {
					is_nm = true;
				}
			}
		});
	}

	private void initView() {
		if (picAdapter == null) {
			picAdapter = new PicAdapter(activity, listitem);
			gridView.setAdapter(picAdapter);
		} else {
			picAdapter.notifyDataSetChanged();
		}
	}

	private void initEvent() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int currentsize = listitem.size();
				// The last cell is always the add tile. With 6 pictures the size is 7, so the
				// limit toast is shown instead of the dialog. Tapping any other cell removes that
				// picture.
				if (position == listitem.size() - 1) {
					if (currentsize < 7) {
						readyShowDialog();
					} else {
						ToastUtil.showToast(activity.getApplicationContext(), "最多选取六张图片");
					}
				} else {
					listitem.remove(position);
					picAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void readyShowDialog() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			showDialog();
		} else {
			ToastUtil.showToast(activity.getApplicationContext(), "sd卡不可用");
		}
	}

	private void showDialog() {
		// Creates PHOTO_DIR before the dialog opens, because doTakePhoto builds the camera output
		// file inside it.
		initImageFile();
		new AlertDialog.Builder(activity).setTitle("上传图片").setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent intent = new Intent(getActivity(), PhotoSelectFragAty.class);
					intent.putExtra("isMultiSelect", true);
					startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
					break;
				case 1:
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
			// A millisecond timestamp gives each shot a new file name. The file is remembered in
			// mCurrentPhotoFile so the CAMERA_WITH_DATA result can read its path back.
			String mFileName = System.currentTimeMillis() + ".jpg";
			mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (Exception e) {
			ToastUtil.showToast(activity.getApplicationContext(), "未找到系统相机");
		}
	}

	private void initImageFile() {
		PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + File.separator + "healthOimage");
		if (!PHOTO_DIR.exists()) {
			PHOTO_DIR.mkdirs();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA:
				if (mIntent != null) {
					ArrayList<String> paths = mIntent.getStringArrayListExtra("paths");
					if (paths != null && paths.size() > 0) {
						int currentsize = listitem.size();
						// The tile is removed, new paths are appended, and the tile is added back
						// so it stays last. leftsize is the room left: with 2 pictures plus the
						// tile (size 3), leftsize is 4, so 5 picked paths are cut to 4, giving 6
						// pictures plus the tile.
						if (currentsize < 7) {
							listitem.remove(listitem.size()-1);
							int leftsize = 7 - currentsize;
							if (paths.size() > leftsize) {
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
			case CAMERA_WITH_DATA:
				// The camera writes to the file chosen in doTakePhoto, so its path is read back
				// from that file rather than from the result intent.
				String currentFilePath = mCurrentPhotoFile.getPath();
				if (!TextUtils.isEmpty(currentFilePath)) {
					int currentsize = listitem.size();
					// Uses the same limit as the picker: a shot is added only while fewer than 6
					// pictures are held.
					if (currentsize < 7) {
						listitem.remove(listitem.size()-1);
						listitem.add(currentFilePath);
						listitem.add("tianjia");
						picAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
		}
	}

	/**
	 * This is the first step of publishing with pictures. submit runs only after the server
	 * returns code "0" with a non-empty name. Every failure path shows a toast and dismisses the
	 * progress bar.
	 */
	private void uploadAvatar() {
		activity.progressbar.showWithStatus("正在上传...");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", activity.getToken());
		String base64imgdata = switchToBase64();
		params.addBodyParameter("imgdata", base64imgdata);
		HttpUtils http = new HttpUtils();
		// Both the connection and read timeouts are 60 seconds, since the body carries every
		// picture as Base64 text.
		http.configTimeout(60 * 1000);
		http.configSoTimeout(60 * 1000);
		String URL = "http://203.0.113.11:8080/online/picon/uploadImages";
		http.send(HttpRequest.HttpMethod.POST, URL, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				if (TextUtils.isEmpty(result) || !JsonUtils.isGoodJson(result)) {
					ToastUtil.showToast(activity.getApplicationContext(), "上传失败！");
					activity.progressbar.dismiss();
				} else {
					Gson gson = new Gson();
					UploadAvatarC uploadAvatarC = gson.fromJson(result, UploadAvatarC.class);
					if (uploadAvatarC == null || !"0".equals(uploadAvatarC.getCode())) {
						ToastUtil.showToast(activity.getApplicationContext(), "上传失败！");
						activity.progressbar.dismiss();
					} else {
						String imageName = uploadAvatarC.getResult();
						if (!TextUtils.isEmpty(imageName)) {
							// The returned name is kept in the field so that submit sends it as
							// imgdata.
							imgdata = imageName;
							submit(content);
						} else {
							ToastUtil.showToast(activity.getApplicationContext(), "上传失败！");
							activity.progressbar.dismiss();
						}

					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(activity.getApplicationContext(), "上传失败！");
				activity.progressbar.dismiss();
			}
		});

	}

	private String switchToBase64() {
		String result = "";
		// The size is reduced by one to skip the trailing add-tile entry. With two pictures and
		// the tile (size 3), the result is "A,B,", where A and B are the encoded images and each
		// one is followed by a comma.
		int lenght = listitem.size() - 1;
		for (int i = 0; i < lenght; i++) {
			String str = listitem.get(i);
			result += Base64Utils.imgToBase64(str, null) + ",";
		}
		return result;
	}

	@OnClick({ R.id.back_button })
	private void click_back_button(View view) {
		FragmentManager fm = getFragmentManager();
		fm.popBackStack();
	}

	@OnClick({ R.id.tv_topright })
	private void tv_topright(View view) {
		// The text is saved in the field because the upload callback later passes it to submit.
		content = et_content.getText().toString();
		if (TextUtils.isEmpty(content)) {
			ToastUtil.showToast(getAplicationContext(), "请填写发布内容");
		} else {
			// A size above 1 means at least one picture besides the add tile, so the upload runs
			// first. Otherwise the post is sent straight away with an empty imgdata.
			if (null != listitem && listitem.size() > 1) {
				uploadAvatar();
			} else {
				submit(content);
			}
		}
	}

	private void submit(String content) {
		activity.progressbar.showWithStatus("正在提交...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("flag", "0");
		params.addQueryStringParameter("uid", SPUtil.getStringValue(getAplicationContext(), "uid"));
		params.addBodyParameter("content", content);
		params.addQueryStringParameter("imgdata", imgdata);
		// The checked state (anonymous) is sent as is_nm "0" and the unchecked state as "1".
		if (is_nm) {
			params.addQueryStringParameter("is_nm", "0");
			Log.i("BaseFragment", "***************************匿名");
		} else {
			Log.i("BaseFragment", "***************************没匿名");
			params.addQueryStringParameter("is_nm", "1");
		}
		params.addQueryStringParameter("token", activity.getToken());
		params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		String url = "http://203.0.113.11:8080/online/picon/addPublish";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(activity.getApplicationContext(), "发布失败，请检测网络");
				activity.progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				if (TextUtils.isEmpty(result) || !JsonUtils.isGoodJson(result)) {
					ToastUtil.showToast(activity.getApplicationContext(), "发布失败");
					activity.progressbar.dismiss();
				} else {
					Gson gson = new Gson();
					CommonC commonC = gson.fromJson(result, CommonC.class);
					// The response must be valid JSON whose code is "0". Anything else shows a
					// failure toast and dismisses the progress bar.
					if (commonC == null || !"0".equals(commonC.getCode())) {
						ToastUtil.showToast(activity.getApplicationContext(), "发布失败");
						activity.progressbar.dismiss();
					} else {
						// The host refreshes its list before this fragment is popped off the back
						// stack.
						mCallback.refresh();
						FragmentManager fm = getFragmentManager();
						fm.popBackStack();
						ToastUtil.showToast(activity.getApplicationContext(), "发布成功");
					}
				}

			}
		});
	}
}
