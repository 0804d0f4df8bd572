/*
 * Lists doctors page by page in a pull-to-refresh grid, with optional keyword search. getDate
 * posts uid, token, the current page and key, and appends each successful page to listitem, which
 * showview binds to the adapter. Pulling down, pressing search, or erasing the search box resets
 * page to 1, empties the list and drops the adapter before fetching again; pulling up increments
 * page and appends. An intent can preset key and hospitalid, and tapping a cell opens
 * MyDoctorDetailsActivity with that doctor's id.
 */
package cn.evdevan.gxy;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evdevan.gxy.adapter.MyDoctorListAdapter;
import cn.evdevan.gxy.bean.ModelC;
import cn.evdevan.gxy.bean.MyDoctorListItem;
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

public class MyDoctorListActivity extends BaseActivity {
	@ViewInject(R.id.titleText)
	private TextView title;

	@ViewInject(R.id.tv_topright)
	private TextView tv_topright;

	@ViewInject(R.id.et_msg)
	private EditText et_msg;

	@ViewInject(R.id.ll_searchbar)
	private LinearLayout ll_searchbar;

	@ViewInject(R.id.back_button)
	private ImageView back_button;

	@ViewInject(R.id.gv_list)
	private PullToRefreshGridView gv_list;

	private SVProgressHUD progressbar;

	/**
	 * Set to null on each reset so the next showview builds a fresh adapter and calls setAdapter
	 * again.
	 */
	private MyDoctorListAdapter doctorListAdapter = null;

	/**
	 * Accumulates every page loaded since the last reset; cleared only by a reset.
	 */
	private List<MyDoctorListItem> listitem = new ArrayList<MyDoctorListItem>();

	/**
	 * 1-based page sent as page_nums; pull-up raises it and a failed request lowers it back.
	 */
	private int page = 1;

	/**
	 * Sent as search_content on every request; set by the search button, and cleared when the box
	 * is erased.
	 */
	private String key = "";

	private String hospitalid = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_list);
		ViewUtils.inject(this);
		progressbar = new SVProgressHUD(this);
		title.setText("医生列表");
		back_button.setImageResource(R.drawable.icon_back);
		// Extras are optional; without them key and hospitalid keep their empty defaults.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			hospitalid = bundle.getString("hospitalid");
			key = bundle.getString("key");
			if (!TextUtils.isEmpty(key)) {
				et_msg.setText(key);
			}

			// A non-empty hospitalid hides the search bar.
			if (!TextUtils.isEmpty(hospitalid)) {
				ll_searchbar.setVisibility(View.GONE);
			}
		}

		progressbar.showWithStatus("正在加载...");
		getDate();
		initEvent();
	}

	protected void onDestroy() {
		super.onDestroy();
		progressbar.dismiss();

	}

	private void initEvent() {
		et_msg.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String searchContent = et_msg.getText().toString();
				// before > 0 means characters were just removed, so this fires only when the user
				// erases the box, for example deleting the last of one character; text that starts
				// empty does not trigger a reload.
				if (TextUtils.isEmpty(searchContent) && before > 0) {
					key = "";
					page = 1;
					listitem.clear();
					if (doctorListAdapter != null) {
						doctorListAdapter.notifyDataSetChanged();
					}
					getDate();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 传递真实id
				TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
				String doctorid = (String) tv_id.getText();

				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), MyDoctorDetailsActivity.class);
				intent.putExtra("id", doctorid);
				startActivity(intent);

			}
		});

		initIndicator();
		gv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				page = 1;
				listitem.clear();
				if (doctorListAdapter != null) {
					doctorListAdapter.notifyDataSetChanged();
				}
				// Forces showview to re-attach a new adapter, so the grid restarts from the top
				// with page 1.
				doctorListAdapter = null;
				getDate();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Appends the next page; for example, on page 2 a pull-up requests page 3, and if
				// that fails onFailure sets page back to 2 so the next pull retries page 3.
				page++;
				getDate();
			}
		});
	}

	// 加载圈的显示内容
	private void initIndicator() {
		ILoadingLayout startLabels = gv_list.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉可以刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("松开刷新...");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = gv_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载...");// 刷新时
		endLabels.setReleaseLabel("松开加载更多...");// 上拉达到一定距离时，显示的提示
	}

	private void getDate() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String uid = SPUtil.getStringValue(getApplicationContext(), "uid");
		params.addQueryStringParameter("uid", uid);
		params.addQueryStringParameter("token", getToken());
		params.addQueryStringParameter("page_nums", "" + page);
		// 输入的查询条件
		params.addQueryStringParameter("search_content", key);

		String url = "http://203.0.113.10:8080/online/doctor/getDocList";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				// Rolls back the increment from onPullUpToRefresh, and the guard keeps page from
				// ever dropping below 1.
				if (page > 1) {
					page--;
				}
				gv_list.onRefreshComplete();
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i("BaseActivity", "进入登陆线程   获取数据成功      *************************************" + result);

				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {

					// Builds the generic ModelC<MyDoctorListItem> type; this reply wraps the items
					// in a result object holding a list.
					Type objectType = JsonUtils.getType(ModelC.class, MyDoctorListItem.class);

					ModelC<MyDoctorListItem> useDrugsC = new Gson().fromJson(result, objectType);
					useDrugsC.getDescription();
					// Only code "0" is treated as success.
					if (useDrugsC != null && "0".equals(useDrugsC.getCode())) {

						List<MyDoctorListItem> temptList = useDrugsC.getResult().getList();
						// The page's items go after those of earlier pages, keeping server order
						// across pages.
						listitem.addAll(temptList);
						// The toast fires only when nothing has loaded at all; an empty later page
						// leaves earlier rows and shows no message.
						if (listitem == null || listitem.size() <= 0) {
							ToastUtil.showToast(getApplicationContext(), "暂时没有数据哦！");
						}
					} else {
						ToastUtil.showToast(getApplicationContext(), "获取数据失败");
					}
				} else {
					ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				}
				// showview runs after both success and parse failure, so the adapter exists even
				// for an empty first page.
				showview();
				gv_list.onRefreshComplete();
				progressbar.dismiss();
			}
		});
	}

	/**
	 * On the first call, or after a reset, this creates and attaches the adapter; otherwise it
	 * only notifies it.
	 */
	private void showview() {
		if (doctorListAdapter == null) {
			doctorListAdapter = new MyDoctorListAdapter(this, listitem);
			gv_list.setAdapter(doctorListAdapter);
		} else {
			doctorListAdapter.notifyDataSetChanged();
		}
	}

	@OnClick(R.id.tv_search)
	private void tv_search(View v) {
		// Reads the keyword from the box; an empty keyword is rejected with a toast and no request
		// is sent.
		key = et_msg.getText().toString();
		if (TextUtils.isEmpty(key)) {
			ToastUtil.showToast(getApplicationContext(), "查询关键字不能为空！");
			return;
		} else {
			progressbar.showWithStatus("正在查询...");
			// Same reset as pull-down: page 1, empty list and a new adapter, so results for the
			// new keyword replace the old ones.
			page = 1;
			listitem.clear();
			if (doctorListAdapter != null) {
				doctorListAdapter.notifyDataSetChanged();
			}
			doctorListAdapter = null;
			getDate();
		}

	}
	@OnClick(R.id.tv_topright)
	private void tv_topright(View v) {
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}
}
