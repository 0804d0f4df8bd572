/*
 * Lists the signed-in user's orders for request flag "3" in a pull-to-refresh grid, loading them
 * one page at a time from the server. onCreate takes the host activity for the token, user id and
 * progress indicator. onCreateView injects the views, starts the first fetch and wires the
 * listeners. Pulling down resets to page 1 and refetches. Pulling up fetches the next page.
 * Responses are appended to listitem, and showview creates the adapter once or notifies it.
 * Tapping a cell shows the order number read from that cell.
 */
package cn.evdevan.gxy.fragment;

import android.os.Bundle;
import android.text.TextUtils;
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

/**
 * 功能描述：订单的 GridView 列表页  
 */
public class OrderListTab3Fragment extends BaseFragment {

	public static final String tag = "OrderListTab3Fragment";
	/**
	 * Set in onCreate; the views and network callbacks read it, so it must be assigned before
	 * onCreateView.
	 */
	private MyOrderListActivity activity;

	@ViewInject(R.id.gv_list)
	private PullToRefreshGridView gv_list;
	private OrderRecordAdapter oAdapter = null;
	/**
	 * Accumulates all loaded pages and backs the adapter directly.
	 */
	private List<OrderRecord> listitem = new ArrayList<OrderRecord>();// 存放JSON数据
	/**
	 * One-based page number included in every request.
	 */
	private int page = 1;

	/**
	 * 功能描述：Fragment创建时执行该回调方法 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Casting fails with ClassCastException unless the host is a MyOrderListActivity.
		activity = (MyOrderListActivity) getActivity();

	}

	/**
	 * 功能描述：Fragment加载界面布局时回调该方法  
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 加载布局文件
		View view = inflater.inflate(R.layout.order_list_tab3, container, false);
		// 注入View
		ViewUtils.inject(this, view);
		// Hidden again by dismiss in whichever callback finishes the request.
		activity.progressbar.showWithStatus("正在加载...");
		getDate();

		initEvent();
		return view;
	}

	/**
	 *初始化事件(即Item设置点击事件等) 
	 */
	private void initEvent() {
		gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The order number is taken from the text shown in the tapped cell's tv_sn view,
				// not from listitem.
				String number = (String) ((TextView) view.findViewById(R.id.tv_sn)).getText();
			
				 ToastUtil.showToast(getAplicationContext(), "点击了订单编号为:"+number+"的记录!");

			}
		});
		initIndicator();
		gv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				refresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Incremented before fetching, so the request carries the page being asked for,
				// e.g. 2 after the first load.
				page++;
				getDate();
			}
		});
	}

	/**
	 *初始化下拉刷新组件的显示文字 
	 */
	private void initIndicator() {
		// The header proxy (true, false) gets the pull-down labels and the footer proxy (false,
		// true) gets the pull-up labels.
		ILoadingLayout startLabels = gv_list.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉可以刷新...");
		startLabels.setRefreshingLabel("正在刷新...");
		startLabels.setReleaseLabel("松开刷新...");

		ILoadingLayout endLabels = gv_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多...");
		endLabels.setRefreshingLabel("正在加载...");
		endLabels.setReleaseLabel("松开加载更多...");
	}

	/**
	 * 刷新操作
	 */
	protected void refresh() { 
		page = 1;
		// Emptied and notified first so stale rows disappear while the reload is pending.
		listitem.clear();
		if (oAdapter != null) {
			oAdapter.notifyDataSetChanged();
		}
		// Forces showview to create and set a fresh adapter when the reload returns.
		oAdapter = null;
		getDate();
	}

	/**
	 * 功能描述：获取 JSON数据，解析并绑定到列表
	 */
	private void getDate() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams paramsget = new RequestParams();
		paramsget.addQueryStringParameter("token", activity.getToken());
		paramsget.addQueryStringParameter("id", activity.getUID());
		paramsget.addQueryStringParameter("page", page+"");
		// Request flag for this tab; showview passes the same number to the adapter.
		paramsget.addQueryStringParameter("flag", "3");
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.11:8080/online/picon/getMyOrder", paramsget,
				new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtil.showToast(activity, "获取数据失败，请检查网络!");
				// A failed pull-up steps back one page so retrying requests the same page. Page 1
				// is never lowered to 0.
				if (page > 1) {
					page--;
				}
				// Closes the refresh indicator even though no data arrived.
				gv_list.onRefreshComplete();
				activity.progressbar.dismiss();

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// Empty or malformed bodies skip parsing and show a format error instead.
				if (!TextUtils.isEmpty(result)&&JsonUtils.isGoodJson(result)) {
					ParameterizedType type = JsonUtils.getType(ModelConsulListC.class,
							OrderRecord.class);
					ModelConsulListC modelConsulList = new Gson().fromJson(result,
							type);
					// Success requires a parsed object whose code is "1"; otherwise the server's
					// message, or an empty string, is shown.
					if (modelConsulList != null
							&& "1".equals(modelConsulList.getCode())) {
						List<OrderRecord> tempList = modelConsulList.getResult(); 
						if (tempList != null && tempList.size() > 0) {
							listitem.addAll(tempList);
							if (listitem != null && listitem.size() >= 1) {
							} else {
								ToastUtil.showToast(activity.getApplicationContext(), "未查询到新的记录！");
							}
						} else {
							// Shown whenever a response carries no rows, including a pull-up past
							// the last page.
							ToastUtil.showToast(activity.getApplicationContext(), "未查询到新的记录！");
						}
						

					} else {
						ToastUtil.showToast(activity.getApplicationContext(), "查询出错，原因为"
								+ ":" + (modelConsulList != null ? modelConsulList.getMessage() : ""));
					}

				} else {
					ToastUtil.showToast(activity.getApplicationContext(), "获取数据失败，数据格式有误！");
				}
				// Called after every success path, so even an error response attaches the adapter
				// on first load.
				showview();
				gv_list.onRefreshComplete();
				activity.progressbar.dismiss();
			}
		});
	}

	/**
	 * 功能描述：将从服务器上获得的新数据绑定到列表中
	 */
	private void showview() {
		if (oAdapter == null) {
			oAdapter = new OrderRecordAdapter(activity,listitem,3);
			gv_list.setAdapter(oAdapter);
		} else {
			oAdapter.notifyDataSetChanged();
		}
	}
}
