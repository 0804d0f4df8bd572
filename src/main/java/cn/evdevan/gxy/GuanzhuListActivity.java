/*
 * Lists the doctors the current user follows in a pull-to-refresh grid, reusing the doctor_list
 * layout with its search bar hidden. getDate posts token, page and the user id as "id", appends
 * non-empty pages to listitem, and showview creates the adapter or notifies it. Pull-down resets
 * the page to 1 and empties the list; pull-up asks for the next page. Tapping a row opens
 * DoctorDetailsActivity with the text of that row's tv_id view as "id". Unlike the records screen,
 * there is no request counter, so every reply appends to whatever list is current when it arrives.
 */
package cn.evdevan.gxy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evdevan.gxy.adapter.DoctorListAdapter;
import cn.evdevan.gxy.bean.DoctorItem;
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
 * 关注列表
 */
public class GuanzhuListActivity extends BaseActivity {
	@ViewInject(R.id.back_button)
	private ImageView back_button; // 返回按钮

	@ViewInject(R.id.titleText)
	private TextView title; // 标题

	@ViewInject(R.id.ll_searchbar)
	private LinearLayout ll_searchbar;

	@ViewInject(R.id.gv_list)
	private PullToRefreshGridView gv_list;

	private DoctorListAdapter doctorListAdapter = null;
	private List<DoctorItem> listitem = new ArrayList<DoctorItem>();

	private SVProgressHUD progressbar;
	private int page = 1;
	private String key = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_list);
		ViewUtils.inject(this);
		// 初始化加载控件
		progressbar = new SVProgressHUD(this);

		title.setText("我的关注");

		progressbar.showWithStatus("正在加载...");
		ll_searchbar.setVisibility(View.GONE);
		getDate();
		initEvent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Closes any progress HUD still showing from a load in flight when the screen is
		// destroyed.
		progressbar.dismiss();
	}

	private void initEvent() {
		gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The doctor id is read back from the row's tv_id text, so the adapter has to
				// write each doctor's id into that view.
				String didid = (String) ((TextView) arg1.findViewById(R.id.tv_id)).getText();
				// 跳转详情
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), DoctorDetailsActivity.class);
				intent.putExtra("id", didid);
				startActivity(intent);
			}
		});
		initIndicator();
		gv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Same reset as the records screen: page back to 1, list emptied and the old
				// adapter notified, then nulled so showview builds a new one.
				page = 1;

				listitem.clear();
				if (doctorListAdapter != null) {
					doctorListAdapter.notifyDataSetChanged();
				}
				doctorListAdapter = null;
				getDate();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

				// Moves to the next page before loading; onFailure steps back so a failed pull-up
				// retries that page.
				page = page + 1;

				getDate();
			}

		});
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

	private void getDate() {

		HttpUtils httpUtils = new HttpUtils();
		final RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", getToken());
		params.addQueryStringParameter("page", page + "");
		params.addQueryStringParameter("id", getUID());

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/sky/getFollowDoctors", params,
				new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				// Never rolls back below page 1; for example, a failed page 3 returns to 2.
				if (page > 1) {
					page--;
				}
				gv_list.onRefreshComplete();
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				String results = result.result;
				Log.i("BaseActivity", "进入登陆线程   获取数据成功      *************************************" + results);
				if (TextUtils.isEmpty(results) || !JsonUtils.isGoodJson(results)) {
					ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				} else {
					ParameterizedType type = JsonUtils.getType(ModelListC.class, DoctorItem.class);
					Gson gson = new Gson();
					ModelListC com = gson.fromJson(results, type);

					if (com != null && "0".equals(com.getCode())) {
						List<DoctorItem> hospital = com.getResult();
						// showview runs only when the page has rows. An empty page shows the "no
						// data" toast even if earlier pages are already listed, and it leaves the
						// adapter untouched.
						if (null != hospital && hospital.size() > 0) {
							listitem.addAll(hospital);

							showview();
						} else {
							ToastUtil.showToast(getApplicationContext(), "暂时没有数据哦！");
						}
					} else {
						ToastUtil.showToast(getApplicationContext(), "获取数据失败");
					}
				}
				// The refresh indicator and HUD are cleared on every outcome of the request.
				gv_list.onRefreshComplete();
				progressbar.dismiss();
			}
		});
	}

	/**
	 * 显示数据
	 */
	private void showview() {
		if (doctorListAdapter == null) {
			doctorListAdapter = new DoctorListAdapter(this, listitem);
			gv_list.setAdapter(doctorListAdapter);
		} else {
			doctorListAdapter.notifyDataSetChanged();
		}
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
