/*
 * Shows the signed-in user's medication records in a pull-to-refresh grid with paging, and lets
 * the user delete a record or open the add screen. getData posts the uid, the page number and the
 * token, parses the reply with Gson into ModelC<UseDrugsC>, and appends the records to listitem.
 * showview then creates the adapter or notifies the existing one, which reads that same list. The
 * page and listitem fields are shared by resume, pull-down, pull-up and delete: a reset sets page
 * to 1 and clears the list before fetching, while pull-up increments page and appends. A delete
 * starts at the adapter's icon, passes through showDeleteDialog and deleteRecord, and ends with a
 * full reload from page 1.
 */
package cn.evdevan.gxy.main.look.medicine;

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

import cn.evdevan.gxy.AddDrugsActivity;
import cn.evdevan.gxy.BaseActivity;
import cn.evdevan.gxy.R;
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

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

public class UseMedicineActivity extends BaseActivity {

	@ViewInject(R.id.back_button)
	private ImageView back_button;

	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.iv_topright)
	private ImageView iv_topright;

	@ViewInject(R.id.gv_list)
	private PullToRefreshGridView gv_list;
	/**
	 * Stays null until the first successful response reaches showview, hence the null checks
	 * before each notify.
	 */
	private PatientUseDrugsAdapter patientUseDrugsAdapter = null;

	private SVProgressHUD progressbar;
	/**
	 * This list is shared with the adapter, so every clear is followed by notifyDataSetChanged
	 * before a fetch to avoid showing stale rows.
	 */
	private List<UseDrugs> listitem = new ArrayList<UseDrugs>();
	/**
	 * The 1-based page number is sent as page_nums; pull-up increments it, each reset sets it back
	 * to 1, and a failed request rolls it back.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.use_medicine);
		ViewUtils.inject(this);
		progressbar = new SVProgressHUD(this);
		title.setText("我的用药");
		iv_topright.setImageResource(R.drawable.add_patient);
		// The HUD opened here covers the first load, which onResume starts because it runs right
		// after onCreate; the getData callbacks dismiss it.
		progressbar.showWithStatus("正在加载...");
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every return to the screen, including after AddDrugsActivity, so the list
		// is always rebuilt from page 1.
		page = 1;
		listitem.clear();
		if (patientUseDrugsAdapter != null) {
			patientUseDrugsAdapter.notifyDataSetChanged();
		}
		getData();
	}

	private void initEvent() {
		initIndicator();
		gv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				page = 1;
				listitem.clear();
				if (patientUseDrugsAdapter != null) {
					patientUseDrugsAdapter.notifyDataSetChanged();
				}
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// The next page is appended to the rows already loaded rather than replacing them.
				page++;
				getData();
			}
		});
	}

	private void initIndicator() {
		// The flags (true, false) pick the header loading layout and (false, true) the footer, so
		// the pull-down and pull-up labels differ.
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
	 * 获取数据
	 */
	private void getData() {
		// The user id is read under the key "uid" through SPUtil and is sent along with the page
		// number and the token from BaseActivity.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// 1.用户ID
		String user_id = SPUtil.getStringValue(getApplicationContext(), "uid");
		params.addQueryStringParameter("uid", user_id);
		// 2.页码
		params.addQueryStringParameter("page_nums", page + "");
		// token
		params.addQueryStringParameter("token", getToken());

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.11:8080/online/drugs/getMyDrugsList", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String msg) {
				progressbar.dismiss();
				gv_list.onRefreshComplete();
				// Rolling back a failed page-2+ request makes the next pull-up retry that same
				// page; page 1 is never decremented.
				if (page > 1) {
					page--;
				}
				ToastUtil.showToast(getApplicationContext(), "获取用药记录信息失败，请检查网络连接");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i("BaseActivity", "***********************获取数据result=" + result);
				// A reply that is empty or not valid JSON skips parsing and shows no toast, but
				// still falls through to finishing the refresh below.
				if (!TextUtils.isEmpty(result)) {
					if (JsonUtils.isGoodJson(result)) {
						ParameterizedType type = JsonUtils.getType(ModelC.class, UseDrugsC.class);
						ModelC<UseDrugsC> bean = new Gson().fromJson(result, type);
						String description = bean.getDescription();
						// The code "0" marks success; any other code shows the server's
						// description as a toast.
						if (bean != null && "0".equals(bean.getCode())) {
							UseDrugsC mm = bean.getResult();
							List<UseDrugs> list = mm.getList();
							// An empty page shows "暂无数据" and leaves page as it is, so the next
							// pull-up asks for the page after it.
							if (list != null && list.size() > 0) {
								listitem.addAll(list);
							} else {
								ToastUtil.showToast(getApplicationContext(), "暂无数据");
							}
						} else {
							ToastUtil.showToast(getApplicationContext(), description);
						}
					}
				}
				// The refresh indicator, the grid and the HUD are finished the same way on every
				// success path, whatever the reply held.
				gv_list.onRefreshComplete();
				showview();
				progressbar.dismiss();
			}
		});
	}

	private void showview() {
		// The first completed load creates the adapter around listitem; later loads only notify
		// it.
		if (patientUseDrugsAdapter == null) {
			patientUseDrugsAdapter = new PatientUseDrugsAdapter(this, listitem);
			gv_list.setAdapter(patientUseDrugsAdapter);
		} else {
			patientUseDrugsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The adapter calls this from a row's delete icon; only the positive button deletes, the
	 * negative one just closes the dialog.
	 */
	public void showDeleteDialog(final String medic_id) {

		new AlertDialog.Builder(UseMedicineActivity.this).setTitle("温馨提示").setMessage("您确定要删除此用药记录吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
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

	private void deleteRecord(String medic_id) {
		progressbar.showWithStatus("正在删除...");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// 1.用户ID
		String user_id = SPUtil.getStringValue(getApplicationContext(), "uid");
		params.addQueryStringParameter("uid", user_id);
		// 2.用药记录ID
		params.addQueryStringParameter("medic_id", medic_id);
		// token
		params.addQueryStringParameter("token", getToken());

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.11:8080/online/drugs/delMedic", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String msg) {
				progressbar.dismiss();
				ToastUtil.showToast(getApplicationContext(), "删除失败，请检查网络连接");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i("BaseActivity", "患者用药记录数据*************************************result=" + result);
				if (!TextUtils.isEmpty(result)) {
					if (JsonUtils.isGoodJson(result)) {
						ParameterizedType type = JsonUtils.getType(ModelC.class, UseDrugsC.class);
						// The delete reply is read as a plain CommonC because only its code and
						// description are used.
						CommonC bean = new Gson().fromJson(result, CommonC.class);
						String description = bean.getDescription();
						// On success the list is reset and reloaded from page 1; the dismiss below
						// runs right after this reload is sent, not after it finishes.
						if (bean != null && "0".equals(bean.getCode())) {
							page = 1;
							listitem.clear();
							if (patientUseDrugsAdapter != null) {
								patientUseDrugsAdapter.notifyDataSetChanged();
							}
							getData();
						} else {
							ToastUtil.showToast(getApplicationContext(), description);
						}
					}
				}
				progressbar.dismiss();
			}
		});
	}

	@OnClick({ R.id.back_button })
	private void click_back_button(View v) {
		// Closes this screen and returns to the previous one.
		finish();
	}

	@OnClick({ R.id.iv_topright })
	private void iv_topright(View v) {
		// Opens AddDrugsActivity; when the user comes back, onResume reloads the list, so a new
		// record appears.
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), AddDrugsActivity.class);
		startActivity(intent);
	}
}
