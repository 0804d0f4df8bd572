/*
 * A photo picker grid that shows either the most recently modified images from the MediaStore or
 * the images in one folder. The fragment arguments choose the source through currentCode, pick
 * single or multi select, and give the folder path. The host activity must implement
 * OnPhotoWallEventListerner, which onAttach binds, and every button and selection event is passed
 * to it. In single-select mode a tap returns that one path at once. In multi-select mode the right
 * button gathers the checked positions from the adapter's selection map and returns their paths.
 */
package cn.evdevan.gxy.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.evdevan.gxy.R;
import cn.evdevan.gxy.adapter.PhotoWallAdapter;
import cn.evdevan.gxy.util.Utility;

import java.io.File;
import java.util.ArrayList;

public class PhotoWallFrag extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	private static final String TAG = "PhotoWallFrag";

	/**
	 * Upper limit on how many recent images are collected.
	 */
	private static final int MAX_COUNT = 100;// 默认取最近的100张图片

	/**
	 * currentCode value that loads the images of the folder named by the "path" argument.
	 */
	private static final int ELSE_CODE = 100;// 代表其他文件夹
	/**
	 * currentCode value that loads recent images from the MediaStore.
	 */
	private static final int LATEST_CODE = 200;// 代表最近

	private GridView mPhotoWall;// 相册Gridview
	private Button topbar_left_btn; // 标题栏的左边按钮
	private Button topbar_right_btn;// 标题栏的右边按钮
	private TextView topbar_title_tv;// 标题栏的中部tv

	private ArrayList<String> list;//所有图片列表
	private ArrayList<String> latestImageList;//最新图片列表
	private String folderPath;// 来自哪个文件夹的列表
	private String title;
	private PhotoWallAdapter adapter;

	/**
	 * Replaced by the "isMultiSelect" argument in onCreateView; false means a single tap returns
	 * one image.
	 */
	private boolean isMultiSelect = true;// 默认不是单选，单选时点一张即返回
	/**
	 * Any currentCode other than the two codes leaves list and title unassigned.
	 */
	private int currentCode = -1;

	/**
	 * Callbacks the host activity receives for the two top-bar buttons and for single-select taps.
	 */
	public interface OnPhotoWallEventListerner {
		public void onLeftButtonClicked(ArrayList<String> latestImageList);

		public void onRightButtonCancleClicked();

		public void onRightButtonConfirmClicked(ArrayList<String> selectImageList);

		public void onGvItemClicked(ArrayList<String> selectImageList);
	}

	// 声明一个自定义的监听事件类型的对象
	private OnPhotoWallEventListerner mListener;

	/* activity必须实现接口 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface fails here with a message naming its
			// class.
			mListener = (OnPhotoWallEventListerner) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.getClass().getSimpleName()
					+ " must implemnt OnPhotoWallEventListerner");

		}
	}

	/* 实现视图的展现 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.frag_photo_wall, null);
		init(view);
		registeListener();

		Bundle bundle = getArguments();
		// Bundle returns false and 0 for missing keys, so an argument-less fragment is
		// single-select and loads neither source.
		isMultiSelect = bundle.getBoolean("isMultiSelect");
		currentCode = bundle.getInt("currentCode");
		if (currentCode == LATEST_CODE) {
			// In recent mode list and latestImageList point to the same list, which both
			// onItemClick and the left button use.
			list = latestImageList = getLatestImagePaths(MAX_COUNT);
			title = getString(R.string.latest_image);
		} else if (currentCode == ELSE_CODE) {
			folderPath = bundle.getString("path");
			list = getAllImagePathsByFolder(folderPath);
			// The title is the last path segment, e.g. "/sdcard/DCIM/Camera" gives "Camera".
			title = folderPath.substring(folderPath.lastIndexOf("/") + 1);
		}
		// 显示按钮
		if (isMultiSelect) {
			topbar_right_btn.setVisibility(View.VISIBLE);
			topbar_right_btn.setText(R.string.main_confirm);
		} else {
			topbar_right_btn.setVisibility(View.VISIBLE);
			topbar_right_btn.setText(R.string.main_cancel);
		}
		topbar_title_tv.setText(title);
		// 设置适配器
		adapter = new PhotoWallAdapter(getActivity(), list, isMultiSelect);
		mPhotoWall.setAdapter(adapter);
		return view;
	}

	/* 获取控件 */
	private void init(View view) {
		mPhotoWall = (GridView) view.findViewById(R.id.photo_wall_grid);
		topbar_left_btn = (Button) view.findViewById(R.id.topbar_left_btn);
		topbar_right_btn = (Button) view.findViewById(R.id.topbar_right_btn);
		topbar_title_tv = (TextView) view.findViewById(R.id.topbar_title_tv);
		// 返回
		topbar_left_btn.setVisibility(View.VISIBLE);
		topbar_left_btn.setText(R.string.photo_album);
	}

	/* 注册监听事件 */
	private void registeListener() {
		mPhotoWall.setOnItemClickListener(this);
		topbar_left_btn.setOnClickListener(this);
		topbar_right_btn.setOnClickListener(this);
	}

	/** 根据文件夹名称获取文件夹下面的图片paths,并且 文件大小>0 返回集合形式 */
	private ArrayList<String> getAllImagePathsByFolder(String path) {
		File folder = new File(path);// 定义文件夹
		String[] fileNames = folder.list();//获得该文件夹下所有文件的名字
		// File.list gives null when the path is not a readable directory; an empty folder also
		// yields null.
		if(fileNames==null||fileNames.length==0){
			return null;
		}else{
			ArrayList<String> result = new ArrayList<String>();
			// Walks the names from last to first, reversing the order that list() returned.
			for (int i = fileNames.length-1; i >=0; i--) {
				String filename = fileNames[i];
				if (Utility.isImage(filename)) {
					String file = path + File.separator + filename;
					File imgFilee = new File(file);
					// length() is 0 for empty or missing files, so those are left out.
					if (imgFilee.length()>0) {
						result.add(file);
					}
				}
			}
			return result;
		}
	}
	/**
	 * 最新的图片paths,并且 文件大小>0 返回集合形式
	 * 
	 * @param maxCount最大限制数
	 * */
	private ArrayList<String> getLatestImagePaths(int maxCount) {
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver resolver = getActivity().getContentResolver();
		// Fill the three "?" placeholders, limiting the query to JPG, JPEG and PNG MIME types.
		String[] whereArgs={"image/jpg","image/jpeg","image/png"};
		Cursor cursor = resolver.query(mImageUri,// 图片
				new String[] { MediaStore.Images.ImageColumns.DATA },// 图片的路径
				MediaStore.Images.ImageColumns.MIME_TYPE + "=? or "
		                + MediaStore.Images.ImageColumns.MIME_TYPE + "=? or "
		                + MediaStore.Images.ImageColumns.MIME_TYPE + "=?",// 文件类型
				whereArgs,
				MediaStore.Images.ImageColumns.DATE_MODIFIED);
		if (cursor != null) {
			// Rows are sorted by ascending modification date, so starting at the last row and
			// moving back yields the newest first.
			if (cursor.moveToLast()) {// 游标移动到最后
				ArrayList<String> result = new ArrayList<String>();
				do {
					String path = cursor.getString(0);
					if (new File(path).length()>0) {
						result.add(path);
					}
				} while (result.size() < maxCount && cursor.moveToPrevious());// 向前移
				cursor.close();
				return result;
			} else {
				cursor.close();
				return null;
			}
		} else {
			return null;
		}

	}

	/**
	 * 获取选择的图片
	 * */
	public ArrayList<String> getSelectImagePaths() {
		// Keys are grid positions; get returns false for positions never touched, and null is
		// returned when the map is empty.
		SparseBooleanArray sMap = adapter.getSelectionMap();
		if (sMap.size() == 0) {
			return null;
		} else {
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < this.list.size(); i++) {// 遍历整个索引——选择的Map
				if (sMap.get(i)) {
					list.add(this.list.get(i));
					Log.i(TAG, "*************************************获取到的图片路径是="+ this.list.get(i));
				}
			}
			return list;
		}

	}

	/** 当点击gridview每一项的 时候执行 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only single-select mode reacts here; in multi-select mode taps are not handled in this
		// method.
		if (!isMultiSelect) {
			if (currentCode == LATEST_CODE) {
				list =latestImageList;
			}
			ArrayList<String> resultlList = new ArrayList<String>();
			resultlList.add(list.get(position));
			mListener.onGvItemClicked(resultlList);
		}
	}

	/* 当点击左右按钮时执行的方法 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.topbar_left_btn:
			// latestImageList is assigned only in recent mode, so in folder mode null is passed.
			mListener.onLeftButtonClicked(latestImageList);
			break;
		case R.id.topbar_right_btn:
			// Matching the label against the cancel string tells single-select (cancel) apart from
			// multi-select (confirm).
			if (topbar_right_btn.getText().toString()
					.equals(getString(R.string.main_cancel))) {
				mListener.onRightButtonCancleClicked();
			} else {
				mListener.onRightButtonConfirmClicked(getSelectImagePaths());
			}
			break;
		}
	}

}
