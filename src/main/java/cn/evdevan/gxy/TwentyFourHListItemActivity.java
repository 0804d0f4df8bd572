/*
 * Shows one 24-hour session passed in by the list screen: its start and expected end times, the
 * blood pressure readings fetched for its id, and actions to analyse or delete it. onCreate reads
 * the session from the intent, keeps its id in hid and calls getData. getData appends the readings
 * to listitem, then initView binds or refreshes the list adapter. Analysis needs at least one
 * reading and hands the dates, user id and hid to the statistics screen. Deletion asks for
 * confirmation, posts hid and closes the screen when the server replies with code "0".
 */
package cn.evdevan.gxy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.evdevan.gxy.adapter.BloodHistoryAdapter24;
import cn.evdevan.gxy.bean.BloodHistoryItem;
import cn.evdevan.gxy.bean.CommonC;
import cn.evdevan.gxy.bean.ModelListC;
import cn.evdevan.gxy.bean.TwentyFourHours;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.ToastUtil;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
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

public class TwentyFourHListItemActivity extends BaseActivity {
	@ViewInject(R.id.back_button)
	private ImageView back_button;

	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.tv_topright)
	private TextView tv_topright;

	@ViewInject(R.id.tv_start_time)
	private TextView tv_start_time;
	@ViewInject(R.id.tv_end_time)
	private TextView tv_end_time;
	@ViewInject(R.id.lv_type)
	private ListView lv_type;
	@ViewInject(R.id.tv_analyse)
	private TextView tv_analyse;
	private BloodHistoryAdapter24 bloodHistoryAdapter;
	private List<BloodHistoryItem> listitem = new ArrayList<BloodHistoryItem>();
	private SVProgressHUD progressbar;

	/**
	 * Session id copied from the intent extra. It stays null when no extra arrived, and both
	 * getData and delete send it as the id parameter.
	 */
	private String hid;
	private TwentyFourHours twentyFourHoursItem;

	// 初始化
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twentyfourhitem);
		ViewUtils.inject(this);
		// 获取传递过来的信息
		Intent intent = getIntent();
		twentyFourHoursItem = (TwentyFourHours) intent
				.getSerializableExtra("twentyFourHoursItem");

		if (twentyFourHoursItem != null) {
			hid = twentyFourHoursItem.getId();
			showIntentView(twentyFourHoursItem);
		}else{
			// Without a session there are no dates to pass on, so the analysis entry is hidden.
			tv_analyse.setVisibility(View.GONE);
		}
		// Created before getData is called, because both of its callbacks end up dismissing it.
		progressbar = new SVProgressHUD(this);
		title.setText("详情");
		tv_topright.setText("删除");
		getData();
	}

	private void showIntentView(TwentyFourHours item) {
		tv_start_time.setText("开始时间：        " + item.getStart_time());
		tv_end_time.setText("预计结束时间：" + item.getEnd_time());

	}

	/** 获取本条记录的血压数据 */
	private void getData() {
		HttpUtils http = new HttpUtils();

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", hid);
		params.addQueryStringParameter("token", getToken());
		String postUrl = "http://203.0.113.11:8080/online/hyp/getTwentyFourHoursBloodInfoById";
		http.send(HttpRequest.HttpMethod.POST, postUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						progressbar.dismiss();
						ToastUtil.showToast(getApplicationContext(),
								"获取信息失败，请检查网络连接");
					}

					@Override
					public void onSuccess(ResponseInfo<String> res) {
						String result = res.result;
						// An empty or non-JSON body, or a null parse result, adds nothing but
						// still reaches initView, so the adapter is set and the HUD dismissed.
						if (!TextUtils.isEmpty(result)) {

							if (JsonUtils.isGoodJson(result)) {
								// Built as ModelListC<BloodHistoryItem> so Gson fills the result
								// list with typed BloodHistoryItem objects instead of generic
								// maps.
								ParameterizedType type = JsonUtils
										.getType(ModelListC.class,
												BloodHistoryItem.class);
								Gson gson = new Gson();

								ModelListC<BloodHistoryItem> common = (ModelListC<BloodHistoryItem>) gson
										.fromJson(result, type);
								String code = "-1";
								if (common != null) {
									code = common.getCode(); // 结果编码

									if ("0".equals(code)) {
										List<BloodHistoryItem> lst = common
												.getResult();
										if (lst != null && lst.size() > 0) {
											// Appends rather than replaces. getData runs once per
											// onCreate, so the list starts empty.
											listitem.addAll(lst);
										} else {
											ToastUtil.showToast(getApplicationContext(), "没有数据啦！");
										}
									} else {
										ToastUtil.showToast(getApplicationContext(), "获取数据失败");
									}
								}

							}

						}
						// Only the success path binds the adapter; after onFailure the list view
						// is left without one.
						initView();
					}

				});

	}

	/**
	 * Creates the adapter around listitem on the first call and afterwards only notifies it, so
	 * the same list instance must keep being changed in place.
	 */
	private void initView() {
		if (bloodHistoryAdapter == null) {
			bloodHistoryAdapter = new BloodHistoryAdapter24(this, listitem);
			lv_type.setAdapter(bloodHistoryAdapter);
		} else {
			bloodHistoryAdapter.notifyDataSetChanged();
		}
		progressbar.dismiss();

	}

	@OnClick(R.id.tv_topright)
	private void tv_topright(View v) {

		// Deletion only runs from the positive button; the negative one just closes the dialog.
		new AlertDialog.Builder(this)
				.setTitle("温馨提示")
				.setMessage("您确定要删除本条记录吗？")
				.setPositiveButton(getResources().getString(R.string.confirm)
						.toString(), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						delete();
					}
				})
				.setNegativeButton(getResources().getString(R.string.cancel)
						.toString(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();

	}

	@OnClick(R.id.tv_analyse)
	private void tv_analyse(View v) {
		// The readings are checked here rather than the session, because tv_analyse is already
		// hidden when no session was passed in.
		if (listitem != null && listitem.size() > 0) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(),
					StatisticsBloodActivity.class);
			// The statistics screen receives the session window as begin_date and end_date, plus
			// the session id under hid.
			intent.putExtra("begin_date", twentyFourHoursItem.getStart_time());
			intent.putExtra("end_date", twentyFourHoursItem.getEnd_time());
			intent.putExtra("patientid", getUID());
			intent.putExtra("hid", hid);

			startActivity(intent);
		} else {
			ToastUtil.showToast(getApplicationContext(), "暂无数据，无法分析！");
		}

	}

	private void delete() {
		progressbar.showWithStatus("正在提交...");
		HttpUtils http = new HttpUtils();

		RequestParams params = new RequestParams();

		// The delete request identifies the record only by hid and the token.
		params.addQueryStringParameter("id", hid);
		params.addQueryStringParameter("token", getToken());

		String postUrl = "http://203.0.113.11:8080/online/hyp/deleteBloodById";
		http.send(HttpRequest.HttpMethod.POST, postUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						progressbar.dismiss();
						ToastUtil.showToast(getApplicationContext(),
								"获取用药记录信息失败，请检查网络连接");
					}

					@Override
					public void onSuccess(ResponseInfo<String> res) {
						String result = res.result;
						Log.i(BaseActivity.class.getSimpleName(),
								"*************************************result="
										+ res.result);
						if (!TextUtils.isEmpty(result)) {

							if (JsonUtils.isGoodJson(result)) {
								Gson gson = new Gson();

								CommonC common = gson.fromJson(result,
										CommonC.class);
								String code = "-1";
								if (common != null) {
									code = common.getCode(); // 结果编码
									String description = common
											.getDescription(); // 结果描述
									// On code "0" the activity closes and the list screen's
									// onResume reloads from page 1. Other codes keep the screen
									// open and show the server's description.
									if ("0".equals(code)) {
										finish();
									} else {
										ToastUtil.showToast(getApplicationContext(), description);
									}
								}

							}

						}
						progressbar.dismiss();
					}

				});

	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}
}
