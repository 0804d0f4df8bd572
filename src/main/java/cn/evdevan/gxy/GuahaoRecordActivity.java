/*
 * Shows the current user's registration records in a pull-to-refresh grid, filtered by a finished
 * or unfinished flag and loaded one page at a time. getDate posts token, user, page and flag,
 * appends the returned records to listitem, and showview either builds the adapter over that list
 * or notifies it. Pull-down and the two tab handlers go through refresh, which resets the page to
 * 1, empties the list, drops the adapter and bumps reqSeq; pull-up only moves to the next page.
 * Each callback compares its captured reqSeq with the current one, so replies from before the
 * latest reset are discarded.
 */
package cn.evdevan.gxy;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.adapter.GuahaoRecordAdapter;
import cn.evdevan.gxy.bean.GuahaoRecord;
import cn.evdevan.gxy.bean.ModelListC;
import cn.evdevan.gxy.util.JsonUtils;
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

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * 挂号记录
 */
public class GuahaoRecordActivity extends BaseActivity {
	@ViewInject(R.id.back_button)
	private ImageView back_button; // 返回按钮

	@ViewInject(R.id.titleText)
	private TextView title; // 标题

	@ViewInject(R.id.tv_finish_no)
	private TextView tv_finish_no; // 未完成
	@ViewInject(R.id.tv_finish_yes)
	private TextView tv_finish_yes; // 完成

	@ViewInject(R.id.gv_list)
	private PullToRefreshGridView gv_list;

	private GuahaoRecordAdapter guahaoRecordAdapter = null;
	private List<GuahaoRecord> listitem = new ArrayList<GuahaoRecord>();

	private SVProgressHUD progressbar;
	/**
	 * 1-based page number. Pull-up increments it before the request, and a failed request of the
	 * current generation rolls it back.
	 */
	private int page = 1;
	private int flag = 0;// 0未完成 1完成
	/**
	 * Generation counter for loads. Example: the unfinished tab's page 1 is in flight with seq 0,
	 * and the user taps the finished tab, so refresh makes reqSeq 1. The old reply then sees 0 !=
	 * 1 and returns without adding rows, so unfinished records never mix into the finished list.
	 */
	private int reqSeq = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guahao_record);
		ViewUtils.inject(this);
		// 初始化加载控件
		progressbar = new SVProgressHUD(this);

		title.setText("挂号记录");

		progressbar.showWithStatus("正在加载...");
		// getDate runs before the listeners are set, but its reply arrives asynchronously, so the
		// grid is already configured when showview runs.
		getDate();
		initEvent();
	}

	private void initEvent() {
		initIndicator();
		gv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				refresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

				// Incremented before the request so that getDate sends the next page. onFailure
				// undoes it, so a failed pull-up retries the same page next time.
				page = page + 1;

				getDate();
			}

		});
	}

	/**
	 * 重新加载
	 */
	protected void refresh() {
		page = 1;
		reqSeq++;

		// The old adapter is notified of the emptied list before being dropped, so the grid shows
		// no stale rows while the new page loads. Nulling it makes showview create and set a fresh
		// adapter.
		listitem.clear();
		if (guahaoRecordAdapter != null) {
			guahaoRecordAdapter.notifyDataSetChanged();
		}
		guahaoRecordAdapter = null;
		getDate();
	}

	private void initIndicator() {
		ILoadingLayout startLabels = gv_list.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉可以刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("松开刷新...");// 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = gv_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载...");// 加载时
		endLabels.setReleaseLabel("松开加载更多...");// 上拉达到一定距离时，显示的提示
	}

	/**
	 * 数据加载
	 */
	private void getDate() {

		HttpUtils httpUtils = new HttpUtils();
		// Captured per request so that the callbacks can tell whether a refresh happened while
		// this request was in flight.
		final int seq = reqSeq;
		final RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", getToken());
		params.addQueryStringParameter("user_id", getUID());
		params.addQueryStringParameter("page", page + "");
		params.addQueryStringParameter("flag", flag + "");

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/sky/getRegListById", params,
				new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				// Rollback only applies to the current generation and never goes below 1. Example:
				// a pull-up from 2 to 3 fails, page returns to 2, and the next pull-up asks for 3
				// again; a stale failure leaves the reset page untouched.
				if (seq == reqSeq && page > 1) {
					page--;
				}
				gv_list.onRefreshComplete();
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				if (seq != reqSeq) {
					return;
				}
				String results = result.result;
				Log.i("BaseActivity", "进入登陆线程   获取数据成功      *************************************" + results);
				if (TextUtils.isEmpty(results) || !JsonUtils.isGoodJson(results)) {
					ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				} else {
					ParameterizedType type = JsonUtils.getType(ModelListC.class, GuahaoRecord.class);
					Gson gson = new Gson();
					ModelListC com = gson.fromJson(results, type);

					if (com != null && "0".equals(com.getCode())) {
						List<GuahaoRecord> haoyouList = com.getResult();
						if (haoyouList != null) {
							listitem.addAll(haoyouList);
						}

						// The check is on the accumulated list, so the "no data" toast appears
						// only when nothing at all has loaded, not when a later page comes back
						// empty.
						if (listitem == null || listitem.size() <= 0) {
							ToastUtil.showToast(getApplicationContext(), "暂时没有数据哦！");
						}
					} else {
						ToastUtil.showToast(getApplicationContext(), "获取数据失败");
					}
				}

				// showview runs even after a failure toast, so after a reset the adapter is
				// recreated over the possibly empty list and the grid is redrawn.
				showview();
				gv_list.onRefreshComplete();
				progressbar.dismiss();
			}
		});
	}

	/**
	 * 显示数据
	 */
	private void showview() {
		if (guahaoRecordAdapter == null) {
			guahaoRecordAdapter = new GuahaoRecordAdapter(this, listitem);
			gv_list.setAdapter(guahaoRecordAdapter);
		} else {
			guahaoRecordAdapter.notifyDataSetChanged();
		}
	}

	// 未完成
	@OnClick(R.id.tv_finish_no)
	private void tv_finish_no(View view) {
		// The selected tab gets the white background and the other gets white_ru. flag is set
		// before refresh so that the new request carries it.
		tv_finish_no.setBackgroundColor(getResources().getColor(R.color.white));
		tv_finish_yes.setBackgroundColor(getResources().getColor(R.color.white_ru));

		progressbar.showWithStatus("正在加载...");
		flag = 0;
		refresh();
	}

	// 完成
	@OnClick(R.id.tv_finish_yes)
	private void tv_finish_yes(View view) {
		tv_finish_no.setBackgroundColor(getResources().getColor(R.color.white_ru));
		tv_finish_yes.setBackgroundColor(getResources().getColor(R.color.white));

		progressbar.showWithStatus("正在加载...");
		flag = 1;
		refresh();
	}

	/**
	 * 返回按钮
	 * 
	 * @param view
	 */
	@OnClick(R.id.back_button)
	private void click_back_button(View view) {
		finish();
	}
}
