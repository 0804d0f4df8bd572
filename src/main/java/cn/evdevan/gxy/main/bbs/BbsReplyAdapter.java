/*
 * Binds the replies under a post to rows showing avatar, name, content and time. Rows reuse
 * recycled views through a tagged holder. The delete link appears only on replies whose userid
 * matches the stored "uid", and it calls back into BBSReplyActivity.delete with the reply id and
 * position. Tapping an avatar opens a RongIM private chat with that reply's author.
 */
package cn.evdevan.gxy.main.bbs;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evdevan.gxy.R;
import cn.evdevan.gxy.bean.BBSReply;
import cn.evdevan.gxy.myview.CircularImage;
import cn.evdevan.gxy.util.SPUtil;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

public class BbsReplyAdapter extends BaseAdapter {
	private List<BBSReply> listitem = new ArrayList<BBSReply>();
	private Context context = null;
	private BitmapUtils bitmapUtils;
	private BBSReplyActivity bbsreply = null;
	private BitmapDisplayConfig config;

	public BbsReplyAdapter(Context context, BBSReplyActivity bbsreply, List<BBSReply> listitem) {
		super();
		this.bbsreply = bbsreply;
		this.context = context;
		this.listitem = listitem;
		bitmapUtils = new BitmapUtils(context);
		config = new BitmapDisplayConfig();
		config.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.mine_head));
		config.setLoadingDrawable(context.getResources().getDrawable(R.drawable.mine_head));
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
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
        if (convertView == null) {
        	holder = new ViewHolder();
        	convertView = LayoutInflater.from(context).inflate(R.layout.bbsreply_item, null);
        	holder.iv_user_img = (CircularImage)convertView.findViewById(R.id.iv_user_img);
        	holder.tv_user_name = (TextView)convertView.findViewById(R.id.tv_user_name);
        	holder.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
        	holder.tv_hf_time = (TextView) convertView.findViewById(R.id.tv_hf_time);
        	holder.tv_delete = (TextView)convertView.findViewById(R.id.tv_delete);
            convertView.setTag(holder);  
        } else {
        	holder = (ViewHolder) convertView.getTag();
        	// Recycled rows start with delete hidden, so a row reused from the user's own reply
        	// does not keep the link for someone else's; it is shown again below only on a match.
        	holder.tv_delete.setVisibility(View.GONE);
        }
        final BBSReply item = listitem.get(position);
        String user_img = item.getUser_img();
        final String id = item.getId();
        final String userid = item.getUserid();
        // An empty or null avatar URL falls back to the default head; otherwise BitmapUtils shows
        // that same drawable while loading or on failure.
        if (!TextUtils.isEmpty(user_img)) {
			bitmapUtils.display(holder.iv_user_img, user_img, config);
		} else {
			holder.iv_user_img.setImageResource(R.drawable.mine_head);
		}
        holder.tv_user_name.setText(item.getUser_name());
        holder.tv_content.setText(item.getContent());
        String hf_time = item.getHf_time();
        if (!TextUtils.isEmpty(hf_time)) {
        	holder.tv_hf_time.setText(hf_time);
		} else {
			holder.tv_hf_time.setText("");
		}
        // The stored uid is read on each bind and compared with the reply author to decide whether
        // delete is shown.
        String uid = SPUtil.getStringValue(context.getApplicationContext(), "uid");
		if(userid.equals(uid)){
			holder.tv_delete.setVisibility(View.VISIBLE);
    	}
        // Attached on every row, but it can only be clicked where the delete link was made visible
        // above.
        holder.tv_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bbsreply.delete(id, position);
			}
		});
        
        holder.iv_user_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Starts a one-to-one chat from the reply activity, using the author's userid as
				// the target and their name as the chat title.
				RongIM.getInstance().startPrivateChat(bbsreply, item.getUserid(), item.getUser_name());
			}
		});

        return convertView;
	}
   static class ViewHolder {
    	CircularImage iv_user_img;
    	TextView tv_user_name;
    	TextView tv_content;
    	TextView tv_hf_time;
    	TextView tv_delete;
    }
}
