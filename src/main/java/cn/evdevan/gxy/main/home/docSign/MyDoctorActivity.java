/*
 * Shows the user's signed doctors in a pull-to-refresh grid, where tapping a doctor opens a
 * private chat, and two buttons open the doctor list screen. Each onResume clears the shared
 * listitem and calls getDate. getDate posts token and uid, replaces the list contents with the
 * parsed result and calls showview, which builds the adapter on first use and otherwise only
 * notifies it. topDoc and cancelSigned post a docid and, when the reply code is "0", call getDate
 * again so the grid is reloaded from the server. The progress HUD is shown once in onCreate, and
 * each request callback and onDestroy dismiss it.
 */
package cn.evdevan.gxy.main.home.docSign;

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

import cn.evdevan.gxy.BaseActivity;
import cn.evdevan.gxy.R;
import cn.evdevan.gxy.adapter.MyDoctorAdapter;
import cn.evdevan.gxy.bean.MyDoctorItem;
import cn.evdevan.gxy.bean.MyDoctorModelList;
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

import io.rong.imkit.RongIM;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

public class MyDoctorActivity extends BaseActivity {
	private SVProgressHUD progressbar;
	@ViewInject(R.id.gv_list)
	private PullToRefreshGridView gv_list;
	@ViewInject(R.id.ll_tip)
	private LinearLayout ll_tip;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.tv_topright)
	private TextView tv_topright;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	/**
	 * Stays null until the first showview. Pull-down sets it back to null, so the next showview
	 * creates and attaches a new adapter instead of only notifying the old one.
	 */
	private MyDoctorAdapter doctorListAdapter = null;
	/**
	 * The adapter is built over this list, and the field is never reassigned, so every clear and
	 * refill happens in place and is followed by a notify or by showview.
	 */
	private List<MyDoctorItem> listitem = new ArrayList<MyDoctorItem>();
	/**
	 * Set back to 1 on pull-down and incremented on pull-up.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydoctor);
		// Must come after setContentView so the @ViewInject fields resolve and the @OnClick
		// methods bind. Before this call, fields such as title are still null.
		ViewUtils.inject(this);
		progressbar = new SVProgressHUD(this);
		title.setText("我的医生");
		tv_topright.setText("找医生");

		// No request starts here. The first getDate runs from onResume, which Android calls after
		// onCreate, and its callback dismisses this HUD.
		progressbar.showWithStatus("正在加载...");
		initIndicator();
		initEvent();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressbar.dismiss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs on the first show and again on each return to this screen, so the list is
		// emptied and fetched again every time. The notify makes the grid drop the old rows while
		// the request is in flight.
		listitem.clear();
		if (doctorListAdapter != null) {
			doctorListAdapter.notifyDataSetChanged();
		}
		getDate();
	}

	private void initEvent() {
		gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				// The chat target id and display title are read from text the adapter put into the
				// row's tv_id and tv_air_doctor_name views, not from listitem by position.
				String id = (String) ((TextView) view.findViewById(R.id.tv_id)).getText();
				String title = (String) ((TextView) view.findViewById(R.id.tv_air_doctor_name)).getText();
				RongIM.getInstance().startPrivateChat(MyDoctorActivity.this, id, title);
			}
		});
		gv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				page = 1;
				listitem.clear();
				if (doctorListAdapter != null) {
					doctorListAdapter.notifyDataSetChanged();
				}
				// Dropping the adapter makes showview attach a fresh one once the reload finishes.
				doctorListAdapter = null;
				getDate();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				page++;
				getDate();
			}

		});
	}

	private void initIndicator() {
		// The arguments (true, false) address only the pull-down header labels; (false, true)
		// below addresses only the pull-up footer.
		ILoadingLayout startLabels = gv_list.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉可以刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("松开刷新...");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = gv_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载...");// 刷新时
		endLabels.setReleaseLabel("松开加载更多...");// 上拉达到一定距离时，显示的提示

	}

	@OnClick(R.id.tv_topright)
	private void tv_topright(View view) {
		// Both this button and tv_qianyue start the doctor list without extras, so that screen
		// opens with an empty key and a visible search bar.
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), MyDoctorListActivity.class);
		startActivity(intent);
	}
	@OnClick(R.id.tv_qianyue)
	private void tv_qianyue(View view) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), MyDoctorListActivity.class);
		startActivity(intent);
	}
	/*
	 * 获取我的医生
	 */
	private void getDate() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The token comes from BaseActivity.getToken, and the uid is read from shared preferences
		// under "uid". Both are sent as query parameters on a POST.
		params.addQueryStringParameter("token", getToken());
		params.addQueryStringParameter("uid", SPUtil.getStringValue(getApplicationContext(), "uid"));
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/doctor/getMyDoc", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				gv_list.onRefreshComplete();
				ll_tip.setVisibility(View.VISIBLE);
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String jsondata = responseInfo.result;
				Log.i("BaseActivity", "进入登陆线程   获取数据成功      *************************************" + jsondata);
				// An empty or malformed body shows the tip view and a toast and leaves listitem
				// unchanged.
				if (TextUtils.isEmpty(jsondata) || !JsonUtils.isGoodJson(jsondata)) {
					ll_tip.setVisibility(View.VISIBLE);
					ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				} else {
					// Builds a ParameterizedType of MyDoctorModelList with MyDoctorItem as its
					// argument, so Gson knows the element type of the result list.
					ParameterizedType type = JsonUtils.getType(MyDoctorModelList.class, MyDoctorItem.class);
					Gson gson = new Gson();
					MyDoctorModelList modelC = gson.fromJson(jsondata, type);
					// A code of "0" means success. A null parse or any other code takes the
					// failure branch.
					if (modelC != null && "0".equals(modelC.getCode())) {
						List<MyDoctorItem> data = modelC.getResult();
						// The list is cleared again so the reply replaces what is shown. For
						// example, 5 rows on screen plus a 5-row reply still leaves 5 rows.
						listitem.clear();
						if (data != null) {
							listitem.addAll(data);
						}
						// The tip view is shown only when the reply has no doctors, either a null
						// result or an empty one.
						if (listitem != null && listitem.size() > 0) {
							ll_tip.setVisibility(View.GONE);
						}else {
							ll_tip.setVisibility(View.VISIBLE);
						}
					} else {
						ll_tip.setVisibility(View.VISIBLE);
						ToastUtil.showToast(getApplicationContext(), "获取数据失败");
					}
				}
				// These three steps run after every branch of onSuccess, so the grid, the refresh
				// header and the HUD settle even after a bad parse.
				showview();
				gv_list.onRefreshComplete();
				progressbar.dismiss();
			}
		});
	}
	/*
	 * 置顶
	 */
	public void topDoc(String id) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", getToken());
		params.addQueryStringParameter("uid", SPUtil.getStringValue(getApplicationContext(), "uid"));
		params.addQueryStringParameter("docid", id);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/doctor/topDoc", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				gv_list.onRefreshComplete();
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String jsondata = responseInfo.result;
				Log.i("BaseActivity", "进入登陆线程   获取数据成功      *************************************" + jsondata);
				if (TextUtils.isEmpty(jsondata) || !JsonUtils.isGoodJson(jsondata)) {
					ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				} else {
					ParameterizedType type = JsonUtils.getType(MyDoctorModelList.class, MyDoctorItem.class);
					Gson gson = new Gson();
					MyDoctorModelList modelC = gson.fromJson(jsondata, type);
					if (modelC != null && "0".equals(modelC.getCode())) {
						getDate();
					} else {
						ToastUtil.showToast(getApplicationContext(), "获取数据失败");
					}
				}
				// showview first redraws the current listitem. The HUD is dismissed here, while
				// the reload started above may still be pending.
				showview();
				gv_list.onRefreshComplete();
				progressbar.dismiss();
			}
		});
	}
	/*
	 * 取消签约
	 */
	public void cancelSigned(String id) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", getToken());
		params.addQueryStringParameter("uid", SPUtil.getStringValue(getApplicationContext(), "uid"));
		params.addQueryStringParameter("docid", id);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/doctor/cancelSigned", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				gv_list.onRefreshComplete();
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String jsondata = responseInfo.result;
				Log.i("BaseActivity", "进入登陆线程   获取数据成功      *************************************" + jsondata);
				if (TextUtils.isEmpty(jsondata) || !JsonUtils.isGoodJson(jsondata)) {
					ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				} else {
					ParameterizedType type = JsonUtils.getType(MyDoctorModelList.class, MyDoctorItem.class);
					Gson gson = new Gson();
					MyDoctorModelList modelC = gson.fromJson(jsondata, type);
					if (modelC != null && "0".equals(modelC.getCode())) {
						getDate();
					} else {
						ToastUtil.showToast(getApplicationContext(), "获取数据失败");
					}
				}
				showview();
				gv_list.onRefreshComplete();
				progressbar.dismiss();
			}
		});
	}
	/**
	 * The first call creates the adapter over listitem and attaches it to the grid. Later calls
	 * only notify it of changes.
	 */
	private void showview() {
		if (doctorListAdapter == null) {
			doctorListAdapter = new MyDoctorAdapter(MyDoctorActivity.this, listitem);
			gv_list.setAdapter(doctorListAdapter);
		} else {
			doctorListAdapter.notifyDataSetChanged();
		}
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View view) {
		finish();
	}

}
