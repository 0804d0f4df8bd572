/*
 * Lists the user's 24-hour blood pressure sessions in a pull-to-refresh grid, page by page, and
 * opens the details of a tapped session. Each onResume and each pull-down resets page to 1,
 * empties the shared listitem and calls getData. A pull-up increments page and calls getData,
 * whose results are appended to the same list that backs the adapter. After each reply the
 * top-right "开始" view is shown or hidden, and tapping it opens the agreement screen.
 */
package cn.evdevan.gxy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.adapter.TwentyFourAdapter;
import cn.evdevan.gxy.bean.ModelListC;
import cn.evdevan.gxy.bean.TwentyFourHours;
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

public class TwentyFourHListActivity extends BaseActivity {
	@ViewInject(R.id.back_button)
	private ImageView back_button;

	@ViewInject(R.id.tv_topright)
	private TextView tv_topright;
	@ViewInject(R.id.titleText)
	private TextView title;

	@ViewInject(R.id.gv_list)
	private PullToRefreshGridView gv_list;
	/**
	 * Built lazily by showview around listitem itself, so later changes to listitem reach the grid
	 * through notifyDataSetChanged.
	 */
	private TwentyFourAdapter twentyFourAdapter = null;
	private List<TwentyFourHours> listitem = new ArrayList<TwentyFourHours>();
	private SVProgressHUD progressbar;

	/**
	 * Page number sent as page_nums, starting at 1. onResume and pull-down reset it and pull-up
	 * advances it.
	 */
	protected int page = 1;

	// 初始化
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_myorder);
		ViewUtils.inject(this);

		title.setText("24小时列表");
		progressbar = new SVProgressHUD(this);
		// The HUD shown here is dismissed when the first getData call, started from onResume,
		// returns.
		progressbar.showWithStatus("正在加载...");
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on first start and whenever the user comes back, for example after the agreement or
		// detail screen finishes, so the list restarts at page 1 with earlier entries removed.
		page = 1;
		listitem.clear();
		// showview runs before the request so the emptied list is shown at once.
		showview();
		getData();
	}

	private void initEvent() {

		gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						TwentyFourHListItemActivity.class);
				String orderId = (String) ((TextView) view.findViewById(R.id.tv_id))
						.getText();

				// The position indexes listitem directly, so listitem must match what the adapter
				// shows. The chosen item goes to the detail screen as a serializable extra under
				// twentyFourHoursItem.
				TwentyFourHours item = (TwentyFourHours) listitem.get(position);
				intent.putExtra("twentyFourHoursItem", item);
				startActivity(intent);
			}
		});
		initIndicator();
		gv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				page = 1;
				listitem.clear();
				showview();
				getData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Example: after two pull-ups from a fresh load, page is 3 and that reply is
				// appended after the entries of pages 1 and 2.
				page++;
				getData();
			}

		});

	}

	private void initIndicator() {
		ILoadingLayout startLabels = gv_list
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉可以刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("松开刷新...");// 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = gv_list
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载...");// 加载时
		endLabels.setReleaseLabel("松开加载更多...");// 上拉达到一定距离时，显示的提示

	}

	/** 获取24小时血压记录列表 */
	private void getData() {
		HttpUtils http = new HttpUtils();

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userid", getUID());
		params.addQueryStringParameter("token", getToken());
		params.addQueryStringParameter("page_nums", page + "");

		String postUrl = "http://203.0.113.11:8080/online/hyp/getTwentyFourHoursBloodByUserId";
		http.send(HttpRequest.HttpMethod.POST, postUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						progressbar.dismiss();
						gv_list.onRefreshComplete();
						ToastUtil.showToast(getApplicationContext(),
								"获取用药记录信息失败，请检查网络连接");
					}

					@Override
					public void onSuccess(ResponseInfo<String> res) {
						String result = res.result;
						Log.i(BaseActivity.class.getSimpleName(),
								"*************************************result="
										+ res.result);
						if (!TextUtils.isEmpty(result)) {

							if (JsonUtils.isGoodJson(result)) {
								// Gson needs the full ModelListC<TwentyFourHours> type to fill the
								// result list with TwentyFourHours objects; the raw class alone
								// does not carry the element type.
								ParameterizedType type = JsonUtils.getType(
										ModelListC.class,
										TwentyFourHours.class);
								Gson gson = new Gson();

								ModelListC<TwentyFourHours> common = (ModelListC<TwentyFourHours>) gson
										.fromJson(result, type);

								if (common != null) {
									String code = "-1";
									code = common.getCode(); // 结果编码
									String description = common.getDescription(); // 结果描述

									if ("0".equals(code)) {
										List<TwentyFourHours> lst = common
												.getResult();
										if (lst != null && lst.size() > 0) {
											listitem.addAll(lst);
											// listitem.get(0) stays the first entry of page 1
											// after more pages are appended, so only that entry's
											// num decides the view. A num of "0" hides it.
											if (!listitem.get(0).getNum()
													.equals("0")) {
												tv_topright.setVisibility(View.VISIBLE);
												tv_topright.setText("开始");
											} else {
												tv_topright.setVisibility(View.GONE);
											}
										} else {
											// An empty page, a code other than "0", or a null
											// parse result shows the start view and the no-data
											// toast. An empty or non-JSON body changes neither.
											tv_topright.setVisibility(View.VISIBLE);
											tv_topright.setText("开始");

											ToastUtil.showToast(getApplicationContext(), "暂无数据");
										}
									} else {
										tv_topright.setVisibility(View.VISIBLE);
										tv_topright.setText("开始");
										ToastUtil.showToast(getApplicationContext(), "暂无数据");
									}
								}else{
									tv_topright.setVisibility(View.VISIBLE);
									tv_topright.setText("开始");
									ToastUtil.showToast(getApplicationContext(), "暂无数据");
								}

							}

						}
						// Ends the refresh animation and dismisses the HUD on every success path,
						// including bodies that were skipped above.
						gv_list.onRefreshComplete();
						progressbar.dismiss();
						showview();
					}

				});

	}

	private void showview() {
		if (twentyFourAdapter == null) {
			twentyFourAdapter = new TwentyFourAdapter(this, listitem);
			gv_list.setAdapter(twentyFourAdapter);
		} else {
			twentyFourAdapter.notifyDataSetChanged();
		}
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}

	@OnClick(R.id.tv_topright)
	private void tv_topright(View v) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(),
				TwentyFourHAgreeActivity.class);
		startActivity(intent);

	}
}
