/*
 * Shows a grid of forum posts that loads page by page with pull-to-refresh, either the whole forum
 * or only the user's own posts, chosen by the "type" intent extra. Every load request appends to
 * listitem and ends in showview, which builds or repaints the adapter and stops the spinners. Like
 * toggles change the item on screen first and roll it back unless the server confirms. Delete
 * removes one row, while pin and unpin reload the whole list. Reply counts are kept in step by a
 * broadcast receiver, by EventBus events and by activity results; the receiver and the EventBus
 * subscription are set up in onCreate and released in onDestroy.
 */
package cn.evdevan.gxy.main;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.BaseActivity;
import cn.evdevan.gxy.R;
import cn.evdevan.gxy.bean.BBSItem;
import cn.evdevan.gxy.bean.BBSListC;
import cn.evdevan.gxy.bean.CommonC;
import cn.evdevan.gxy.bean.ModelC;
import cn.evdevan.gxy.event.OperateEvent;
import cn.evdevan.gxy.inter.RefreshListener;
import cn.evdevan.gxy.main.bbs.BbsMainAdapter;
import cn.evdevan.gxy.main.bbs.SendBBSActivity;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.LogUtil;
import cn.evdevan.gxy.util.SPUtil;
import cn.evdevan.gxy.util.ToastUtil;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabBBSMainActivity extends BaseActivity implements RefreshListener {
	/**
	 * Created lazily in showview, so it stays null until the first load request has finished;
	 * refresh and pull-down check for null before using it.
	 */
	private BbsMainAdapter bbsMainAdapter = null;
	// 论坛      type=0
	// 我的发布   type==1
	@ViewInject(R.id.tv_topright)
	private TextView tv_topright;

	@ViewInject(R.id.gv_list)
	private PullToRefreshGridView gv_list;

	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.search_button)
	private ImageView search_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	/**
	 * Besides picking the title, it picks the request parameter name in getDate: "uid" for own
	 * posts, "userid" for the forum.
	 */
	private int type;

	/**
	 * The list handed to the adapter in showview; positions passed to the methods below are
	 * indexes into it, and each change is followed by notifyDataSetChanged.
	 */
	private List<BBSItem> listitem = new ArrayList<>();
	/**
	 * Page number sent as page_nums, starting at 1. Pull-up raises it before the request, and a
	 * failed or empty result lowers it again, so it never drops below 1. Example: page 3 comes
	 * back empty, page returns to 2, and the next pull-up asks for 3 again.
	 */
	private int page = 1;
	public SVProgressHUD progressbar;
	/**
	 * Index of the post last passed to selectposition(); the broadcast receiver applies
	 * reply-count changes to this index.
	 */
	private int selectposition = 0;
	/**
	 * Replaces the item only when the index still holds a post with the same id. After a reload or
	 * a delete, position 5 may hold another post, and the event is then dropped.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(OperateEvent operateEvent) {
		BBSItem operateItem = operateEvent.getItem();
		int position = operateEvent.getPosition();
		if (position < listitem.size() && listitem.get(position).getId().equals(operateItem.getId())) {
			listitem.set(position, operateItem);
			bbsMainAdapter.notifyDataSetChanged();
		}
	}
	private String[] zan = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Has to run before setContentView; Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.bbs_main);
		EventBus.getDefault().register(this);
		type = this.getIntent().getIntExtra("type", 0);
		progressbar = new SVProgressHUD(this);
		// Fills the @ViewInject fields and binds the @OnClick handlers, so the view code below
		// depends on it running first.
		ViewUtils.inject(this);
		if (type == 0) {
			tv_topright.setText("+发布");
			title.setText("论坛");
			back_button.setVisibility(View.GONE);
		} else {
			title.setText("我的发布");
			back_button.setVisibility(View.VISIBLE);
		}
		initEvent();
		// The HUD shown here is dismissed by showview when the first request finishes.
		progressbar.showWithStatus("正在加载...");
		getDate();
		// Both actions go to addNum, adding or subtracting one reply for the selected post.
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("action.addNum");
		localIntentFilter.addAction("action.jianNum");
		registerReceiver(this.mRefreshBroadcastReceiver, localIntentFilter);
	}

	@Override
	public void refresh() {
		progressbar.showWithStatus("加载中");
		page = 1;
		listitem.clear();
		if (bbsMainAdapter != null) {
			bbsMainAdapter.clearRecordMap();
			bbsMainAdapter.notifyDataSetChanged();
		}
		getDate();
	}

	@Override
	public void addNum(int position, boolean isadd) {
		BBSItem item = listitem.get(position);
		String hfnum = item.getHf_nums();
		if (TextUtils.isEmpty(hfnum)) {
			return;
		} else {
			if (isadd) {
				hfnum = Integer.parseInt(hfnum) + 1 + "";
			} else {
				hfnum = Integer.parseInt(hfnum) - 1 + "";
			}
			item.setHf_nums(hfnum);
			bbsMainAdapter.notifyDataSetChanged();
		}

	}

	public void selectposition(int position) {
		this.selectposition = position;
	}

	/**
	 * Sends the token, the stored uid and the page number. On success it appends the page to
	 * listitem, so callers wanting a fresh list must clear it and set page to 1 first. Every path,
	 * including failure, ends in showview.
	 */
	private void getDate() {

		HttpUtils httpUtils = new HttpUtils();

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", getToken());
		if (type == 1) {
			params.addQueryStringParameter("uid",
					SPUtil.getStringValue(getApplicationContext(), "uid"));
		} else {
			params.addQueryStringParameter("userid",
					SPUtil.getStringValue(getApplicationContext(), "uid"));
		}
		params.addQueryStringParameter("page_nums", page + "");
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/picon/getAllPublish",
				params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				if (page > 1) page--;
				showview();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				Log.i("BaseActivity","************************结果是result="+ result);
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
					// The Type carries the BBSListC argument so Gson can deserialize the generic
					// ModelC envelope into typed results.
					Type type = JsonUtils.getType(ModelC.class, BBSListC.class);
					ModelC<BBSListC> alarm =  new Gson().fromJson(result, type);
					// Only code "0" with a non-empty list adds rows. A bad code, an unparsable
					// body or an empty page each show the no-more-data toast and roll the page
					// back.
					if (alarm != null && "0".equals(alarm.getCode())) {
						List<BBSItem> tmp = alarm.getResult().getList();
						if (tmp != null && tmp.size() > 0) {
							listitem.addAll(tmp);
						} else {
							ToastUtil.showToast(getApplicationContext(), "没有数据啦！");
							if (page > 1) page--;
						}
					}else{
						ToastUtil.showToast(getApplicationContext(), "没有数据啦！");
						if (page > 1) page--;
					}
				}else{
					ToastUtil.showToast(getApplicationContext(), "没有数据啦！");
					if (page > 1) page--;
				}
				showview();
			}
		});
	}

	/**
	 * Optimistic like: it stores the caller's new count and sets iszan to "1" before the request.
	 * Server code "0" or "1" keeps the new state, and "0" also shows a toast. Any other code, a
	 * missing code, an empty or malformed body, or a network failure restores the saved count and
	 * flag. Example: count 4, caller passes 5, request fails, and the item shows 4 again.
	 */
	public void addZan(final String reportid, final int position,int countzan ) {
		// Captures the item object rather than its index, so a rollback changes this same post
		// even if listitem has shifted before the response arrives.
		final BBSItem zanItem = listitem.get(position);
		final int oldCount = zanItem.getZanCount();
		final String oldZan = zanItem.getIszan();
		listitem.get(position).setZanCount(countzan);
		listitem.get(position).setIszan("1");
		bbsMainAdapter.notifyDataSetChanged();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", getToken());
		params.addQueryStringParameter("userid", SPUtil.getStringValue(getApplicationContext(), "uid"));
		params.addQueryStringParameter("id", reportid);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/picon/addZan", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				restoreZan(zanItem, oldCount, oldZan);
				showview();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				Log.i("BaseActivity","************************结果是result="+ result);
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
					// Parsed into a loose map because only the "code" entry is read.
					Type type = new TypeToken<Map<?, ?>>(){}.getType();
					Map map = new Gson().fromJson(result, type);
					if(map!=null&&map.size()>0){
						if("0".equals(map.get("code")+"")){

							ToastUtil.showToast(getApplicationContext(), "您已点赞");
							return;
						}
						if("1".equals(map.get("code")+"")){
							return;// 服务器已是点赞状态，保留当前显示
						}
					}
				}
				restoreZan(zanItem, oldCount, oldZan);
			}
		});
	}
	/**
	 * Mirror of addZan for unliking: it sets iszan to "0", calls the cancel endpoint and uses the
	 * same keep-or-restore rules.
	 */
	public void cacelZan(final String reportid, final int position,final   int countzan) {
		final BBSItem zanItem = listitem.get(position);
		final int oldCount = zanItem.getZanCount();
		final String oldZan = zanItem.getIszan();
		listitem.get(position).setZanCount(countzan);
		listitem.get(position).setIszan("0");
		bbsMainAdapter.notifyDataSetChanged();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", getToken());
		params.addQueryStringParameter("userid", SPUtil.getStringValue(getApplicationContext(), "uid"));
		params.addQueryStringParameter("id", reportid);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/picon/cacelZan", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				restoreZan(zanItem, oldCount, oldZan);
				showview();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				Log.i("BaseActivity","************************结果是result="+ result);
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
					Type type = new TypeToken<Map<?, ?>>(){}.getType();
					Map map = new Gson().fromJson(result, type);
					if(map!=null&&map.size()>0){
						if("0".equals(map.get("code")+"")){
							ToastUtil.showToast(getApplicationContext(), "您已取消点赞");
							return;
						}
						if("1".equals(map.get("code")+"")){
							return;// 服务器已是未点赞状态，保留当前显示
						}
					}
				}
				restoreZan(zanItem, oldCount, oldZan);
			}
		});
	}

	/**
	 * Puts back the count and flag saved before the optimistic change and repaints.
	 */
	private void restoreZan(BBSItem item, int count, String iszan) {
		item.setZanCount(count);
		item.setIszan(iszan);
		bbsMainAdapter.notifyDataSetChanged();
	}

	/**
	 * Shared end of the load and like-failure paths; the first call creates the adapter over
	 * listitem, and later calls only repaint.
	 */
	private void showview() {
		if (bbsMainAdapter == null) {
			bbsMainAdapter = new BbsMainAdapter(this, this, listitem);
			gv_list.setAdapter(bbsMainAdapter);
		} else {
			bbsMainAdapter.notifyDataSetChanged();
		}
		gv_list.onRefreshComplete();
		progressbar.dismiss();
	}

	private void initEvent() {
		gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			}
		});
		initIndicator();
		// OnRefreshListener2 gives separate pull-down and pull-up callbacks. Pull-down does the
		// same reset as refresh() but without the HUD, since the list shows its own indicator.
		gv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				page = 1;
				listitem.clear();
				if (bbsMainAdapter != null) {
					bbsMainAdapter.clearRecordMap();
					bbsMainAdapter.notifyDataSetChanged();
				}
				getDate();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// The page is raised before the request; getDate lowers it again if nothing comes
				// back.
				page = page + 1;
				getDate();
			}
		});
	}

	/**
	 * The first proxy targets the header shown on pull-down and the second the footer shown on
	 * pull-up.
	 */
	private void initIndicator() {
		ILoadingLayout startLabels = gv_list.getLoadingLayoutProxy(true, false); // 设置下拉标签提示
		startLabels.setPullLabel("下拉可以刷新...");
		startLabels.setRefreshingLabel("正在刷新...");
		startLabels.setReleaseLabel("松开刷新...");

		ILoadingLayout endLables = gv_list.getLoadingLayoutProxy(false, true); // 设置上拉加载更多标签提示
		endLables.setPullLabel("上拉加载更多...");
		endLables.setRefreshingLabel("正在加载...");
		endLables.setReleaseLabel("松开加载更多...");

	}

	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Ignores the broadcast unless selectposition is in range and its post id matches the
			// "mid" extra. With selectposition 2 and only two items, the broadcast is dropped.
			if (selectposition >= listitem.size() || !listitem.get(selectposition).getId().equals(intent.getStringExtra("mid"))) {
				return;
			}
			if (action.equals("action.addNum")) {
				addNum(selectposition, true);
			} else if (action.equals("action.jianNum")) {
				addNum(selectposition, false);
			}
		}
	};

	/**
	 * Only the confirm button starts the deletion; cancel just closes the dialog.
	 */
	public void delete(final String item, final int delposition) {
		new AlertDialog.Builder(this)
				.setTitle("温馨提示")
				.setMessage("你确定要删除吗？")
				.setPositiveButton(TabBBSMainActivity.this.getResources().getString(R.string.confirm).toString(),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				excuedelete(item, delposition);
			}
			})
			.setNegativeButton(TabBBSMainActivity.this.getResources().getString(R.string.cancel).toString(),
				new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
				}).create().show();
	}

	/**
	 * Deletes on the server, then removes the row by index on code "0". delposition must therefore
	 * still point to the same post when the response arrives. Every path dismisses the HUD.
	 */
	private void excuedelete(String item, final int delposition) {
		progressbar.showWithStatus("正在删除...");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", item);
		params.addQueryStringParameter("token", getToken());
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/picon/delPublish", params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtil.showToast(getApplicationContext(), "删除失败，请检测网络");
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
							CommonC baseRes =  new Gson().fromJson(result, CommonC.class);
							if (baseRes != null && "0".equals(baseRes.getCode())) {
								if (bbsMainAdapter != null) {
									bbsMainAdapter.clearRecordMap();
								}
								listitem.remove(delposition);
								bbsMainAdapter.notifyDataSetChanged();
								ToastUtil.showToast(getApplicationContext(), "删除成功");
								progressbar.dismiss();
							}else{
								ToastUtil.showToast(getApplicationContext(), "删除失败");
								progressbar.dismiss();
							}
						}else{
							ToastUtil.showToast(getApplicationContext(), "删除失败");
							progressbar.dismiss();
						}
					}
				});
	}


	/**
	 * Chooses the pin or unpin endpoint from istop. On success it calls refresh, which reloads
	 * from page 1 and leaves the HUD up until showview dismisses it; the other paths dismiss it
	 * here.
	 */
	public void excueTop(String id, final boolean istop) {
		progressbar.showWithStatus("正在处理...");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("user", SPUtil.getStringValue(getApplicationContext(), "uid"));
		params.addQueryStringParameter("token", getToken());
		String path = "";
		if(istop){
			path ="http://203.0.113.10:8080/online/picon/topBbsPublish";
		}else{
			path ="http://203.0.113.10:8080/online/picon/cancelTopBbsPublish";
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, path, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtil.showToast(getApplicationContext(), "删除失败，请检测网络");
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				LogUtil.showLog("BaseActivity", "上传成功******************" + arg0.result);
				String result = arg0.result;
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
					CommonC baseRes =  new Gson().fromJson(result, CommonC.class);
					if (baseRes != null && "0".equals(baseRes.getCode())) {
						refresh();
					}else{
						ToastUtil.showToast(getApplicationContext(), "删除失败");
						progressbar.dismiss();
					}
				}else{
					ToastUtil.showToast(getApplicationContext(), "删除失败");
					progressbar.dismiss();
				}

			}
		});
	}
	/**
	 * Both this button and the top-right text open the publish screen with request code 110, and
	 * its result triggers a full refresh.
	 */
	@OnClick(R.id.search_button)
	private void  search_button(View v){
		Intent i = new Intent(TabBBSMainActivity.this,SendBBSActivity.class);
		startActivityForResult(i, 110);
	}
	@OnClick(R.id.tv_topright)
	private void   tv_topright(View v){
		Intent i = new Intent(TabBBSMainActivity.this,SendBBSActivity.class);
		startActivityForResult(i, 110);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			//发布或删除成功，刷新
			if (requestCode == 110) {
				refresh();
			}else if(requestCode == 111){
				int index = data.getIntExtra("position", 0);
				boolean isadd = data.getBooleanExtra("isadd", false);
				addNum(index,isadd);
			}

		}

	}

	@OnClick(R.id.back_button)
	private void back_button(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		this.unregisterReceiver(this.mRefreshBroadcastReceiver);
	}
}
