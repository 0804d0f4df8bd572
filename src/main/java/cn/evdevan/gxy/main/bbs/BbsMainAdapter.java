/*
 * Binds forum posts to list rows, each showing avatar, name, time, reply count, like state, an
 * optional image grid and a body that collapses to three lines with a toggle. Row actions are
 * handed back to TabBBSMainActivity: pin or unpin, delete, like or unlike, and opening the reply
 * screen with request code 110. Collapse state is kept per adapter position in a SparseArray that
 * survives across getView calls. clearRecordMap empties it; without that, states recorded for old
 * positions would be applied to whatever item later occupies them.
 */
package cn.evdevan.gxy.main.bbs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evdevan.gxy.R;
import cn.evdevan.gxy.ViewPagerActivity;
import cn.evdevan.gxy.adapter.PicGvAdapter;
import cn.evdevan.gxy.bean.BBSItem;
import cn.evdevan.gxy.main.TabBBSMainActivity;
import cn.evdevan.gxy.myview.CircularImage;
import cn.evdevan.gxy.myview.MyGridView;
import cn.evdevan.gxy.util.SPUtil;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BbsMainAdapter extends BaseAdapter {
	/**
	 * Replaced in the constructor by the caller's own list reference, so changes the activity
	 * makes to that list show up here after a data-set refresh.
	 */
	private List<BBSItem> listitem = new ArrayList<BBSItem>();
	private Context context = null;
	private TabBBSMainActivity bbsactivity = null;
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig config;
	
	private final int MAX_LINE_COUNT = 3;
	/**
	 * UNKNOW means the body has not been measured yet. NOT_OVERFLOW means it fits in
	 * MAX_LINE_COUNT lines. COLLAPSED and EXPANDED apply only to longer bodies and say which form
	 * is currently shown.
	 */
	private final int STATE_UNKNOW = -1;
	private final int STATE_NOT_OVERFLOW = 1;
	private final int STATE_COLLAPSED = 2;
	private final int STATE_EXPANDED = 3;
	/**
	 * Keyed by adapter position, not by post id, so it stays correct only while positions keep
	 * pointing at the same posts.
	 */
	private SparseArray<Integer> mTextStateList;//按位置记录正文的展开状态

	public BbsMainAdapter(Context context, TabBBSMainActivity bbsactivity, List<BBSItem> listitem) {
		super();
		this.bbsactivity = bbsactivity;
		this.context = context;
		this.listitem = listitem;
		// One BitmapUtils instance serves all rows; the config shows the default head drawable
		// both while an avatar loads and when loading fails.
		bitmapUtils = new BitmapUtils(context);
		config = new BitmapDisplayConfig();
		config.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.mine_head));
		config.setLoadingDrawable(context.getResources().getDrawable(R.drawable.mine_head));
		mTextStateList = new SparseArray<>();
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
        // A second final reference to the same holder, used inside the like listeners.
        final ViewHolder viewHolder; 
        if (convertView == null) {
        	holder = new ViewHolder();
        	convertView = LayoutInflater.from(context).inflate(R.layout.bbslist_item, null);
        	holder.iv_user_img = (CircularImage)convertView.findViewById(R.id.iv_user_img);
        	holder.tv_user_name = (TextView)convertView.findViewById(R.id.tv_user_name);
        	holder.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
        	holder.gridView = (MyGridView)convertView.findViewById(R.id.gridView);
        	holder.tv_fb_time = (TextView)convertView.findViewById(R.id.tv_fb_time);
        	holder.tv_hf_nums = (TextView)convertView.findViewById(R.id.tv_hf_nums);
        	holder.iv_zan_nums = (ImageView)convertView.findViewById(R.id.iv_zan_nums);
        	holder.tv_del = (TextView)convertView.findViewById(R.id.tv_del);
        	holder.tv_zd = (TextView)convertView.findViewById(R.id.tv_zd);
			holder.tv_top_status = (TextView)convertView.findViewById(R.id.tv_top_status);
			holder.expandOrCollapse = (TextView) convertView.findViewById(R.id.tv_expand_or_collapse);
			holder.tv_zan_nums = (TextView)convertView.findViewById(R.id.tv_zan_nums);
			holder.ll_bbs_content = (LinearLayout)convertView.findViewById(R.id.ll_bbs_content);
			holder.ll_msg = (LinearLayout)convertView.findViewById(R.id.ll_msg);
			holder.ll_zan = (LinearLayout)convertView.findViewById(R.id.ll_zan);
            convertView.setTag(holder);  
        } else {
        	// A recycled row still carries the previous item's settings, so optional views are
        	// hidden and the pin label restored here. Each is made visible again below only if the
        	// current item needs it.
        	holder = (ViewHolder) convertView.getTag();
        	holder.gridView.setVisibility(View.GONE);
        	holder.tv_del.setVisibility(View.GONE);
        	holder.tv_zd.setVisibility(View.GONE);
			holder.tv_top_status.setVisibility(View.GONE);
			holder.expandOrCollapse.setVisibility(View.GONE);
			holder.tv_zd.setText("置顶");
        }
        viewHolder = holder;
        final BBSItem item = listitem.get(position);
        final String id = item.getId();
        final String userid = item.getUserid();
        final String zd = item.getZd();
        String user_img = item.getUser_img();
        final int zanCount = item.getZanCount();
        final String iszan = item.getIszan();
        // The int is concatenated into a String because setText(int) would treat the count as a
        // resource id.
        holder.tv_zan_nums.setText(""+zanCount);
         
        if (!TextUtils.isEmpty(user_img)) {
			bitmapUtils.display(holder.iv_user_img, user_img, config);
		} else {
			holder.iv_user_img.setImageResource(R.drawable.mine_head);
		}
        
        holder.tv_user_name.setText(item.getUser_name());
        String now_ = item.getNow_();
        if (!TextUtils.isEmpty(now_)) {
        	holder.tv_fb_time.setText(now_);
		} else {
			holder.tv_fb_time.setText("");
		}
        holder.tv_hf_nums.setText(item.getHf_nums());
        
        final List<String> img = item.getImg();
        // When there are no images the grid is not touched, so on a recycled row it stays hidden
        // from the reset above.
        if (img!=null&&img.size()>0) {
        	holder.gridView.setVisibility(View.VISIBLE);
        	PicGvAdapter adapter = new PicGvAdapter(context, img);
        	holder.gridView.setAdapter(adapter);
		}
        //显示赞信息
        if("1".equals(iszan)) {
        	holder.iv_zan_nums.setBackgroundResource(R.drawable.bbs_zan);
        	holder.tv_zan_nums.setTextColor(Color.parseColor("#00D59D"));
        } else if("0".equals(iszan)) {
        	holder.iv_zan_nums.setBackgroundResource(R.drawable.bbs_zan_no);
        	holder.tv_zan_nums.setTextColor(Color.parseColor("#9E9E9E"));
        }
        
        if (zd.equals("1")) {
        	
		}
        String qx = item.getQx();
        // With qx "1" both delete and pin are shown, and the pin label switches to unpin when the
        // post is already pinned. Otherwise delete appears only when the post's userid equals the
        // stored "uid".
        if (qx.equals("1")) {
           	holder.tv_del.setVisibility(View.VISIBLE);
        	holder.tv_zd.setVisibility(View.VISIBLE);
        	if(zd.equals("1")){
        		holder.tv_zd.setText("取消置顶");
        	}
		} else{
			String uid = SPUtil.getStringValue(context.getApplicationContext(), "uid");
			if(userid.equals(uid)){
				holder.tv_del.setVisibility(View.VISIBLE);
        	}
		}
        // Passes false to unpin an already pinned post (zd "1") and true to pin any other.
        holder.tv_zd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (zd.equals("1")) {
					bbsactivity.excueTop(id, false);
				}else{
					bbsactivity.excueTop(id, true);
				}
			}
		});
        holder.tv_del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bbsactivity.delete(id, position);
			}
		});
        // Reads iszan from the item at click time rather than the value captured at bind time,
        // recolours the icon at once, and hands the new count to the activity. For example, with a
        // bound count of 4, liking sends 5 and unliking sends 3. Unliking at a count of 0 sends
        // nothing, although the icon still turns grey.
        OnClickListener zanListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if("0".equals(item.getIszan())) {
					viewHolder.iv_zan_nums.setBackgroundResource(R.drawable.bbs_zan);
					viewHolder.tv_zan_nums.setTextColor(Color.parseColor("#00D59D"));
					bbsactivity.addZan(id, position, zanCount+1);
				} else if("1".equals(item.getIszan())) {
					viewHolder.iv_zan_nums.setBackgroundResource(R.drawable.bbs_zan_no);		
					viewHolder.tv_zan_nums.setTextColor(Color.parseColor("#9E9E9E"));
					if (zanCount>0) {
						bbsactivity.cacelZan(id, position, zanCount-1);
					}
				}
			}
		};
		holder.tv_zan_nums.setOnClickListener(zanListener);
        // Records the selected position first, then opens the reply screen for result (request
        // code 110) with the post id, its position and the serialised item.
        holder.ll_bbs_content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				bbsactivity.selectposition(position);
				Bundle bundle = new Bundle();
				bundle.putString("mid", id);
				bundle.putInt("position", position);
				bundle.putSerializable("item", item);
				Intent intent = new Intent(bbsactivity, BBSReplyActivity.class);
				intent.putExtras(bundle);
				bbsactivity.startActivityForResult(intent, 110);
			}
		});
        // Same like and unlike logic as zanListener, attached to the whole like area.
        holder.ll_zan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if("0".equals(item.getIszan())) {
					viewHolder.iv_zan_nums.setBackgroundResource(R.drawable.bbs_zan);
					viewHolder.tv_zan_nums.setTextColor(Color.parseColor("#00D59D"));
					bbsactivity.addZan(id, position, zanCount+1);
				} else if("1".equals(item.getIszan())) {
					viewHolder.iv_zan_nums.setBackgroundResource(R.drawable.bbs_zan_no);		
					viewHolder.tv_zan_nums.setTextColor(Color.parseColor("#9E9E9E"));
					if (zanCount>0) {
						bbsactivity.cacelZan(id, position, zanCount-1);
					}
				}
			}
		});
        // The position parameter here shadows the outer one: it is the index of the tapped image
        // within this post's grid, passed as "item" together with the full image list as
        // "piclist".
        holder.gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 此处把List传过去
				Intent intent = new Intent(context, ViewPagerActivity.class);
				intent.putExtra("piclist", (Serializable) img);
				// 此处将点击的image的position传过去
				Bundle bundle = new Bundle();
				bundle.putInt("item", position);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});

		// Positions never measured yet come back as STATE_UNKNOW.
		int state = mTextStateList.get(position, STATE_UNKNOW);
        // 根据state设置TextView
		if(state == STATE_UNKNOW){
			// Line count is only known after layout, so a one-shot pre-draw listener, removed on
			// its first call, measures the body before it is drawn. For example, a five-line body
			// is cut to three lines with the toggle shown and recorded as COLLAPSED; a two-line
			// body is recorded as NOT_OVERFLOW. Returning true lets that frame draw.
			holder.tv_content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {

					holder.tv_content.getViewTreeObserver().removeOnPreDrawListener(this);
					// 如果内容显示的行数超过最大显示行数
					if (holder.tv_content.getLineCount() > MAX_LINE_COUNT) {
						holder.tv_content.setMaxLines(MAX_LINE_COUNT);
						holder.expandOrCollapse.setVisibility(View.VISIBLE);
						holder.expandOrCollapse.setText("全文");
						mTextStateList.put(position, STATE_COLLAPSED);
					} else {
						holder.expandOrCollapse.setVisibility(View.GONE);
						mTextStateList.put(position, STATE_NOT_OVERFLOW);
					}
					return true;
				}
			});
			// The limit is lifted before setting the text so the measurement counts every line; a
			// recycled row may still be capped at three from its previous item.
			holder.tv_content.setMaxLines(Integer.MAX_VALUE);
			holder.tv_content.setText(item.getContent());
		}else{
			// States already known are re-applied directly, with no measurement pass.
			switch (state) {
				case STATE_NOT_OVERFLOW:
					holder.expandOrCollapse.setVisibility(View.GONE);
					break;
				case STATE_COLLAPSED:
					holder.tv_content.setMaxLines(MAX_LINE_COUNT);
					holder.expandOrCollapse.setVisibility(View.VISIBLE);
					holder.expandOrCollapse.setText("全文");
					break;
				case STATE_EXPANDED:
					holder.tv_content.setMaxLines(Integer.MAX_VALUE);
					holder.expandOrCollapse.setVisibility(View.VISIBLE);
					holder.expandOrCollapse.setText("收起");
					break;
			}
			holder.tv_content.setText(item.getContent());
		}

		// Reads the state at click time and flips between COLLAPSED and EXPANDED, storing the new
		// state. Clicks in any other state are ignored.
		holder.expandOrCollapse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int state = mTextStateList.get(position, STATE_UNKNOW);
				if (state == STATE_COLLAPSED) {
					holder.tv_content.setMaxLines(Integer.MAX_VALUE);
					holder.expandOrCollapse.setText("收起");
					mTextStateList.put(position, STATE_EXPANDED);
				} else if (state == STATE_EXPANDED) {
					holder.tv_content.setMaxLines(MAX_LINE_COUNT);
					holder.expandOrCollapse.setText("全文");
					mTextStateList.put(position, STATE_COLLAPSED);
				}				
			}
		});
        return convertView;
	}
	/**
	 * 清空SparseArray上一次的绑定数据
	 */
	public void clearRecordMap() {
		mTextStateList.clear();
	}

    /**
     * Holds the row's child views, found once per inflated row and stored as the view's tag so
     * recycled rows skip findViewById.
     */
    static class ViewHolder {
    	CircularImage iv_user_img;
    	TextView tv_user_name;
    	TextView tv_content;
    	MyGridView gridView;
    	TextView tv_fb_time;
    	TextView tv_hf_nums;
    	public ImageView iv_zan_nums;
    	TextView  tv_del;
    	TextView tv_zan_nums;
    	TextView  tv_zd;
    	TextView  tv_top_status;
    	TextView  expandOrCollapse;//全文View
		public LinearLayout ll_bbs_content;
		public LinearLayout ll_msg;
		public LinearLayout ll_zan;
    }
    
    /**
     * Linear scan that returns true at the first element equal to targetValue, and false when none
     * match or the array is empty.
     */
    public static boolean useLoop(String[] arr, String targetValue) {
    	for (String value : arr) {
    		if (value.equals(targetValue)) {
    			return true;
    		}
    	}
    	return false;
	}
    
}
