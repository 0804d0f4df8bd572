/*
 * Lists the current user's own posts in a pull-to-refresh grid backed by BbsMainAdapter2. The
 * adapter holds the same `listitem` list as this activity, so every change is followed by
 * notifyDataSetChanged. getDate fetches the page numbered by `page` and appends it to the list.
 * Pulling down resets to page 1 and clears the list, while pulling up asks for the next page. A
 * failed or empty fetch steps `page` back so the same page is requested again. The public methods
 * (refresh, addNum, selectposition, delete, excueTop) let the adapter it is built with act on
 * rows. Reply counts change either through broadcasts that match the row recorded by
 * selectposition, or through activity result 111.
 */
package cn.evdevan.gxy;

import android.app.Activity;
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

import cn.evdevan.gxy.adapter.BbsMainAdapter2;
import cn.evdevan.gxy.bean.BBSItem;
import cn.evdevan.gxy.bean.BBSListC;
import cn.evdevan.gxy.bean.CommonC;
import cn.evdevan.gxy.bean.ModelC;
import cn.evdevan.gxy.inter.RefreshListener;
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

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 *         我的发布列表
 */
public class MySendListActivity extends BaseActivity implements RefreshListener {
	@ViewInject(R.id.gv_list)
	private PullToRefreshGridView gv_list;
	// 顶部
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.search_button)
	private ImageView search_button;

	/**
	 * Created lazily by showview after the first response or failure; until then it is null, which
	 * is why the reset paths check it.
	 */
	private BbsMainAdapter2 bbsMainAdapter = null;
	/**
	 * Shared by reference with the adapter, so changing it and then calling notifyDataSetChanged
	 * updates the grid.
	 */
	private List<BBSItem> listitem = new ArrayList<BBSItem>();

	public SVProgressHUD progressbar;
	/**
	 * One-based page number, sent as "page_nums".
	 */
	private int page = 1;

	// 当前选中的子项位置，收到广播时据此更新对应子项
	private int selectposition = 0;

	// 收到广播时更新对应子项的数据
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Drops the broadcast when the recorded position is out of range, for example after a
			// refresh emptied the list, or when that row's id differs from the "mid" extra.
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

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requesting a window feature has to come before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bbs_main);

		progressbar = new SVProgressHUD(this);

		// Injection runs after setContentView so the annotated views can be found in the layout.
		ViewUtils.inject(this);

		title.setText("我的发布");
		initEvent();

		progressbar.showWithStatus("正在加载...");
		getDate();

		IntentFilter filter = new IntentFilter();
		filter.addAction("action.addNum");
		filter.addAction("action.jianNum");
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		registerReceiver(mRefreshBroadcastReceiver, filter);

	}

	// 刷新数据请求
	@Override
	public void refresh() {
		// The spinner shown here is dismissed by showview once getDate's callback runs.
		progressbar.showWithStatus("正在刷新...");
		page = 1;
		// Clearing the list and the adapter's record map before refetching keeps stale rows off
		// screen while page 1 loads.
		listitem.clear();
		if (bbsMainAdapter != null) {
			bbsMainAdapter.clearRecordMap();
			bbsMainAdapter.notifyDataSetChanged();
		}
		getDate();
	}

	// 增减对应子项的 hf_nums 计数
	@Override
	public void addNum(int position, boolean isadd) {
		// The position must be within the list, otherwise get throws.
		BBSItem item = listitem.get(position);
		String hf_nums = item.getHf_nums();
		// An empty count is left unchanged; otherwise it changes by one as a string, for example
		// "5" becomes "6" or "4".
		if (!TextUtils.isEmpty(hf_nums)) {
			if (isadd) {
				hf_nums = Integer.parseInt(hf_nums) + 1 + "";
			} else {
				hf_nums = Integer.parseInt(hf_nums) - 1 + "";
			}
			item.setHf_nums(hf_nums);
			bbsMainAdapter.notifyDataSetChanged();
		}
	}

	// 发送广播前记录对应的子项
	public void selectposition(int position) {
		// Callers set this before a broadcast is sent, so the receiver knows which row to update.
		this.selectposition = position;
	}

	private void getDate() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", getToken());
		params.addQueryStringParameter("uid", SPUtil.getStringValue(getApplicationContext(), "uid"));
		// The server is asked for exactly one page; results are appended so earlier pages stay in
		// the grid.
		params.addQueryStringParameter("page_nums", page + "");
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/picon/getAllPublish", params,
				new RequestCallBack<String>() {
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				// Stepping back keeps the next pull-up on the same page: if page 3 fails, `page`
				// returns to 2 and the next pull-up requests 3 again. Page 1 never goes below 1.
				if (page > 1) {
					page--;
				}
				showview();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;

				Log.i("BaseActivity", "************************结果是result=" + result);

				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
					// Gson needs the full generic type ModelC<BBSListC> built here, because a
					// plain class literal loses the type argument.
					ParameterizedType type = JsonUtils.getType(ModelC.class, BBSListC.class);
					Gson gson = new Gson();
					ModelC<BBSListC> commonC = gson.fromJson(result, type);
					if ((commonC != null) && "0".equals(commonC.getCode())) {

						BBSListC bbsListC = commonC.getResult();
						List<BBSItem> list = bbsListC.getList();
						if (list != null && list.size() > 0) {
							listitem.addAll(list);
						} else {
							ToastUtil.showToast(getApplicationContext(), "没有数据啦！");
							if (page > 1) {
								page--;
							}
						}
					} else {
						ToastUtil.showToast(getApplicationContext(), "没有数据啦！");
						if (page > 1) {
							page--;
						}
					}
				} else {
					ToastUtil.showToast(getApplicationContext(), "没有数据啦！");
					if (page > 1) {
						page--;
					}
				}
				// Called on every outcome so the pull indicator stops and the spinner hides.
				showview();
			}
		});
	}

	// 显示数据
	private void showview() {
		// The first call creates the adapter and attaches it to the grid; later calls only notify
		// it.
		if (bbsMainAdapter == null) {
			bbsMainAdapter = new BbsMainAdapter2(this, this, listitem);
			gv_list.setAdapter(bbsMainAdapter);
		} else {
			bbsMainAdapter.notifyDataSetChanged();
		}
		// Ends the pull-down or pull-up animation that started this load.
		gv_list.onRefreshComplete();
		progressbar.dismiss();
	}

	private void initEvent() {
		// Tapping a grid item does nothing here.
		gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		initIndicator();
		gv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Same reset as refresh, but without showing the spinner, since the pull header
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
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Moves to the next page; getDate undoes this if the page is empty or the request
				// fails.
				page++;
				getDate();
			}
		});
	}

	private void initIndicator() {
		// The argument pair (true, false) selects the header labels shown on pull-down, and
		// (false, true) selects the footer labels shown on pull-up.
		ILoadingLayout startLabels = gv_list.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉可以刷新...");// 下拉过程文字
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("松开刷新...");// 下拉超过一定距离时

		ILoadingLayout endLabels = gv_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多...");// 上拉过程文字
		endLabels.setRefreshingLabel("正在加载...");// 加载时
		endLabels.setReleaseLabel("松开加载更多...");// 上拉超过一定距离时
	}

	// 删除
	public void delete(final String id, final int delposition) {
		// Nothing is deleted unless the user confirms; cancel only closes the dialog.
		AlertDialog loginout = new AlertDialog.Builder(MySendListActivity.this).setTitle("温馨提示").setMessage("你确定要删除吗？")
				.setPositiveButton(getResources().getString(R.string.confirm).toString(),
						new DialogInterface.OnClickListener() {// sure
							public void onClick(DialogInterface dialog, int which) {
								excuedelete(id, delposition);
							}
						})
				.setNegativeButton(getResources().getString(R.string.cancel).toString(),
						new DialogInterface.OnClickListener() {// cancel
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
				.create();
		loginout.show();
	}

	// 删除请求
	private void excuedelete(final String id, final int delposition) {
		// Sends the post id and token; the spinner is dismissed on every outcome.
		progressbar.showWithStatus("正在删除...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("token", getToken());
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/picon/delPublish", params,
				new RequestCallBack<String>() {
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(getApplicationContext(), "删除失败，请检测网络");
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
					Gson gson = new Gson();
					CommonC commonc = gson.fromJson(result, CommonC.class);
					if ((commonc != null) && "0".equals(commonc.getCode())) {
						if (bbsMainAdapter != null) {
							// The adapter's record map is cleared, as in refresh, before rows
							// shift position.
							bbsMainAdapter.clearRecordMap();
						}
						// Removal is by index, so `delposition` must still point at the deleted
						// post; every later row moves up by one.
						listitem.remove(delposition);
						bbsMainAdapter.notifyDataSetChanged();
						ToastUtil.showToast(getApplicationContext(), "删除成功");
						progressbar.dismiss();
					} else {
						ToastUtil.showToast(getApplicationContext(), "删除失败");
						progressbar.dismiss();
					}
				} else {
					ToastUtil.showToast(getApplicationContext(), "删除失败");
					progressbar.dismiss();
				}
			}
		});
	}

	// 置顶相关请求
	public void excueTop(final String id, boolean istop) {
		progressbar.showWithStatus("正在处理...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("user", SPUtil.getStringValue(getApplicationContext(), "uid"));
		params.addQueryStringParameter("token", getToken());
		// `istop` selects between the endpoint that pins the post and the one that unpins it.
		String url = istop ? "http://203.0.113.10:8080/online/picon/topBbsPublish"
				: "http://203.0.113.10:8080/online/picon/cancelTopBbsPublish";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(getApplicationContext(), "删除失败，请检测网络");
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
					Gson gson = new Gson();
					CommonC commonc = gson.fromJson(result, CommonC.class);
					if ((commonc != null) && "0".equals(commonc.getCode())) {
						// On success the whole list reloads from page 1 so the new order shows;
						// the spinner stays up until showview dismisses it.
						refresh();
					} else {
						ToastUtil.showToast(getApplicationContext(), "删除失败");
						progressbar.dismiss();
					}
				} else {
					ToastUtil.showToast(getApplicationContext(), "删除失败");
					progressbar.dismiss();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Results other than RESULT_OK are ignored.
		if (resultCode == Activity.RESULT_OK) {
			// 110：刷新列表；111：更新对应子项的计数
			if (requestCode == 110) {
				refresh();
			} else if (requestCode == 111) {
				// Missing extras default to row 0 and to a decrement.
				int position = intent.getIntExtra("position", 0);
				boolean isadd = intent.getBooleanExtra("isadd", false);
				addNum(position, isadd);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mRefreshBroadcastReceiver);
	}

}
