/*
 * Shows a paged list of forum posts in a pull-to-refresh grid and supports deleting, pinning or
 * unpinning a post, opening the post screen and adjusting a post's reply count. getDate POSTs the
 * token and page number, then appends the returned items to listitem. listitem is the same list
 * the adapter was built with. showview then creates or notifies the adapter and stops the pull
 * indicator and the progress HUD. Broadcasts and activity results with code 111 change the reply
 * count of one row in place, while new posts and pin changes reload from page 1 through refresh.
 */
package cn.evdevan.gxy;

import android.app.AlertDialog;
import android.app.Dialog;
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

import cn.evdevan.gxy.adapter.BbsMainAdapter;
import cn.evdevan.gxy.bean.BBSItem;
import cn.evdevan.gxy.bean.BBSListC;
import cn.evdevan.gxy.bean.CommonC;
import cn.evdevan.gxy.bean.ModelC;
import cn.evdevan.gxy.inter.RefreshListener;
import cn.evdevan.gxy.main.bbs.SendBBSActivity;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.SPUtil;
import cn.evdevan.gxy.util.ToastUtil;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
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

public class BBSMainActivity extends BaseActivity implements RefreshListener {
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.search_button)
	private ImageView search_button;
	@ViewInject(R.id.gv_list)
	private PullToRefreshGridView gv_list;
	/**
	 * Created lazily by the first showview call and null until the first response arrives.
	 */
	private BbsMainAdapter bbsMainAdapter = null;
	/**
	 * Handed to the adapter by reference, so clearing, appending or removing here followed by
	 * notifyDataSetChanged updates the grid.
	 */
	private List<BBSItem> listitem = new ArrayList<BBSItem>();
	/**
	 * The page number sent as page_nums starts at 1. A pull-up increments it before the request,
	 * and a failure steps it back, so a failed page 3 leaves 2 and the next pull-up asks for 3
	 * again.
	 */
	private int page = 1;
	public SVProgressHUD progressbar;
	/**
	 * Index of the row chosen through selectposition(); only this row is changed by the broadcast
	 * receiver.
	 */
	private int selectposition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bbs_main);
		progressbar = new SVProgressHUD(this);
		// Fills the @ViewInject fields, so it must run before title and search_button are used
		// below.
		ViewUtils.inject(this);
		title.setText("论坛");
		search_button.setImageResource(R.drawable.send_bbs);
		initEvent();
		// The HUD stays up until showview, which every getDate outcome reaches.
		progressbar.showWithStatus("正在加载...");
		getDate();
		// Registered for the lifetime of the activity and released in onDestroy.
		IntentFilter intentFilter = new IntentFilter();  
		intentFilter.addAction("action.addNum");
		intentFilter.addAction("action.jianNum");
		registerReceiver(mRefreshBroadcastReceiver, intentFilter);  
	}

	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The broadcast is dropped when the stored index is past the end of the list, for
			// example after a refresh emptied it. It is also dropped when the "mid" extra does not
			// match that row's id, so a count change for another post never touches this row.
			if (selectposition >= listitem.size() || !listitem.get(selectposition).getId().equals(intent.getStringExtra("mid"))) {
				return;
			}
			if (action.equals("action.addNum")) {
				addNum(selectposition,true);
			}else if(action.equals("action.jianNum")){
				addNum(selectposition, false);
			}
		}
	};
	/**
	 * Resets to page 1, then empties the list and the adapter's record map before fetching, so no
	 * stale rows stay visible while the request runs.
	 */
	@Override
	public void refresh() {
		progressbar.showWithStatus("正在刷新...");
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
		// The reply count is stored as text. An empty value is left unchanged; otherwise "5"
		// becomes "6" when isadd is true or "4" when it is false.
		BBSItem hfnum = listitem.get(position);
		String hfnu = hfnum.getHf_nums();
		if(!TextUtils.isEmpty(hfnu)){
			int num=0;
			if (isadd) {
				num = Integer.parseInt(hfnu);
				num++;
			} else {
				num = Integer.parseInt(hfnu);
				num--;
			}
			hfnum.setHf_nums(num+"");
			bbsMainAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Stores the index that the broadcast receiver later checks and updates.
	 */
	public void selectposition(int position) {
		this.selectposition = position;
	}

	private void getDate() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", getToken());
		params.addQueryStringParameter("page_nums", page + "");
		String url = "http://203.0.113.10:8080/online/picon/getAllPublish";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				// Undoes the pull-up increment so a retry requests the same page; page 1 is never
				// reduced.
				if (page > 1) {
					page--;
				}
				showview();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i("BaseActivity", "************************结果是result="
						+ result);
				// Empty or malformed JSON still goes through showview, so the pull indicator and
				// HUD stop.
				if (TextUtils.isEmpty(result) || !JsonUtils.isGoodJson(result)) {
					ToastUtil.showToast(getApplicationContext(), "没有数据啦！");
					showview();
					return;
				}
				// Builds the generic type ModelC<BBSListC> so Gson can fill the nested result
				// object.
				Type type = JsonUtils.getType(ModelC.class, BBSListC.class);
				Gson gson = new Gson();
				ModelC<BBSListC> modelC = gson.fromJson(result, type);
				// Only the code "0" counts as success; any other code is shown as no more data.
				if (modelC == null || !"0".equals(modelC.getCode())) {
					String message = "没有数据啦！";
					ToastUtil.showToast(getApplicationContext(), message);
					showview();
					return;
				}
				BBSListC listC = modelC.getResult();
				List<BBSItem> tempList = listC == null ? null : listC.getList();
				if (tempList == null || tempList.size() <= 0) {
					String message = "没有数据啦！";
					ToastUtil.showToast(getApplicationContext(), message);
					showview();
					return;
				}
				// Appends rather than replaces, so pages accumulate; refresh and pull-down empty
				// the list first.
				listitem.addAll(tempList);
				showview();
			}
		});
	}

	/**
	 * The first call binds a new adapter to listitem, and later calls only notify it. Every call
	 * ends the pull-to-refresh state and dismisses the HUD.
	 */
	private void showview() {
		if (bbsMainAdapter == null) {
			bbsMainAdapter = new BbsMainAdapter(BBSMainActivity.this,
					BBSMainActivity.this, listitem);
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		initIndicator();
		// OnRefreshListener2 gives separate callbacks for pulling at the top (reload) and at the
		// bottom (next page).
		gv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Same reset as refresh(), but without showing the HUD because the pull indicator
				// already shows progress.
				page = 1;
				listitem.clear();
				if (bbsMainAdapter != null) {
					bbsMainAdapter.clearRecordMap();
					bbsMainAdapter.notifyDataSetChanged();
				}
				getDate();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				page++;
				getDate();
			}
		});
	}

	private void initIndicator() {
		// The flags (true, false) select the header labels, and (false, true) below select the
		// footer labels.
		ILoadingLayout startLabels = gv_list.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉可以刷新...");// 刚下拉
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("松开刷新...");// 下来达到一定距离时，显示操作
		ILoadingLayout endLabels = gv_list
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多...");// 刚上拉
		endLabels.setRefreshingLabel("正在加载...");// 刷新时
		endLabels.setReleaseLabel("松开加载更多...");// 上拉达到一定距离时，显示操作
	}

	/**
	 * Deletion runs only from the positive button. delposition is the row index in listitem that
	 * is removed after the server confirms.
	 */
	public void delete(final String id, final int delposition) {
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("温馨提示")
				.setMessage("你确定要删除吗？")
				.setPositiveButton(
						getResources().getString(R.string.confirm).toString(),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								excuedelete(id, delposition);
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.cancel).toString(),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		alertDialog.show();
	}

	/**
	 * On success, the row is removed locally instead of reloading. On any failure, the list stays
	 * unchanged and only the HUD is dismissed.
	 */
	private void excuedelete(String id, final int delposition) {
		progressbar.showWithStatus("正在删除...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("token", getToken());
		String url = "http://203.0.113.10:8080/online/picon/delPublish";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(getApplicationContext(), "删除失败，请检测网络");
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				if (TextUtils.isEmpty(result) || !JsonUtils.isGoodJson(result)) {
					ToastUtil.showToast(getApplicationContext(), "删除失败");
					progressbar.dismiss();
					return;
				}
				Gson gson = new Gson();
				CommonC modelC = gson
						.fromJson(result, CommonC.class);
				if (modelC == null || !"0".equals(modelC.getCode())) {
					ToastUtil.showToast(getApplicationContext(), "删除失败");
					progressbar.dismiss();
					return;
				}
				if (bbsMainAdapter != null) {
					// The record map is cleared whenever the list contents change, as in refresh
					// and pull-down.
					bbsMainAdapter.clearRecordMap();
				}
				listitem.remove(delposition);
				bbsMainAdapter.notifyDataSetChanged();
				ToastUtil.showToast(getApplicationContext(), "删除成功");
				progressbar.dismiss();
			}
		});
	}

	/**
	 * istop selects the pin or the unpin endpoint. Both send the post id, the stored uid and the
	 * token, and on success the whole list is reloaded from page 1.
	 */
	public void excueTop(String id,final boolean istop) {
		progressbar.showWithStatus("正在处理...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("user",SPUtil.getStringValue(getApplicationContext(), "uid"));
		params.addQueryStringParameter("token", getToken());
		String url = null;
		if(istop){
			url = "http://203.0.113.10:8080/online/picon/topBbsPublish";
		}else{
			url = "http://203.0.113.10:8080/online/picon/cancelTopBbsPublish";
		}
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(getApplicationContext(), "删除失败，请检测网络");
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				if (TextUtils.isEmpty(result) || !JsonUtils.isGoodJson(result)) {
					ToastUtil.showToast(getApplicationContext(), "删除失败");
					progressbar.dismiss();
					return;
				}
				Gson gson = new Gson();
				CommonC modelC = gson
						.fromJson(result, CommonC.class);
				if (modelC == null || !"0".equals(modelC.getCode())) {
					ToastUtil.showToast(getApplicationContext(), "删除失败");
					progressbar.dismiss();
					return;
				}
				// refresh() replaces the HUD status rather than dismissing it, and showview
				// dismisses it once the reload finishes.
				refresh();
			}
		});
	}
	
	@OnClick(R.id.search_button)
	private void search_button(View view){
		// Request code 110 makes onActivityResult reload the list when the post screen returns
		// RESULT_OK.
		Intent i = new Intent(this, SendBBSActivity.class);
		startActivityForResult(i, 110);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled. Code 110 reloads the list, and code 111 adjusts one
		// count using the "position" (default 0) and "isadd" (default false) extras.
		if (resultCode == RESULT_OK) {
			if (requestCode == 110) {
				refresh();
			}else if(requestCode == 111){
				int addposition = data.getIntExtra("position", 0);
				boolean isadd = data.getBooleanExtra("isadd", false);
				addNum(addposition, isadd);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate, so the receiver does not outlive the
		// activity.
		unregisterReceiver(mRefreshBroadcastReceiver);
	}
}
