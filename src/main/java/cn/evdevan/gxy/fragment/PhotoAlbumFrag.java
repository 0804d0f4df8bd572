/*
 * Builds a list of photo albums for the host activity to choose from. An optional first entry
 * covers the recent images passed in through the "latest" argument, followed by one entry per
 * MediaStore folder that holds JPEG or PNG files. Each album is a four-string array of name,
 * directory, cover path and count, which AlbumAdapter renders. The host activity must implement
 * OnPhotoAlbumEventListener, captured in onAttach. It receives the chosen directory (empty for the
 * recent entry) or a cancel notice.
 */
package cn.evdevan.gxy.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.evdevan.gxy.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册列表：第一项为最近照片，其后为含有图片的各个文件夹
 */
public class PhotoAlbumFrag extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	/**
	 * Callbacks to the host: either a chosen album's directory together with whether it is the
	 * recent-images entry, or a cancel.
	 */
	public interface OnPhotoAlbumEventListener {
		public void onListItemClicked(String dirName, boolean isLatest);

		public void onCancleClicked();
	}

	private OnPhotoAlbumEventListener mListener;

	private ListView album_list;
	private Button album_cancel_btn;
	private TextView album_title_tv;

	/** 相册：名称、路径（最近照片为空）、封面、数量 */
	private List<String[]> albums = new ArrayList<String[]>();

	/* activity必须实现接口 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface fails here at attach time, with a
			// message naming its class, instead of failing at a later call.
			mListener = (OnPhotoAlbumEventListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.getClass().getSimpleName()
					+ " must implemnt OnPhotoAlbumEventListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.frag_photo_album, null);
		album_list = (ListView) view.findViewById(R.id.album_list);
		album_cancel_btn = (Button) view.findViewById(R.id.album_cancel_btn);
		album_title_tv = (TextView) view.findViewById(R.id.album_title_tv);
		album_title_tv.setText(R.string.photo_album);
		album_cancel_btn.setText(R.string.main_cancel);

		// Cleared first because onCreateView can run again on the same fragment instance when its
		// view is recreated, which would otherwise duplicate every album.
		albums.clear();
		// getArguments() must be non-null, so the fragment has to be created with arguments; an
		// absent or empty "latest" list just omits the recent entry.
		ArrayList<String> latest = getArguments().getStringArrayList("latest");
		if (latest != null && latest.size() > 0) {
			// The recent entry uses an empty directory, which onItemClick treats as the recent
			// marker. Its cover is the first path and its count is the list size, e.g. 12 paths
			// give "12".
			albums.add(new String[] { getString(R.string.latest_image), "", latest.get(0),
					String.valueOf(latest.size()) });
		}
		albums.addAll(getImageFolders());

		album_list.setAdapter(new AlbumAdapter());
		album_list.setOnItemClickListener(this);
		album_cancel_btn.setOnClickListener(this);
		return view;
	}

	/** 按文件夹汇总所有图片 */
	private List<String[]> getImageFolders() {
		List<String[]> result = new ArrayList<String[]>();
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver resolver = getActivity().getContentResolver();
		// Only these three MIME types are matched; other image types are left out of every folder.
		String[] whereArgs = { "image/jpg", "image/jpeg", "image/png" };
		// Sorted newest first, so the first path seen for a folder becomes its cover (its most
		// recent image), and folders come out in order of their newest image.
		Cursor cursor = resolver.query(mImageUri,
				new String[] { MediaStore.Images.ImageColumns.DATA },
				MediaStore.Images.ImageColumns.MIME_TYPE + "=? or "
						+ MediaStore.Images.ImageColumns.MIME_TYPE + "=? or "
						+ MediaStore.Images.ImageColumns.MIME_TYPE + "=?",
				whereArgs,
				MediaStore.Images.ImageColumns.DATE_MODIFIED + " desc");
		// The query can return null; the folder list is then simply empty.
		if (cursor == null) {
			return result;
		}
		// LinkedHashMap keeps folders in first-seen order, preserving the date sort.
		Map<String, String[]> folders = new LinkedHashMap<String, String[]>();
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			File file = new File(path);
			// Zero-length or missing files, for which File.length() returns 0, and paths without a
			// parent directory are skipped.
			if (file.length() <= 0 || file.getParentFile() == null) {
				continue;
			}
			String dir = file.getParentFile().getAbsolutePath();
			String[] album = folders.get(dir);
			if (album == null) {
				album = new String[] { file.getParentFile().getName(), dir, path, "0" };
				folders.put(dir, album);
			}
			// The count lives as a string in slot 3, so each image parses and rewrites it: three
			// images in one folder go "0" to "1" to "2" to "3".
			album[3] = String.valueOf(Integer.parseInt(album[3]) + 1);
		}
		cursor.close();
		result.addAll(folders.values());
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position maps straight into albums because the adapter shows that list unchanged and
		// in order.
		String dir = albums.get(position)[1];
		mListener.onListItemClicked(dir, "".equals(dir));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.album_cancel_btn) {
			mListener.onCancleClicked();
		}
	}

	class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return albums.size();
		}

		@Override
		public Object getItem(int position) {
			return albums.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused when given; its child views are looked up again on each
			// call since no holder is kept.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_photo_album, null);
			}
			String[] album = albums.get(position);
			ImageView iv_album_cover = (ImageView) convertView.findViewById(R.id.iv_album_cover);
			TextView tv_album_name = (TextView) convertView.findViewById(R.id.tv_album_name);
			TextView tv_album_count = (TextView) convertView.findViewById(R.id.tv_album_count);
			// Glide loads the cover file asynchronously and centre-crops it to fill the ImageView.
			Glide.with(getActivity()).load(new File(album[2])).centerCrop().into(iv_album_cover);
			tv_album_name.setText(album[0]);
			// The count label is the number followed by 张, e.g. "3张".
			tv_album_count.setText(album[3] + "张");
			return convertView;
		}
	}
}
