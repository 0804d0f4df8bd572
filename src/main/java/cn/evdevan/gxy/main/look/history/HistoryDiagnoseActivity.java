/*
 * Shows a paged, pull-to-refresh grid of the user's past prescriptions loaded from a server, opens
 * a detail screen when a row is tapped, and deletes a record after confirmation. Each load posts
 * uid, page number and token, parses the JSON into ModelC<HisDiagnoseC>, appends the returned list
 * to listitem, then attaches or refreshes the adapter. page and listitem are the shared state.
 * onResume, pull-down and a successful delete each reset page to 1, clear the list and reload,
 * while pull-up increments page and appends. A failed load steps page back when it was above 1.
 */
package cn.evdevan.gxy.main.look.history;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

import cn.evdevan.gxy.BaseActivity;
import cn.evdevan.gxy.R;
import cn.evdevan.gxy.RecipeDetailsActivity;
import cn.evdevan.gxy.bean.CommonC;
import cn.evdevan.gxy.bean.HisDiagnose;
import cn.evdevan.gxy.bean.HisDiagnoseC;
import cn.evdevan.gxy.bean.ModelC;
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

public class HistoryDiagnoseActivity extends BaseActivity{

	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.gv_list)
	private PullToRefreshGridView gv_list;
	public SVProgressHUD progressbar;
	private HisDiagnoseAdapter hisDiagnoseAdapter = null;
	/**
	 * The adapter holds this same instance, so it must be changed in place with clear and addAll,
	 * never reassigned, or the grid would keep showing the old list.
	 */
	private List<HisDiagnose> listitem = new ArrayList<>();
	/**
	 * One-based number of the last page requested, sent as page_nums.
	 */
	protected int page = 1;
	@Override
	protected void onCreate(Bundle SavedInstanceState) {
		super.onCreate(SavedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.use_medicine);
		// Fills the @ViewInject fields and wires the @OnClick method, so it must follow
		// setContentView and come before title is used.
		ViewUtils.inject(this);
		title.setText("历史处方");
		progressbar = new SVProgressHUD(this);
		// The first load starts in onResume, which runs after onCreate, and that load's callback
		// dismisses this HUD.
		progressbar.showWithStatus("正在加载...");
		initEvent();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first start and whenever the screen returns, for example from the detail screen,
		// so the grid always restarts from page 1.
		page = 1;
		listitem.clear();
		if (hisDiagnoseAdapter != null) {
			hisDiagnoseAdapter.notifyDataSetChanged();
		}
		getData();
	}

	private void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("uid", SPUtil.getStringValue(getApplicationContext(), "uid"));
		params.addQueryStringParameter("page_nums", page+"");
		params.addQueryStringParameter("token", getToken());
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.11:8080/online/drugs/getTreamentList", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String s) {
				// Undoes the pull-up increment so the next pull-up asks for the same page again;
				// for example, going from 2 to 3 and failing leaves page at 2, while page 1 stays
				// 1.
				if (page > 1) {
					page--;
				}
				progressbar.dismiss();
				// Ends the pull indicator whether or not this load came from a pull.
				gv_list.onRefreshComplete();
				ToastUtil.showToast(getApplicationContext(), "获取历史诊疗信息失败，请检查网络连接");
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				String result = info.result;
				Log.i("BaseActivity", "签约请求列表数据*************************************result=" + result);
				// An empty or malformed body leaves the list unchanged and shows no toast, but the
				// indicator and HUD are still cleared and the grid is rebound.
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
					ParameterizedType type = JsonUtils.getType(ModelC.class,HisDiagnoseC.class);
					ModelC<HisDiagnoseC> modelC = new Gson().fromJson(result, type);
					String description = modelC.getDescription();
					// Code "0" marks success, and any other code shows the server's description as
					// a toast.
					if (modelC != null && "0".equals(modelC.getCode())) {
						HisDiagnoseC hisDiagnoseC = modelC.getResult();
						List<HisDiagnose> list = hisDiagnoseC.getList();
						// An empty page adds nothing, but page keeps its incremented value.
						if (list != null && list.size() > 0) {
							listitem.addAll(list);
						}
					}else{
						ToastUtil.showToast(getApplicationContext(), description);
					}
				}
				gv_list.onRefreshComplete();
				progressbar.dismiss();
				showview();
			}

		});
	}
	/**
	 * The first completed load creates and attaches the adapter, and later loads only notify it,
	 * since it shares listitem.
	 */
	private void showview() {
		if (hisDiagnoseAdapter == null) {
			hisDiagnoseAdapter = new HisDiagnoseAdapter(HistoryDiagnoseActivity.this, listitem);
			gv_list.setAdapter(hisDiagnoseAdapter);
		} else {
			hisDiagnoseAdapter.notifyDataSetChanged();
		}
	}
	private void initEvent() {
		gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Name and id are read back from the tapped row's text views, so they carry what
				// getView last bound to that row.
				String titlename = (String) ((TextView) view.findViewById(R.id.tv_pres_name)).getText();
				String presid = (String) ((TextView) view.findViewById(R.id.tv_pres_id)).getText();
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), RecipeDetailsActivity.class);
				intent.putExtra("titlename", titlename);
				intent.putExtra("presid", presid);
				startActivity(intent);
			}
		});
		initIndicator();
		gv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				page = 1;
				listitem.clear();
				if (hisDiagnoseAdapter != null) {
					hisDiagnoseAdapter.notifyDataSetChanged();
				}
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Incremented before the request, and onFailure reverses it.
				page++;
				getData();
			}
		});
	}

	private void initIndicator() {
		// Arguments (true, false) select the header labels shown for pull-down, and (false, true)
		// below select the footer labels for pull-up.
		ILoadingLayout startLabels = gv_list.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉可以刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("松开刷新...");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = gv_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载...");// 加载时
		endLabels.setReleaseLabel("松开加载更多...");// 上拉达到一定距离时，显示的提示
	}
	@OnClick({ R.id.back_button })
	private void click_back_button(View v) {
		finish();
	}
	/**
	 * Called from the adapter's delete icon, and the server delete only happens on the positive
	 * button.
	 */
	public void showDeleteDialog(final String pres_id){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示").setMessage("您确定要删除此处方吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteRecord(pres_id);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	/**
	 * On success this reloads from page 1 instead of removing the row locally, so pages loaded
	 * beyond the first are dropped. On failure or a non-zero code the list is left untouched.
	 */
	private void deleteRecord(String pres_id) {
		progressbar.showWithStatus("正在删除...");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("uid", SPUtil.getStringValue(getApplicationContext(), "uid"));
		params.addQueryStringParameter("pres_id", pres_id);
		params.addQueryStringParameter("token", getToken());
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.11:8080/online/drugs/delPres", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String s) {
				progressbar.dismiss();
				ToastUtil.showToast(getApplicationContext(), "删除失败，请检查网络连接");
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				String result = info.result;
				Log.i("BaseActivity", "患者用药记录数据*************************************result=" + result);
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
					JsonUtils.getType(ModelC.class,UseDrugsC.class);
					// Only code and description are read from the response, through CommonC.
					CommonC modelC = new Gson().fromJson(result,CommonC.class);
					String description = modelC.getDescription();
					if (modelC != null && "0".equals(modelC.getCode())) {
						page = 1;
						listitem.clear();
						if (hisDiagnoseAdapter != null) {
							hisDiagnoseAdapter.notifyDataSetChanged();
						}
						getData();
					}else{
						ToastUtil.showToast(getApplicationContext(), description);
					}
				}
				// Dismissed right after the reload starts, so the reload runs without the HUD
				// until its own callback calls dismiss again.
				progressbar.dismiss();
			}

		});
	}
}
