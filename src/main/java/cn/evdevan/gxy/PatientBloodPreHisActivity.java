/*
 * Shows a patient's blood-pressure history as a paged pull-to-refresh grid, and draws a wave chart
 * of the same period in a WebView. Choosing a period sets type, begin_date and end_date: the day,
 * week and month tabs do this through select, and the custom range through shaixuan or the date
 * picker and confirm button. Each choice then calls getDate for list pages and getBloodmovingDate
 * for chart series. Both callbacks share the progress HUD, listitem feeds the adapter, and
 * chartData is handed to the chart page once it loads. Deleting a row asks for confirmation, then
 * posts the delete and removes that row from the list.
 */
package cn.evdevan.gxy;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evdevan.gxy.adapter.BloodHistoryAdapter;
import cn.evdevan.gxy.bean.BloodHistory;
import cn.evdevan.gxy.bean.BloodHistoryItem;
import cn.evdevan.gxy.bean.CommonC;
import cn.evdevan.gxy.bean.KeyValue;
import cn.evdevan.gxy.bean.ModelC;
import cn.evdevan.gxy.bean.ModelListC;
import cn.evdevan.gxy.util.GetDayUtil;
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

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatientBloodPreHisActivity extends BaseActivity {

	/**
	 * what value of the message sent to dateandtimeHandler, which then opens the date dialog.
	 */
	private static final int SHOW_DATAPICK = 0;//显示日期选择框
	/**
	 * Id passed to showDialog; onCreateDialog and onPrepareDialog match on it.
	 */
	private static final int DATE_DIALOG_ID = 1;//日期对话框
	private static final int SHOW_TIMEPICK = 2;
	
	@ViewInject(R.id.titleText)private TextView title;/** 标题 */
	@ViewInject(R.id.gv_list)private PullToRefreshGridView gv_list;/** 下拉刷新控件 */
	@ViewInject(R.id.tv_currentday)private TextView tv_currentday;
	@ViewInject(R.id.tv_currentmonth)private TextView tv_currentmonth;
	@ViewInject(R.id.tv_currentweek)private TextView tv_currentweek;
	@ViewInject(R.id.tv_select)private TextView tv_select;
	@ViewInject(R.id.tv_topright)private TextView tv_topright;
	@ViewInject(R.id.et_set_begintime)private EditText et_set_begintime;
	@ViewInject(R.id.et_set_endtime)private EditText et_set_endtime;

	@ViewInject(R.id.ll_selecttime)private View ll_selecttime;
	@ViewInject(R.id.webview)private WebView webview;
	
	@ViewInject(R.id.back_button)private ImageView back_button;
	@ViewInject(R.id.iv_topright)private ImageView iv_topright;


	@ViewInject(R.id.ll_blood_wave)private LinearLayout ll_blood_wave;
	/**
	 * Period code sent to both endpoints: "0" today, "1" last week, "2" last month, "3" custom
	 * range.
	 */
	private String type = "0";
	private String begin_date = "";
	private String end_date = "";
	/**
	 * Only 1 and 2 make updateDateDisplay write a field; the initial 0 makes a date pick write
	 * nowhere.
	 */
	private int settingtimeIndex = 0;//用于进行判断是开始时间还是结束时间
	/**
	 * The adapter is built on this same list object, so clearing or appending here plus
	 * notifyDataSetChanged updates the grid.
	 */
	private List<BloodHistoryItem> listitem;
	/**
	 * Null makes the next showview build a fresh adapter and call setAdapter instead of notifying.
	 */
	private BloodHistoryAdapter bloodHistoryAdapter = null;
	private SVProgressHUD progressbar;
	/**
	 * Picker state shared by the begin and end fields, so the dialog reopens at the last picked
	 * date for either one.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private String tel = "";
	/**
	 * One-based page number sent as page_nums; pull-up raises it and a failed load lowers it
	 * again.
	 */
	private int page = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android rejects the window feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.patient_bloodpresure_history);
		// Fills every @ViewInject field and binds the @OnClick methods, so no view field may be
		// touched before this line.
		ViewUtils.inject(this);
		title.setText(getResources().getString(R.string.bloodpresure_history).toString());
		listitem = new ArrayList<BloodHistoryItem>();
		progressbar = new SVProgressHUD(this);
		// The initial shaixuan requests dismiss this HUD in their callbacks.
		progressbar.showWithStatus("正在加载...");
		// Not focusable, so a tap reaches the @OnClick handlers that open the date picker instead
		// of a keyboard.
		et_set_begintime.setFocusable(false);
		et_set_endtime.setFocusable(false);
		//设置默认的时间
		Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);	
        tv_topright.setText("统计");
		initEvent();
		// Starts on the custom range covering the last three months, which also fires the first
		// list and chart requests.
		shaixuan();
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed here so the HUD is not left over the finished activity if a callback never
		// ran.
		progressbar.dismiss();
	}

	/**
	 * @dsc 初始化事件
	 */
	private void initEvent(){
		initIndicator();
		gv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// A pull-down restarts at page 1 and drops the adapter, so showview rebinds the
				// grid to the refilled list.
				page = 1;
				listitem.clear();
				bloodHistoryAdapter = null;
				getDate();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// A pull-up asks for the next page; getDate appends its rows after the existing
				// ones.
				page++;
				getDate();
			}
		});
	}
	
	/**
	 * @dsc 初始化下拉刷新控件信息
	 */
	private void initIndicator() {
		// The arguments (true, false) pick the header labels and (false, true) the footer labels.
		ILoadingLayout startLabels = gv_list.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉可以刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("松开刷新...");// 下来达到一定距离时，显示的提示
		ILoadingLayout endLabels = gv_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载...");// 加载时
		endLabels.setReleaseLabel("松开加载更多...");// 上拉达到一定距离时，显示的提示
	}
	/**
	 * @dsc 根据token和uid获取血压历史数据
	 */
	private void getDate() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token",getToken());
		params.addQueryStringParameter("uid", getUID());
		params.addQueryStringParameter("begin_date", begin_date);
		params.addQueryStringParameter("end_date", end_date);
		params.addQueryStringParameter("type", type);
		// Parameters go in the query string even though the method is POST; page_nums carries the
		// current page.
		params.addQueryStringParameter("page_nums", page + "");
		Log.i("BaseActivity", "进入登陆线程   获取数据成功      *************************************uid=" + getUID());
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/kang/getPatientsBloodList", params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// Rolls the page back so the next pull-up asks for the same page again;
						// page 1 is never lowered.
						if (page > 1) {
							page--;
						}
						ToastUtil.showToast(getApplicationContext(), "获取数据失败");
						gv_list.onRefreshComplete();
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						Log.i("BaseActivity",
								"进入登陆线程   获取数据成功      *************************************" + json);
						List<BloodHistoryItem> list = null;
						if (!TextUtils.isEmpty(json) && JsonUtils.isGoodJson(json)) {
							// Builds the ModelC<BloodHistory> generic type so Gson can fill the
							// typed result.
							ParameterizedType type = JsonUtils.getType(ModelC.class, BloodHistory.class);
							ModelC<BloodHistory> model = new Gson().fromJson(json, type);
							// Code "0" means success; the returned rows are appended to whatever
							// listitem already holds.
							if (model != null && "0".equals(model.getCode())) {
								BloodHistory bloodPressureHistory = model.getResult();
								list = bloodPressureHistory.getList();
								listitem.addAll(list);
								// Tests the whole accumulated list, so an empty later page shows
								// no notice while earlier rows exist.
								if (listitem == null || listitem.size() <= 0) {
									ToastUtil.showToast(getApplicationContext(), "暂时没有数据哦！");
								}
							} else {
								ToastUtil.showToast(getApplicationContext(), "获取数据失败");
							}
						} else {
							ToastUtil.showToast(getApplicationContext(), "获取数据失败");
						}
						// Runs on every parsed branch, so the grid is rebuilt or refreshed even
						// after an error toast.
						showview();
						gv_list.onRefreshComplete();
						progressbar.dismiss();
					}
				});
	}
	/**
	 * @dsc 展示血压历史界面
	 */
	private void showview(){
		// The first call creates and sets the adapter; later calls only notify, since the adapter
		// shares listitem.
		if (bloodHistoryAdapter == null) {
			bloodHistoryAdapter = new BloodHistoryAdapter(this, listitem);
			gv_list.setAdapter(bloodHistoryAdapter);
			
		}else {
			bloodHistoryAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Chart series keyed "date", "hypo", "hyper" and "beat", each a String array; it is never
	 * cleared, so a key missing from a later response keeps its earlier array.
	 */
	Map<String , Object> chartData = new HashMap<String, Object>();
	
	/**
	 * @dsc 获取某段时间的血压波动数据
	 */
	private void getBloodmovingDate() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token",getToken());
		params.addQueryStringParameter("uid", getUID());
		params.addQueryStringParameter("type", type);
		params.addQueryStringParameter("begin_date", begin_date);
		params.addQueryStringParameter("end_date", end_date);
		// Unlike the list request, this sends the stored mobile value and no page.
		params.addQueryStringParameter("tel", SPUtil.getStringValue(getApplicationContext(), "mobile"));
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/kang/getPatientsBloodChart", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast(getApplicationContext(), "获取血压数据失败");
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						Log.i("BaseActivity","****************************获取患者血压波动数据result=" + json);
						
						if (!TextUtils.isEmpty(json) && JsonUtils.isGoodJson(json)) {
							ParameterizedType type = JsonUtils.getType(ModelListC.class, KeyValue.class);
							ModelListC<KeyValue> model = new Gson().fromJson(json, type);
							model.getDescription();
							// The chart is shown only for code "0" with a non-empty result; other
							// cases hide the wave layout, and only invalid JSON also shows a
							// toast.
							if (model != null && "0".equals(model.getCode())) {
								List<KeyValue> list = model.getResult();
								if (list != null && list.size() > 0) {
									showWaveView(list);
								}else {
									ll_blood_wave.setVisibility(View.GONE);
								}

							}else{
								ll_blood_wave.setVisibility(View.GONE);
							}
							
						}else{
							ll_blood_wave.setVisibility(View.GONE);
							ToastUtil.showToast(getApplicationContext(), "获取血压数据失败");
						}
						progressbar.dismiss();
					}});
		
	}
	/**
	 * @dsc 处理返回的数据
	 */
	protected void showWaveView(List<KeyValue> list) {
		// Each value is a comma list, e.g. "120,118,125" becomes three strings; the "date" entry
		// is kept as text.
		if (list != null && list.size() >0) {
			for (KeyValue keyValue : list) {
				String key = keyValue.getKey();
				String value = keyValue.getValue();
				String[] array = value.split(",");
				if ("date".equals(key) || key == "date") {
					chartData.put("date", array);
				} else {
					// 数值项必须都是整数，否则不显示波动图
					try {
						// Every series value must parse as an int; "120,abc" throws here, hides
						// the chart and returns with chartData only partly updated and the page
						// not reloaded.
						for (String string : array) {
							Integer.valueOf(string).intValue();
						}
					} catch (NumberFormatException e) {
						ll_blood_wave.setVisibility(View.GONE);
						return;
					}
					// The diastolic, systolic and heart-rate labels map to hypo, hyper and beat;
					// any other key is checked but not stored.
					if("舒张压".equals(key) || key == "舒张压"){
						chartData.put("hypo", array);
					}
					if("收缩压".equals(key) || key == "收缩压"){
						chartData.put("hyper",array );
					}
					if("心率".equals(key) || key == "心率"){
						chartData.put("beat",array );
					}
				}
			
			}
			// Reached only after every entry passed, so the chart page is reloaded with the full
			// chartData.
			ll_blood_wave.setVisibility(View.VISIBLE);
			initWebView();
		}else{
			return;
		}
	}
	/**
	 * @dsc 初始化WEBVIEW
	 */
	private void initWebView() {
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setAppCacheEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setAllowFileAccess(true);
		// JavaScript must be on for the initCharts call injected after the asset page loads.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.requestFocus();
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setBuiltInZoomControls(false);
		webview.getSettings().setUseWideViewPort(true);// 关键点

		webview.getSettings().setDefaultTextEncodingName("utf-8");// 设置编码格式
		webview.requestFocusFromTouch();
		webview.setLongClickable(false);

		// On API 16 and later the setter is called directly; earlier releases look it up by
		// reflection and only print any failure.
		if (Build.VERSION.SDK_INT >= 16) {
			webview.getSettings().setAllowUniversalAccessFromFileURLs(true);
		} else {
			try {
				Method setAllowUniversalAccessFromFileURLs = webview.getSettings().getClass()
						.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
				if (setAllowUniversalAccessFromFileURLs != null) {
					setAllowUniversalAccessFromFileURLs.invoke(webview.getSettings(), true);
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}


		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Keeps every navigation inside this WebView and reports it handled by returning
				// true.
				webview.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Calls the page's initCharts with chartData as JSON, e.g.
				// {"date":[...],"hyper":[...]}; HashMap gives no key order.
				String script = "javascript:"  + "initCharts(" + new Gson().toJson(chartData) + ")";
				webview.loadUrl(script);
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// 证书有误时取消加载
				handler.cancel();
			}
		});
		// Loading the asset page fires onPageFinished, so chartData must be filled before this
		// line.
		webview.loadUrl("file:///android_asset/blood_wave.html");
	}
	@OnClick(R.id.tv_topright)private void tv_topright(View v){
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), StatisticsBloodActivity.class);
		// Opens the statistics screen for this UID with empty dates, not the range shown here.
		intent.putExtra("patientid", getUID());
		intent.putExtra("begin_date", "");
		intent.putExtra("end_date", "");
		startActivity(intent);
	}
	@OnClick(R.id.tv_currentday)private void tv_currentday(View v){
		// Each tab pairs a type with a select index: "0" with 1, "1" with 2 and "2" with 3.
		type = "0";
		select(1);
	}
	@OnClick(R.id.tv_currentweek)private void tv_currentweek(View v){
		type = "1";
		select(2);
	}
	@OnClick(R.id.tv_currentmonth)private void tv_currentmonth(View v){
		type = "2";
		select(3);
	}
	@OnClick(R.id.tv_select)
	private void tv_select(View v) {
		shaixuan();
	}
	private void shaixuan() {
		Date da = new Date();
		Date today = new Date();
		
		Calendar ca = Calendar.getInstance();//得到一个日历
		ca.setTime(da);//把当前时间赋给日历
		// Calendar rolls the year when needed, e.g. month index 1 minus 3 gives month index 10 of
		// the previous year.
		ca.add(Calendar.MONTH, -3);//设置为前3月
		Date months = ca.getTime();//得到前3个月的时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		begin_date = sdf.format(months);
		end_date = sdf.format(da);
		et_set_begintime.setText(begin_date);
		et_set_endtime.setText(end_date);
		// select(4) only highlights the filter tab and sets end_date again from GetDayUtil; it
		// does not fetch, so the fetch below is needed.
		type = "3";
		ll_selecttime.setVisibility(View.VISIBLE);
		select(4);
		page = 1;
		// Clears the rows but keeps the adapter, so showview refreshes the existing grid.
		listitem.clear();
		getDate();
		getBloodmovingDate();
	}
	@OnClick(R.id.et_set_begintime)private void et_set_begintime(View v){
		
		// Marks the begin field as the picker's target; the handler then shows the dialog on the
		// main looper.
		settingtimeIndex = 1;
		//通过handler实现日期对话框的监听
		Message message = new Message();
		message.what = SHOW_DATAPICK;
		dateandtimeHandler.sendMessage(message);
	}
	@OnClick(R.id.et_set_endtime)private void et_set_endtime(View v){
		
		settingtimeIndex = 2;
		//通过handler实现日期对话框的监听
		Message message = new Message();
		message.what = SHOW_DATAPICK;
		dateandtimeHandler.sendMessage(message);
	}
	@OnClick(R.id.tv_confirm_time)private void tv_confirm_time(View v){
		// Reads the fields the picker filled; either one empty stops the search with a prompt.
		begin_date = et_set_begintime.getText().toString();
		end_date = et_set_endtime.getText().toString();
		if (TextUtils.isEmpty(begin_date)) {
			ToastUtil.showToast(getApplicationContext(), "请选择开始时间");
			return;
		}
		if (TextUtils.isEmpty(end_date)) {
			ToastUtil.showToast(getApplicationContext(), "请选择结束时间");
			return;
		}
		progressbar.showWithStatus("正在加载...");
		// Restarting at page 1 on a cleared list makes the results replace, not extend, the grid.
		listitem.clear();
		page = 1;
		getDate();
		getBloodmovingDate();
	}
	/**
	 * 用于控制四个选项谁被选中，并设置查询的时间段
	 * 
	 * @param index
	 */
	private void select(int index) {
		//获得当前日期
		end_date = GetDayUtil.getCurrentDay();
		// Indexes 1 to 3 highlight one tab, set begin_date to today, a week back or a month back,
		// then hide the custom panel and fetch both data sets.
		if (index == 1) {
			tv_currentday.setTextColor(getResources().getColor(R.color.all_green));
			begin_date = GetDayUtil.getCurrentDay();
		}else{
			tv_currentday.setTextColor(getResources().getColor(R.color.black));
		}
		if (index == 2) {
			tv_currentweek.setTextColor(getResources().getColor(R.color.all_green));
			begin_date = GetDayUtil.getLastWeek();
		}else{
			tv_currentweek.setTextColor(getResources().getColor(R.color.black));
		}
		if (index == 3) {
			begin_date = GetDayUtil.getLastMonth();
			tv_currentmonth.setTextColor(getResources().getColor(R.color.all_green));
		}else{
			tv_currentmonth.setTextColor(getResources().getColor(R.color.black));
		}
		// Index 4 keeps begin_date as it is and leaves fetching to its caller.
		if (index == 4) {
			tv_select.setTextColor(getResources().getColor(R.color.all_green));
		}else{
			tv_select.setTextColor(getResources().getColor(R.color.black));
			ll_selecttime.setVisibility(View.GONE);
			progressbar.showWithStatus("正在加载...");
			listitem.clear();
			page = 1;
			getDate();
			getBloodmovingDate();
		}
	
	}
	
	/**
	 * Created with the activity on the main thread, so it shows the dialog on that thread.
	 */
	Handler dateandtimeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == SHOW_DATAPICK) {
				showDialog(DATE_DIALOG_ID);
			} 
		}

	};
	/**
	 * 创建对话框，监听日期与时间
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		// Only DATE_DIALOG_ID builds a dialog; any other id returns null.
		Dialog dialog = null;
		switch (id) {

		case DATE_DIALOG_ID:
			// The Activity creates this dialog once; onPrepareDialog sets its date again each time
			// it is shown.
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
			break;
	
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {

		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
	
		}
	}
	
	/**
	 * @dsc 选择时间管理类
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

			// monthOfYear is zero-based, so updateDateDisplay adds one when formatting.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}

	};
	/**
	 * @dsc 用于显示时间
	 */
	private void updateDateDisplay() {
		
		if (settingtimeIndex == 1) {
			// Writes yyyy-MM-dd with padding, e.g. mMonth 2 and mDay 5 give "-03-05".
			et_set_begintime.setText(new StringBuilder().append(mYear).append("-")
					.append((mMonth + 1) < 10 ? ("0" + (mMonth + 1)) : (mMonth + 1)).append("-")
					.append((mDay < 10) ? "0" + mDay : mDay));
		} else if (settingtimeIndex == 2) {
			et_set_endtime.setText(new StringBuilder().append(mYear).append("-")
					.append((mMonth + 1) < 10 ? ("0" + (mMonth + 1)) : (mMonth + 1)).append("-")
					.append((mDay < 10) ? "0" + mDay : mDay));
		}
	}
	/**
	 * @dsc 返回按钮
	 * @param v
	 */
	@OnClick(R.id.back_button)private void click_back_button(View v){
		finish();
	}
	/**
	 * Shows a confirm dialog; only the positive button goes on to the delete request, and cancel
	 * just closes it.
	 */
	public void shanchuxueya(final String xueyaid,final int position) {

		new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("您确定要删除本条血压数据吗？")
				.setPositiveButton(getResources().getString(R.string.confirm).toString(), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						shanchuxueyaexe(xueyaid,position);
					}
				}).setNegativeButton(getResources().getString(R.string.cancel).toString(), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();

	}
	/**
	 * @dsc 删除
	 * @param xueyaid
	 * @param position
	 */
	public void shanchuxueyaexe(final String xueyaid, final int position) {

		progressbar.showWithStatus("正在删除...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// Sends only blood_id and token; the row's position stays local and is used on success.
		params.addQueryStringParameter("blood_id", xueyaid);
		params.addQueryStringParameter("token", getToken());
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/hyp/delBloodPressure", params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						progressbar.dismiss();
						ToastUtil.showToast(getApplicationContext(), "操作失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The HUD is dismissed before parsing, so an empty or invalid reply ends
						// with no message.
						progressbar.dismiss();
						String json = responseInfo.result;
						if (!TextUtils.isEmpty(json) && JsonUtils.isGoodJson(json)) {
							Gson gson = new Gson();
							CommonC model = gson.fromJson(json, CommonC.class);
							if (model != null && "0".equals(model.getCode())) {
								// position must still be that row's index in listitem when the
								// reply arrives; the shared adapter then redraws.
								listitem.remove(position);
								bloodHistoryAdapter.notifyDataSetChanged();
							} else {
								// A non-zero code shows the server's description as the toast
								// text.
								ToastUtil.showToast(getApplicationContext(), model.getDescription());
							}
						}
					}
				});
	}
	
}
