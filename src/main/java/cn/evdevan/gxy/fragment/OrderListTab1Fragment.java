/*
 * Shows the user's orders in a pull-to-refresh grid, loaded page by page. getDate posts the token,
 * user id, current page and flag 1, and appends each returned page to listitem. showview creates
 * the adapter once and afterwards only notifies it. Pull-down calls refresh, which resets page to
 * 1, clears the list and drops the adapter. Pull-up increments page before fetching, and a failed
 * fetch steps it back. Both callbacks end the refresh animation and hide the host's progress bar.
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

/**
 * 订单列表
 */
public class OrderListTab1Fragment extends BaseFragment {

	public static final String tag = "OrderListTab1Fragment";

	/**
	 * Set in onCreate; the host must be a MyOrderListActivity because its token, UID and progress
	 * bar are used.
	 */
	public MyOrderListActivity activity;

	/**
	 * 初始化相关数据
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MyOrderListActivity) this.getActivity();
	}

	@ViewInject(R.id.gv_list)
	private PullToRefreshGridView gv_list;

	/**
	 * Null until the first showview in onSuccess; refresh sets it back to null so the next
	 * showview attaches a fresh adapter.
	 */
	private OrderRecordAdapter oAdapter = null;

	/**
	 * 初始化View
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.order_list_tab1, container, false);
		ViewUtils.inject(this, view);
		// getDate only starts the request, so initEvent still runs before any callback can touch
		// gv_list.
		activity.progressbar.showWithStatus("正在加载...");
		getDate();
		initEvent();
		return view;
	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {

		gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				String name = (String) ((TextView) view.findViewById(R.id.tv_sn))
						.getText();
				// A tap only shows the order number taken from the row's tv_sn text.
				ToastUtil.showToast(getAplicationContext(), "点击了订单编号为:"
						+ name + "的记录!");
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

				// Advances to the next page before fetching. For example, if page 2 is loaded,
				// pulling up requests page 3, and if that request fails, onFailure sets page back
				// to 2.
				page++;
				getDate();
			}

		});
	}

	private void initIndicator() {
		// (true, false) targets only the pull-down header labels; (false, true) below targets only
		// the pull-up footer.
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
	 * The 1-based page number sent with every request; only refresh resets it.
	 */
	private int page = 1;
	private List<OrderRecord> listitem = new ArrayList<OrderRecord>();

	public void refresh() {
		page = 1;
		// Clearing the list and then notifying the old adapter empties the grid at once, before
		// the new data arrives.
		listitem.clear();
		if (oAdapter != null) {
			oAdapter.notifyDataSetChanged();
		}
		// Dropping the adapter makes the next showview build a new one and set it on the grid.
		oAdapter = null;
		getDate();
	}

	private void getDate() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", activity.getToken());
		params.addQueryStringParameter("id", activity.getUID());
		// The page is sent as a string, for example "3".
		params.addQueryStringParameter("page", "" + page);
		params.addQueryStringParameter("flag", "1");
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/picon/getMyOrder",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Undoes the pull-up increment so that the next pull asks for the same
						// page again; page 1 is never lowered to 0.
						if (page > 1) {
							page--;
						}
						ToastUtil.showToast(activity, "获取数据失败，请检查网络!"
								+ arg1);
						gv_list.onRefreshComplete();
						activity.progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						Log.i("BaseFragment", "************************获取订单数据result="
								+ result);
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {

							ParameterizedType type = JsonUtils.getType(
									ModelConsulListC.class, OrderRecord.class);
							Gson gson = new Gson();
							ModelConsulListC<OrderRecord> modelc = gson
									.fromJson(result, type);
							// Success here is code "1", unlike the "0" that the help screens
							// check.
							if (modelc != null && "1".equals(modelc.getCode())) {
								List<OrderRecord> list = modelc.getResult();
								if (list != null && list.size() > 0) {
									listitem.addAll(list);
								}
								// listitem is never null here, so this toast appears only when
								// nothing has accumulated yet. An empty later page after earlier
								// rows shows no toast.
								if (listitem == null || listitem.size() < 1) {
									ToastUtil.showToast(
											activity.getApplicationContext(), "未查询到新的记录！");
								}
							} else {
								ToastUtil.showToast(activity.getApplicationContext(),
										"查询出错，原因为:" + (modelc == null ? "" : modelc.getMessage()));
							}

						} else {
							ToastUtil.showToast(activity.getApplicationContext(),
									"获取数据失败，数据格式有误！");
						}

						// Runs on every success callback, even after an error toast, and only then
						// is the refresh animation stopped and the progress bar hidden.
						showview();
						gv_list.onRefreshComplete();
						activity.progressbar.dismiss();
					}
				});

	}

	private void showview() {
		// The first call creates the adapter over listitem and sets it on the grid; later calls
		// only notify it that addAll changed the list.
		if (oAdapter == null) {
			oAdapter = new OrderRecordAdapter(activity, listitem, 1);
			gv_list.setAdapter(oAdapter);
		} else {
			oAdapter.notifyDataSetChanged();
		}
	}

}
