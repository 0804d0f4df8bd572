/*
 * Shows the user's past prescriptions in a pull-to-refresh grid that is loaded from the server one
 * page at a time, and lets the user open or delete an entry. onResume, pull-down and a successful
 * delete all reset page to 1, clear listitem and call getData. Pull-up increments page and calls
 * getData, which appends the returned items. getData's callbacks end the refresh animation,
 * dismiss the HUD and call showview to build or update the adapter. The listitem instance handed
 * to the adapter is only cleared or appended to, never replaced.
 */
package cn.evdevan.gxy;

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

import cn.evdevan.gxy.adapter.HisDiagnoseAdapter;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class HistoryDiagnoseActivity extends BaseActivity {
	@ViewInject(R.id.back_button)
	private ImageView back_button;

	@ViewInject(R.id.titleText)
	private TextView title;

	/**
	 * Shown in onCreate and reused by deleteRecord; each network callback dismisses it.
	 */
	public SVProgressHUD progressbar;

	@ViewInject(R.id.gv_list)
	private PullToRefreshGridView gv_list;// 装载数据信息的gridview

	/**
	 * Stays null until the first load finishes, which is why every notifyDataSetChanged call
	 * before a fetch is guarded by a null check.
	 */
	private HisDiagnoseAdapter hisDiagnoseAdapter = null;

	/**
	 * Rows from every page fetched so far, in request order; emptied on each reset back to page 1.
	 */
	private List<HisDiagnose> listitem = new ArrayList<HisDiagnose>();

	/**
	 * 1-based page number sent as page_nums; pull-up raises it before the request and a failed
	 * request lowers it again.
	 */
	protected int page = 1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.use_medicine);
		ViewUtils.inject(this);

		title.setText("历史处方");
		back_button.setImageResource(R.drawable.icon_back);

		progressbar = new SVProgressHUD(this);
		// No request is made here; onResume always follows onCreate, and its getData call
		// dismisses this status when the request ends.
		progressbar.showWithStatus("正在加载...");

		initEvent();

	}

	/* 当本窗口获得焦点的时候，重新加载处方列表 */
	@Override
	protected void onResume() {
		super.onResume();
		// This also runs on first start and on return from RecipeDetailsActivity, so the list is
		// rebuilt from page 1 each time. Clearing and notifying first keeps old rows from showing
		// while the request is pending.
		page = 1;
		listitem.clear();
		if (hisDiagnoseAdapter != null) {
			hisDiagnoseAdapter.notifyDataSetChanged();
		}
		getData();
	}

	/* 获取gridview数据 */
	private void getData() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String uid = SPUtil.getStringValue(getApplicationContext(), "uid");
		params.addQueryStringParameter("uid", uid);
		params.addQueryStringParameter("page_nums", page + "");
		params.addQueryStringParameter("token", getToken());

		String url = "http://203.0.113.10:8080/online/drugs/getTreamentList";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				progressbar.dismiss();
				gv_list.onRefreshComplete();
				// Undoes the pull-up increment, e.g. a failed request for page 3 leaves page at 2
				// so the next pull-up asks for 3 again; page 1 is never lowered.
				if (page > 1) {
					page--;
				}
				ToastUtil.showToast(getApplicationContext(), "获取历史诊疗信息失败，请检查网络连接");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				String result = responseinfo.result;
				Log.i("BaseActivity", "签约请求列表数据*************************************result="
						+ result);
				// An empty or malformed body skips parsing, but the refresh still ends, the HUD is
				// dismissed and the grid is refreshed below.
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
					// Builds the parameterised type ModelC<HisDiagnoseC> so that Gson fills the
					// nested result object with HisDiagnoseC instead of a generic map.
					Type objectType = JsonUtils.getType(ModelC.class,
							HisDiagnoseC.class);

					ModelC<HisDiagnoseC> hisDiagnoseC = new Gson().fromJson(
							result, objectType);

					String description = hisDiagnoseC.getDescription();

					// Code "0" is the server's success value; any other code shows the server's
					// description as a toast and adds no rows.
					if (hisDiagnoseC != null
							&& "0".equals(hisDiagnoseC.getCode())) {
						List<HisDiagnose> temptList = hisDiagnoseC.getResult()
								.getList();
						// An empty page adds nothing and the page number is left as it is.
						if (temptList != null && temptList.size() > 0) {
							listitem.addAll(temptList);
						}
					} else {
						ToastUtil.showToast(getApplicationContext(),
								description);
					}
				}
				// Runs for every parsed or unparsed response, so the pull indicator never stays
				// spinning after a reply.
				gv_list.onRefreshComplete();
				progressbar.dismiss();
				showview();
			}

		});

	}

	/* 显示服务器信息的列表 */
	private void showview() {
		// The first completed load creates the adapter over listitem and attaches it; later loads
		// only notify it.
		if (hisDiagnoseAdapter == null) {
			hisDiagnoseAdapter = new HisDiagnoseAdapter(this, listitem);
			gv_list.setAdapter(hisDiagnoseAdapter);
		} else
			hisDiagnoseAdapter.notifyDataSetChanged();
	}

	/* 初始化监听事件 */
	private void initEvent() {
		gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 获取处方的内容
				final TextView tv_pres_name = (TextView) view
						.findViewById(R.id.tv_pres_name);
				// Name and id are taken from the tapped row's text views, not looked up in
				// listitem by position.
				String titlename = (String) tv_pres_name.getText();

				// 获取处方ID
				final TextView tv_pres_id = (TextView) view
						.findViewById(R.id.tv_pres_id);
				String presid = (String) tv_pres_id.getText();

				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						RecipeDetailsActivity.class);
				// RecipeDetailsActivity receives the extras under the keys "titlename" and
				// "presid".
				intent.putExtra("titlename", titlename);
				intent.putExtra("presid", presid);
				startActivity(intent);
			}

		});

		initIndicator();

		// OnRefreshListener2 gives separate callbacks for pull-down (reload from page 1) and
		// pull-up (next page).
		gv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// 下拉刷新
				page = 1;
				listitem.clear();
				if (hisDiagnoseAdapter != null) {
					hisDiagnoseAdapter.notifyDataSetChanged();
				}
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// 上拉加载更多
				page++;
				getData();
			}

		});

	}

	// 指示器
	private void initIndicator() {

		// The arguments (true, false) select only the header labels shown while pulling down;
		// (false, true) below selects only the footer labels shown while pulling up.
		ILoadingLayout startLabels = gv_list.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉可以刷新...");// 刚开始显示的值
		startLabels.setRefreshingLabel("正在刷新...");// 刷新的时候显示的值
		startLabels.setReleaseLabel("松开刷新...");// 下来达到一定距离时，显示的值

		ILoadingLayout endLabels = gv_list
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多...");// 刚开始显示的值
		endLabels.setRefreshingLabel("正在加载...");// 刷新的时候显示的值
		endLabels.setReleaseLabel("松开加载更多...");// 下来达到一定距离时，显示的值
	}

	// 删除对话框
	public void showDeleteDialog(final String pres_id) {
		// Only the positive button calls deleteRecord; pres_id is final so the listener can use
		// it.
		new AlertDialog.Builder(this)
				.setTitle("温馨提示")
				.setMessage("您确定要删除此处方吗？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								deleteRecord(pres_id);// 删除处方记录
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	// 删除处方记录
	private void deleteRecord(String pres_id) {
		// Reuses the activity's single HUD; both callbacks below dismiss it.
		progressbar.showWithStatus("正在删除...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String uid = SPUtil.getStringValue(getApplicationContext(), "uid");
		params.addQueryStringParameter("uid", uid);
		params.addQueryStringParameter("pres_id", pres_id);
		params.addQueryStringParameter("token", getToken());

		String url = "http://203.0.113.10:8080/online/drugs/delPres";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				progressbar.dismiss();
				ToastUtil.showToast(getApplicationContext(), "删除失败，请检查网络连接");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				String result = responseinfo.result;
				Log.i("BaseActivity", "患者用药记录数据*************************************result="
						+ result);
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
					Type objectType = JsonUtils.getType(ModelC.class,
							UseDrugsC.class);

					// Only the code and description are read, so the body is parsed as a plain
					// CommonC.
					CommonC commonC = new Gson().fromJson(result,
							CommonC.class);

					String description = commonC.getDescription();

					if (commonC != null
							&& "0".equals(commonC.getCode())) {
						// After a successful delete, the same reset as pull-down reloads from page
						// 1 so the removed prescription drops out of the grid.
						page = 1;
						listitem.clear();
						if (hisDiagnoseAdapter != null) {
							hisDiagnoseAdapter.notifyDataSetChanged();
						}
						getData();
					} else {
						ToastUtil.showToast(getApplicationContext(),
								description);
					}
				}
				progressbar.dismiss();

			}

		});
	}

	/**
	 * The back arrow only finishes this screen; no state is saved.
	 */
	@OnClick(R.id.back_button)
	private void click_back_button(View view) {
		finish();
	}
}
