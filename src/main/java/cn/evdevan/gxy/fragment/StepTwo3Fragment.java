/*
 * Lists the user's orders in a pull-to-refresh grid, requested one page at a time from the server
 * with the MyOrderListActivity token and user id. onCreateView injects the grid, shows the
 * activity's progress bar and sends the first request before it wires the listeners. Pulling down
 * resets paging and refetches from page one, while pulling up fetches the next page and appends it
 * to listitem. Parsed ModelConsulListC responses with code "1" add their records, and showview
 * either creates the adapter over listitem or notifies the existing one. Success and failure both
 * stop the refresh indicator and dismiss the progress bar.
 */
package cn.evdevan.gxy.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.evdevan.gxy.MyOrderListActivity;
import cn.evdevan.gxy.R;
import cn.evdevan.gxy.adapter.OrderRecordAdapter;
import cn.evdevan.gxy.bean.ModelConsulListC;
import cn.evdevan.gxy.bean.OrderRecord;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.ToastUtil;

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

public class StepTwo3Fragment extends BaseFragment {

	public static final String tag = "OrderListTab1Fragment";

	@ViewInject(R.id.gv_list)
	private PullToRefreshGridView gv_list;

	/**
	 * Null before the first result and after refresh, which makes showview create and attach a new
	 * adapter.
	 */
	private OrderRecordAdapter oAdapter = null;
	/**
	 * Collects the records of every page loaded since the last refresh.
	 */
	private List<OrderRecord> listitem = new ArrayList<OrderRecord>();

	/**
	 * Current one-based page; pull-up increments it before requesting, and a failed request steps
	 * it back.
	 */
	private int page = 1;// 页数

	public MyOrderListActivity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached here because onCreateView runs later and reads the progress bar, token and user
		// id from it; a host of any other type throws ClassCastException.
		activity = (MyOrderListActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.order_list_tab1, container, false);
		// Must run before getDate and initEvent, since both depend on the injected gv_list.
		ViewUtils.inject(this, view);
		activity.progressbar.showWithStatus("正在加载...");
		// The request is asynchronous, so the listeners set up by initEvent are already in place
		// by the time its callbacks arrive.
		getDate();
		initEvent();
		return view;
	}

	private void initEvent() {
		gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				TextView tv_sn = (TextView) view.findViewById(R.id.tv_sn);
				// Relies on the item's text being a String instance; any other CharSequence type
				// fails this cast.
				String sn = (String) tv_sn.getText();
				ToastUtil.showToast(getAplicationContext(), "点击了订单编号为:"
						+ sn + "的记录!");
			}
		});
		initIndicator();
		gv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				refresh();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// The increment comes first so that the request carries the next page number.
				page++;
				getDate();
			}
		});
	}

	private void initIndicator() {
		// Header labels apply to pulling down and footer labels to pulling up.
		ILoadingLayout startLabels = gv_list.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉可以刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("松开刷新...");// 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = gv_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载...");// 加载时
		endLabels.setReleaseLabel("松开加载更多...");// 上拉达到一定距离时，显示的提示
	}

	public void refresh() {
		// Page, list and adapter are all reset before the fetch, so the reply rebuilds the grid
		// from page one.
		page = 1;
		listitem.clear();
		oAdapter = null;

		getDate();
	}

	private void getDate() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", activity.getToken());
		params.addQueryStringParameter("id", activity.getUID());
		params.addQueryStringParameter("page", "" + page);
		params.addQueryStringParameter("flag", "1");
		utils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.11:8080/online/picon/getMyOrder",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast(activity, "获取数据失败，请检查网络!" + msg);
						// Restores the previous page after a failed pull-up, e.g. 4 back to 3; at
						// page 1 nothing changes.
						if (page > 1) {
							page--;
						}
						gv_list.onRefreshComplete();
						activity.progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.i("BaseFragment", "************************获取订单数据result="
								+ result);
						ModelConsulListC mFacultyC = null;

						if (TextUtils.isEmpty(result)
								|| !JsonUtils.isGoodJson(result)) {
							ToastUtil.showToast(getAplicationContext(),
									"获取数据失败，数据格式有误！");
						} else {
							ParameterizedType parameterizedType = JsonUtils
									.getType(ModelConsulListC.class,
											OrderRecord.class);
							mFacultyC = new Gson().fromJson(result,
									parameterizedType);
							// A null parse or any code other than "1" is reported, with the server
							// message when one exists.
							if (mFacultyC == null
									|| !"1".equals(mFacultyC.getCode())) {
								ToastUtil
										.showToast(getAplicationContext(),
												"查询出错，原因为:"
														+ (mFacultyC == null ? "" : mFacultyC.getMessage()));
							} else {
								List<OrderRecord> data = mFacultyC.getResult();
								listitem.addAll(data);
								// Checks the whole list rather than this page, so the toast
								// appears only when nothing has been loaded at all; e.g. an empty
								// page 3 after 20 records shows no toast.
								if (listitem == null || listitem.size() < 1) {
									ToastUtil.showToast(getAplicationContext(),
											"未查询到新的记录！");
								}

							}
						}
						// Called whatever the outcome, so the grid is always attached or refreshed
						// with the current listitem.
						showview();
						gv_list.onRefreshComplete();
						activity.progressbar.dismiss();
					}
				});
	}

	private void showview() {
		// The first call after creation or refresh builds the adapter; later calls only notify it
		// that listitem grew.
		if (oAdapter == null) {
			oAdapter = new OrderRecordAdapter(activity, listitem, 1);
			gv_list.setAdapter(oAdapter);
		} else {
			oAdapter.notifyDataSetChanged();
		}
	}

}
