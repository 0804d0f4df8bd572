/*
 * Hosts photo picking in a single container that switches between a photo wall and an album list,
 * and returns the chosen paths to the caller under the "paths" extra. It starts on the wall with
 * currentCode set to LATEST_CODE. The wall's left button swaps in the album list, handing it the
 * latest photo list, and picking an album swaps the wall back with that directory and a matching
 * code. Both fragments are created once and reused, with fresh arguments set before each replace.
 * Every exit sets RESULT_OK; cancelling attaches no intent, so callers must check for the missing
 * "paths" extra.
 */
package cn.evdevan.gxy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Window;

import cn.evdevan.gxy.fragment.PhotoAlbumFrag;
import cn.evdevan.gxy.fragment.PhotoWallFrag;

import java.util.ArrayList;

public class PhotoSelectFragAty extends FragmentActivity implements
		PhotoAlbumFrag.OnPhotoAlbumEventListener, PhotoWallFrag.OnPhotoWallEventListerner {
	
	private FragmentManager fragmentManager;
	/** 在点击标题列表头部时,使用的CODE*/
	private static final int LATEST_CODE = 200;
	/** 在点击标题列表其他部分时,使用的CODE*/
	private static final int ELSE_CODE = 100;
	/** 当前代码*/
	private int currentCode;
	
	/** 最大选择图片数量*/
	private static final int MAX_COUNT = 100;
	/** 标识是否可以多选*/
	private boolean isMultiSelect = true;
	/**相册列表页面*/
	private PhotoAlbumFrag mPhotoAlbumFrag;
	/**相册内容页面*/
	private PhotoWallFrag mPhotoWallFrag;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aty_photo_select_frag);
		Log.i("tag", getClass().getSimpleName());
		Intent intent = getIntent();
		Log.i("tag", "接收到的intent = " + intent);
		if (intent!=null) {
			// Multi-select defaults to true when the caller did not pass the extra.
			isMultiSelect = intent.getBooleanExtra("isMultiSelect", true);
		}
		fragmentManager = getSupportFragmentManager();
		currentCode = LATEST_CODE;
		initFrag();
		
	}
	
	/**
	 * 加载碎片
	 */
	private void initFrag(){
		//碎片的生成
		mPhotoAlbumFrag = new PhotoAlbumFrag();
		// Only the wall is added now; the album fragment is shown later by onLeftButtonClicked.
		mPhotoWallFrag = new PhotoWallFrag();
		
		FragmentTransaction ft = fragmentManager.beginTransaction();
		//填充标准页面
		Bundle args = new Bundle();
		args.putBoolean("isMultiSelect", isMultiSelect);
		args.putInt("currentCode", currentCode);
		mPhotoWallFrag.setArguments(args);
		//设置标准页面
		ft.add(R.id.fl_frag_content, mPhotoWallFrag);
		//提交设置的标准页面
		ft.commit();
		
	}

	@Override
	public void onListItemClicked(String dirName, boolean isLatest) {
		// The header of the album list maps to LATEST_CODE (200), and any other row maps to
		// ELSE_CODE (100). The wall receives this code along with the directory path.
		if (isLatest) {
			currentCode = LATEST_CODE;
		}else {
			currentCode = ELSE_CODE;
		}
		FragmentTransaction ft = fragmentManager.beginTransaction();
		Bundle args = new Bundle();
		args.putBoolean("isMultiSelect", isMultiSelect);
		args.putInt("currentCode", currentCode);
		args.putString("path", dirName);
		// The same wall instance is reused, so its arguments are replaced on every album pick
		// before it is swapped back in.
		mPhotoWallFrag.setArguments(args);
		ft.replace(R.id.fl_frag_content, mPhotoWallFrag);
		ft.commit();
	}

	@Override
	public void onCancleClicked() {
		// Cancel also reports RESULT_OK, but with no data intent, which is how callers tell it
		// apart from a confirmed selection.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onLeftButtonClicked(ArrayList<String> photoList) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		Bundle args = new Bundle();
		// The album list always receives LATEST_CODE here, regardless of the current code.
		args.putInt("currentCode", LATEST_CODE);
		args.putStringArrayList("latest", photoList);
		mPhotoAlbumFrag.setArguments(args);
		ft.replace(R.id.fl_frag_content, mPhotoAlbumFrag);
		ft.commit();
	}

	@Override
	public void onRightButtonConfirmClicked(ArrayList<String> selectedPhotoList) {
		Intent selectPhotos = new Intent();
		selectPhotos.putStringArrayListExtra("paths", selectedPhotoList);
		
		setResult(RESULT_OK, selectPhotos);
		finish();
	}

	@Override
	public void onRightButtonCancleClicked() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onGvItemClicked(ArrayList<String> selectedPhotoList) {
		// A tap on a wall item ends the activity with that selection, in the same way as the
		// confirm button.
		Intent selectPhotos = new Intent();
		selectPhotos.putStringArrayListExtra("paths", selectedPhotoList);
		setResult(RESULT_OK, selectPhotos);
		finish();
	}

}
