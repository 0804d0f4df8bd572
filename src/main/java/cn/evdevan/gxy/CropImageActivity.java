/*
 * Lets the user confirm an avatar: the image at the "PATH" extra is decoded with power-of-two
 * downsampling, its centred square is previewed, and on confirm that square is scaled to 300×300
 * and written as a JPEG in the cache directory. The new file's path goes back in the result intent
 * under the same "PATH" key. The decoded bitmap is kept in a field so the confirm handler can crop
 * it again.
 */
package cn.evdevan.gxy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.util.ToastUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像裁剪：取传入图片（PATH）中间的正方形，缩放后另存为新文件，以 PATH 返回
 */
public class CropImageActivity extends BaseActivity {
	/** 头像边长 */
	private static final int AVATAR_SIZE = 300;

	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.iv_crop)
	private ImageView iv_crop;
	@ViewInject(R.id.tv_crop_ok)
	private TextView tv_crop_ok;

	/**
	 * Downsampled source image; set once in onCreate and reused by the confirm handler.
	 */
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_crop_image);
		ViewUtils.inject(this);
		title.setText("裁剪头像");

		String path = getIntent().getStringExtra("PATH");
		bitmap = decode(path);
		// A null path or an undecodable file both yield null, so the activity closes before any
		// view uses the bitmap.
		if (bitmap == null) {
			ToastUtil.showToast(getApplicationContext(), "未在存储卡中找到这个文件");
			finish();
			return;
		}
		iv_crop.setImageBitmap(centerSquare(bitmap));
	}

	/**
	 * 按屏幕大小采样读取图片
	 */
	private Bitmap decode(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions, so no pixel memory is allocated for a large
		// file.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Doubles the sample size while halving once more would still leave a side of at least
		// 1024; e.g. 4000×3000 gives sample 2, decoded as 2000×1500, since 4000/4 = 1000 stops the
		// loop.
		int sample = 1;
		while (options.outWidth / (sample * 2) >= 1024 || options.outHeight / (sample * 2) >= 1024) {
			sample *= 2;
		}
		// The second pass must turn bounds-only mode off, or decodeFile would again return no
		// bitmap.
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 取图片中间的正方形
	 */
	private Bitmap centerSquare(Bitmap src) {
		// The shorter side sets the square; e.g. 400×300 gives side 300 at offset x = 50, y = 0.
		int side = Math.min(src.getWidth(), src.getHeight());
		return Bitmap.createBitmap(src, (src.getWidth() - side) / 2, (src.getHeight() - side) / 2, side, side);
	}

	@OnClick(R.id.tv_crop_ok)
	private void tv_crop_ok(View v) {
		// Crops again from the stored bitmap rather than from the preview, then scales with
		// filtering to the fixed avatar size.
		Bitmap avatar = Bitmap.createScaledBitmap(centerSquare(bitmap), AVATAR_SIZE, AVATAR_SIZE, true);
		// The timestamp gives each confirm its own file in the app cache directory.
		File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			// Opening the stream is what can throw here; a file that cannot be created lands in
			// the catch below.
			out = new FileOutputStream(file);
			avatar.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			ToastUtil.showToast(getApplicationContext(), "保存头像失败");
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The caller reads the saved file's path from the same "PATH" key it used to pass the
		// source in.
		Intent intent = new Intent();
		intent.putExtra("PATH", file.getPath());
		setResult(RESULT_OK, intent);
		finish();
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}
}
