/*
 * Loads a paged list of patients from the server into a pull-to-refresh grid, optionally filtered
 * by text typed into et_msg. The fields listitem, page and search_content are shared by every
 * entry point. Creating the screen, clearing the text, tapping search and pulling down all reset
 * page to 1 and empty listitem before calling getDate, so the grid restarts. Pulling up only
 * increments page, so the next response is appended. Both getDate callbacks end the same way: they
 * stop the refresh indicator, rebind the grid through showview and dismiss the progress HUD.
 */
package cn.evdevan.gxy;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.adapter.PatientAdapter;
import cn.evdevan.gxy.bean.ModelListC;
import cn.evdevan.gxy.bean.PatientJiaoliu;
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

public class PatientSearchActivity extends BaseActivity {
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.gv_list)
	private PullToRefreshGridView gv_list;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.et_msg)
	private EditText et_msg;
	private PatientAdapter patientAdapter = null;
	private SVProgressHUD progressbar;

	/**
	 * The adapter is built once on this exact list instance, so it must be cleared and filled in
	 * place rather than reassigned, or notifyDataSetChanged would no longer reflect it.
	 */
	private List<PatientJiaoliu> listitem = new ArrayList<PatientJiaoliu>();
	/**
	 * One-based page number, sent as the "page" query value; pull-up raises it by one per request.
	 */
	private int page = 1;
	private boolean isSearch = false;
	/**
	 * Sent as the "param" query value on every request; it stays empty while no search is active.
	 */
	private String search_content = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.patient_search);
		// Injection must run after setContentView and before any annotated field such as title is
		// touched, otherwise those fields are still null.
		ViewUtils.inject(this);
		title.setText(getResources().getString(R.string.patient_search)
				.toString());
		// The HUD must exist before getDate, because both request callbacks call dismiss on it.
		progressbar = new SVProgressHUD(this);
		listitem.clear();
		page = 1;
		getDate();
		title.setText("相互交流");
		// The request is sent asynchronously, so the HUD shown here is still hidden later by the
		// callback's dismiss.
		progressbar.showWithStatus("正在加载...");
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressbar.dismiss();
	}

	private void initEvent() {
		et_msg.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The reload fires only when the field becomes empty by deletion, for example when
				// the last character is removed (before = 1, count = 0). That drops the search
				// filter and reloads page 1 unfiltered. A change that leaves the field empty with
				// before = 0 does nothing.
				if (TextUtils.isEmpty(et_msg.getText().toString()) && before > 0) {
					isSearch = false;
					search_content = "";
					page = 1;
					listitem.clear();
					getDate();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
				String id = (String) tv_id.getText();
			}
		});
		// Labels are set before the refresh listener is attached, so the header and footer texts
		// are in place for the first pull.
		initIndicator();
		gv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Pull-down replaces the content, so it restarts at page 1 with an emptied list
				// while keeping the current search_content.
				page = 1;
				listitem.clear();
				getDate();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Pull-up keeps the existing items; getDate appends the next page's results to
				// them.
				page++;
				getDate();
			}
		});
	}

	private void initIndicator() {
		// The (true, false) proxy targets only the pull-down header labels, and the (false, true)
		// proxy below targets only the pull-up footer.
		ILoadingLayout startLabels = gv_list.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉可以刷新...");
		startLabels.setRefreshingLabel("正在刷新...");
		startLabels.setReleaseLabel("松开刷新...");

		ILoadingLayout endLabels = gv_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多...");
		endLabels.setRefreshingLabel("正在加载...");
		endLabels.setReleaseLabel("松开加载更多...");
	}

	@OnClick(R.id.tv_search)
	private void tv_search(View v) {
		// An empty box shows a toast and sends no request, leaving page, list and filter
		// unchanged.
		search_content = et_msg.getText().toString();
		if (!TextUtils.isEmpty(search_content)) {
			isSearch = true;
			progressbar.showWithStatus("正在查询...");
			page = 1;
			listitem.clear();
			getDate();
		} else {
			ToastUtil.showToast(getApplicationContext(), "输入内容不能为空！");
		}
	}

	/**
	 * Sends token, search text and page as query parameters in a POST. On a response code of "0"
	 * the parsed items are appended to listitem, while a malformed body, another code or a network
	 * failure only shows a toast.
	 */
	private void getDate() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", getToken());
		params.addQueryStringParameter("param", search_content);
		params.addQueryStringParameter("page", page + "");
		http.send(
				HttpRequest.HttpMethod.POST,
				"http://203.0.113.10:8080/online/doctor/jiaoLiuPatients",
				params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.i("BaseActivity",
								"进入登陆线程   获取数据成功      *************************************"
										+ result);
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {
							// Gson needs the full parameterized type to build the result elements
							// as PatientJiaoliu objects rather than generic maps.
							ParameterizedType type = JsonUtils.getType(
									ModelListC.class, PatientJiaoliu.class);
							ModelListC<PatientJiaoliu> resultC = new Gson()
									.fromJson(result, type);
							if (resultC != null
									&& "0".equals(resultC.getCode())) {
								List<PatientJiaoliu> list = resultC.getResult();
								listitem.addAll(list);
								// The emptiness check covers the whole accumulated list, not this
								// page. A first page with no rows shows the "no data" toast, but
								// an empty later page after earlier results does not.
								if (listitem != null && listitem.size() > 0) {

								} else {
									ToastUtil.showToast(
											getApplicationContext(), "没有查到数据哦，请重试！");
								}
							} else {
								ToastUtil.showToast(getApplicationContext(),
										"获取数据失败");
							}
						} else {
							ToastUtil.showToast(getApplicationContext(),
									"获取数据失败");
						}
						// Every success branch reaches here, so the refresh indicator stops and
						// the grid is rebound even when parsing failed.
						gv_list.onRefreshComplete();
						showview();
						progressbar.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("BaseActivity",
								"进入登陆线程   获取数据失败    *************************************"
										+ msg);
						ToastUtil.showToast(getApplicationContext(), "获取数据失败");
						gv_list.onRefreshComplete();
						showview();
						progressbar.dismiss();
					}
				});
	}

	/**
	 * On the first call it creates the adapter around listitem and attaches it. On later calls the
	 * same adapter just redraws from the updated list.
	 */
	private void showview() {
		if (patientAdapter == null) {
			patientAdapter = new PatientAdapter(this, listitem);
			gv_list.setAdapter(patientAdapter);
		} else {
			patientAdapter.notifyDataSetChanged();
		}
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}
}
