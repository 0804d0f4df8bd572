/*
 * Fills a list with patient rows, each showing a round face image, a name and an id, plus a chat
 * icon. Rows are recycled through a ViewHolder kept in the view's tag, so getView only inflates a
 * layout when the list hands it no old view. The BitmapUtils instance and display config are built
 * once in the constructor and shared by every row's image load. Clicking a row's chat icon hands
 * that row's id and name to RongIM to open a private chat.
 */
package cn.evdevan.gxy.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.R;
import cn.evdevan.gxy.bean.PatientJiaoliu;
import cn.evdevan.gxy.myview.CircularImage;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

public class PatientAdapter extends BaseAdapter {
	/**
	 * Replaced by the caller's list in the constructor, so the adapter reads and indexes the
	 * caller's own list object.
	 */
	private List<PatientJiaoliu> listitem = new ArrayList<PatientJiaoliu>();
	private Context context = null;
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig config;

	public PatientAdapter(Context con, List<PatientJiaoliu> list) {
		this.context = con;
		this.listitem = list;

		bitmapUtils = new BitmapUtils(con);
		// The same face drawable serves as placeholder while loading and as fallback when loading
		// fails, so a row shows the face in both cases.
		config = new BitmapDisplayConfig();
		config.setLoadFailedDrawable(con.getResources().getDrawable(
				R.drawable.face));
		config.setLoadingDrawable(con.getResources().getDrawable(
				R.drawable.face));
	}

	@Override
	public int getCount() {
		return listitem.size();
	}

	@Override
	public Object getItem(int position) {
		return listitem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		CircularImage iv_face;
		TextView tv_user_name, tv_id;
		ImageView iv_chat;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.patient_item, null);
			holder.iv_face = (CircularImage) convertView
					.findViewById(R.id.iv_face);
			holder.tv_user_name = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			holder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			holder.iv_chat = (ImageView) convertView
					.findViewById(R.id.iv_chat);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PatientJiaoliu list = listitem.get(position);

		// A null or empty name shows the fixed label 匿名 rather than a blank field.
		if (!TextUtils.isEmpty(list.getUser_name())) {
			holder.tv_user_name.setText(list.getUser_name());
		} else {
			holder.tv_user_name.setText("匿名");
		}
		holder.tv_id.setText(list.getId());
		String url = list.getPhoto();
		// Loading starts only when the photo URL is present; a null or empty URL shows the face drawable.
		if (!TextUtils.isEmpty(url)) {
			bitmapUtils.display(holder.iv_face, url, config);
		} else {
			holder.iv_face.setImageResource(R.drawable.face);
		}

		// A new listener is set on every bind, so a recycled row's chat icon targets the patient
		// now bound to it, captured through the final local list.
		holder.iv_chat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RongIM.getInstance().startPrivateChat(context, list.getId(), list.getUser_name());
			}
		});
		return convertView;
	}
}
