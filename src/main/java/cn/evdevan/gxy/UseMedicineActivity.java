/*
 * Shows the current user's drug-use records in a pull-to-refresh grid, loading them page by page
 * from the server and letting a record be deleted after confirmation. A fresh load (onResume or
 * pull-down) resets page to 1, clears listitem and calls getData; a pull-up increments page and
 * calls getData. getData appends the returned page to listitem, then showview either binds a new
 * adapter over that same list or notifies the existing one. A confirmed delete runs deleteRecord,
 * which on success reloads from page 1. Every request sends the stored uid and the value of
 * getToken.
 */
package cn.evdevan.gxy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.adapter.PatientUseDrugsAdapter;
import cn.evdevan.gxy.bean.CommonC;
import cn.evdevan.gxy.bean.ModelC;
import cn.evdevan.gxy.bean.UseDrugs;
import cn.evdevan.gxy.bean.UseDrugsC;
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

public class UseMedicineActivity extends BaseActivity {
	@ViewInject(R.id.gv_list)
	private PullToRefreshGridView gv_list;
	/**
	 * Created on the first showview call and holding the same listitem reference, so changing the
	 * list and then calling notifyDataSetChanged is enough to update the grid.
	 */
	private PatientUseDrugsAdapter patientUseDrugsAdapter = null;
	/**
	 * Holds every page loaded so far, in request order; cleared before each reload from page 1.
	 */
	private List<UseDrugs> listitem = new ArrayList<UseDrugs>();
	/**
	 * 1-based page sent as page_nums. A pull-up raises it before the request and onFailure lowers
	 * it again, so a failed pull-up retries the same page: at 2, pull up gives 3, failure gives 2.
	 */
	private int page = 1;
	private SVProgressHUD progressbar;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.iv_topright)
	private ImageView iv_topright;
	@ViewInject(R.id.back_button)
	private ImageView back_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.use_medicine);
		ViewUtils.inject(this);
		progressbar = new SVProgressHUD(this);
		title.setText("我的用药");
		iv_topright.setImageResource(R.drawable.add_patient);
		back_button.setImageResource(R.drawable.icon_back);
		// This progress is dismissed by the getData callback started from onResume, which runs
		// after onCreate.
		progressbar.showWithStatus("正在加载...");
		initEvent();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from scratch each time the screen becomes visible, so a record added in
		// AddDrugsActivity shows up on return.
		page = 1;
		listitem.clear();
		// The adapter is still null until the first successful response reaches showview.
		if (patientUseDrugsAdapter != null) {
			patientUseDrugsAdapter.notifyDataSetChanged();
		}
		getData();
	}

	private void initEvent() {
		initIndicator();
		gv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				page = 1;
				listitem.clear();
				if (patientUseDrugsAdapter != null) {
					patientUseDrugsAdapter.notifyDataSetChanged();
				}
				getData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				page++;
				getData();
			}
		});
	}

	private void initIndicator() {
		// (true, false) selects the pull-down header labels and (false, true) the pull-up footer
		// labels.
		ILoadingLayout startLabels = gv_list.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉可以刷新...");
		startLabels.setRefreshingLabel("正在刷新...");
		startLabels.setReleaseLabel("松开刷新...");
		ILoadingLayout endLabels = gv_list
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多...");
		endLabels.setRefreshingLabel("正在加载...");
		endLabels.setReleaseLabel("松开加载更多...");
	}

	/**
	 * Posts uid, page_nums and token. On a JSON body with code "0" the page's list is appended to
	 * listitem; any other code shows the server description. An empty or non-JSON body leaves the
	 * list unchanged without a message.
	 */
	private void getData() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("uid",
				SPUtil.getStringValue(getApplicationContext(), "uid"));
		params.addQueryStringParameter("page_nums", page + "");
		params.addQueryStringParameter("token", getToken());
		String url = "http://203.0.113.11:8080/online/drugs/getMyDrugsList";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException httpexception, String message) {
				progressbar.dismiss();
				gv_list.onRefreshComplete();
				// Page 1 is never lowered, so the counter stays at least 1.
				if (page > 1) {
					page--;
				}
				ToastUtil.showToast(getApplicationContext(), "获取用药记录信息失败，请检查网络连接");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i("BaseActivity", "***********************\u83b7\u53d6\u6570\u636eresult=" + result);
				if (!TextUtils.isEmpty(result)) {
					boolean json = JsonUtils.isGoodJson(result);
					if (json) {
						// Builds a parameterized type so Gson fills ModelC's generic result as
						// UseDrugsC; a plain ModelC.class would lose the type argument.
						Type type = JsonUtils.getType(ModelC.class,
								UseDrugsC.class);
						Gson gson = new Gson();
						ModelC<UseDrugsC> modelC = (ModelC<UseDrugsC>) gson
								.fromJson(result, type);
						String description = modelC.getDescription();
						if (modelC != null && "0".equals(modelC.getCode())) {
							List<UseDrugs> temptList = modelC.getResult()
									.getList();
							// An empty page shows a notice and adds nothing, so rows already
							// loaded stay visible.
							if (temptList != null && temptList.size() > 0) {
								listitem.addAll(temptList);
							} else {
								ToastUtil.showToast(getApplicationContext(),
										"暂无数据");
							}
						} else {
							ToastUtil.showToast(getApplicationContext(),
									description);
						}
					}
				}
				// Runs on every success path, parsed or not, so the refresh indicator always stops
				// and the grid is bound.
				gv_list.onRefreshComplete();
				showview();
				progressbar.dismiss();
			}
		});
	}

	/**
	 * The first call creates the adapter and attaches it; later calls only notify it, because it
	 * already wraps listitem.
	 */
	private void showview() {
		if (patientUseDrugsAdapter == null) {
			patientUseDrugsAdapter = new PatientUseDrugsAdapter(this, listitem);
			gv_list.setAdapter(patientUseDrugsAdapter);
		} else {
			patientUseDrugsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * medic_id is final because the anonymous confirm listener captures it.
	 */
	public void showDeleteDialog(final String medic_id) {
		new AlertDialog.Builder(this).setTitle("温馨提示")
				.setMessage("您确定要删除此用药记录吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteRecord(medic_id);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Posts uid, medic_id and token. On code "0" the whole list is rebuilt from page 1 rather than
	 * removing one item locally; on any other code or a failure, the list stays as it is.
	 */
	private void deleteRecord(String medic_id) {
		progressbar.showWithStatus("正在删除...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String uid = SPUtil.getStringValue(getApplicationContext(), "uid");
		params.addQueryStringParameter("uid", uid);
		params.addQueryStringParameter("medic_id", medic_id);
		params.addQueryStringParameter("token", getToken());
		String url = "http://203.0.113.11:8080/online/drugs/delMedic";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException httpexception, String message) {
				progressbar.dismiss();
				ToastUtil.showToast(getApplicationContext(),
						"删除失败，请检查网络连接");
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i("BaseActivity", "\u60a3\u8005\u7528\u836f\u8bb0\u5f55\u6570\u636e*************************************result="
						+ result);
				if (!TextUtils.isEmpty(result)) {
					boolean json = JsonUtils.isGoodJson(result);
					if (json) {
						JsonUtils.getType(ModelC.class, UseDrugsC.class);
						Gson gson = new Gson();
						CommonC commonC = gson.fromJson(result, CommonC.class);
						String description = commonC.getDescription();
						if (commonC != null && "0".equals(commonC.getCode())) {
							page = 1;
							listitem.clear();
							if (patientUseDrugsAdapter != null) {
								patientUseDrugsAdapter.notifyDataSetChanged();
							}
							getData();
						} else {
							ToastUtil.showToast(getApplicationContext(),
									description);
						}
					}
				}
				// Dismisses the delete progress on every success path, including after the reload
				// has been started.
				progressbar.dismiss();
			}
		});
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}

	@OnClick(R.id.iv_topright)
	private void iv_topright(View v) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), AddDrugsActivity.class);
		// Adding happens in another activity; onResume reloads the list when this screen returns.
		startActivity(intent);
	}
}
