/*
 * Shows blood-pressure statistics for one patient, fetched from a server, for today, a week range,
 * a month range or a date range the user picks. onCreate reads the patient id and an optional
 * fixed date range from the intent extras. A non-empty begin_date hides the range selector and
 * sends an empty type, so the server uses the given dates. Each preset button stores a type code,
 * sets dates and refetches through select; the custom range opens a date form whose two fields are
 * filled via a Handler, a managed DatePickerDialog and updateDateDisplay. A successful reply is
 * parsed with Gson into a generic wrapper and written into the summary, day and night views by
 * showView.
 */
package cn.evdevan.gxy;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.evdevan.gxy.bean.ModelC;
import cn.evdevan.gxy.bean.StatisticsBlood;
import cn.evdevan.gxy.util.GetDayUtil;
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
import java.util.Calendar;

public class StatisticsBloodActivity extends BaseActivity {
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.tv_currentday)
	private TextView tv_currentday;
	@ViewInject(R.id.tv_currentweek)
	private TextView tv_currentweek;
	@ViewInject(R.id.tv_currentmonth)
	private TextView tv_currentmonth;
	@ViewInject(R.id.tv_select)
	private TextView tv_select;
	@ViewInject(R.id.ll_selecttime)
	private View ll_selecttime;
	@ViewInject(R.id.et_set_begintime)
	private EditText et_set_begintime;
	@ViewInject(R.id.et_set_endtime)
	private EditText et_set_endtime;
	private SVProgressHUD progressbar;
	@ViewInject(R.id.sv_showdata)
	private ScrollView sv_showdata;
	@ViewInject(R.id.tv_max_ss)
	private TextView tv_max_ss;
	@ViewInject(R.id.tv_ss_avg)
	private TextView tv_ss_avg;
	@ViewInject(R.id.tv_min_ss)
	private TextView tv_min_ss;
	@ViewInject(R.id.tv_max_dd)
	private TextView tv_max_dd;
	@ViewInject(R.id.tv_sz_avg)
	private TextView tv_sz_avg;
	@ViewInject(R.id.tv_min_dd)
	private TextView tv_min_dd;
	@ViewInject(R.id.tv_max_rr)
	private TextView tv_max_rr;
	@ViewInject(R.id.tv_xl_avg)
	private TextView tv_xl_avg;
	@ViewInject(R.id.tv_min_rr)
	private TextView tv_min_rr;
	@ViewInject(R.id.tv_total_num)
	private TextView tv_total_num;
	@ViewInject(R.id.tv_ssAvgDay)
	private TextView tv_ssAvgDay;
	@ViewInject(R.id.tv_rateShousuo_day)
	private TextView tv_rateShousuo_day;
	@ViewInject(R.id.tv_szAvgDay)
	private TextView tv_szAvgDay;
	@ViewInject(R.id.tv_rateShuZ_day)
	private TextView tv_rateShuZ_day;
	@ViewInject(R.id.tv_shouSuo_num_day)
	private TextView tv_shouSuo_num_day;
	@ViewInject(R.id.tv_shuZ_num_day)
	private TextView tv_shuZ_num_day;

	@ViewInject(R.id.tv_shuoS_max_day)
	private TextView tv_shuoS_max_day;
	@ViewInject(R.id.tv_shuoS_min_day)
	private TextView tv_shuoS_min_day;
	@ViewInject(R.id.tv_shuZ_max_day)
	private TextView tv_shuZ_max_day;
	@ViewInject(R.id.tv_shuZ_min_day)
	private TextView tv_shuZ_min_day;

	@ViewInject(R.id.tv_ssAvgNight)
	private TextView tv_ssAvgNight;
	@ViewInject(R.id.tv_rateShousuo_night)
	private TextView tv_rateShousuo_night;
	@ViewInject(R.id.tv_szAvgNight)
	private TextView tv_szAvgNight;
	@ViewInject(R.id.tv_rateShuZ_night)
	private TextView tv_rateShuZ_night;
	@ViewInject(R.id.tv_shouSuo_num_night)
	private TextView tv_shouSuo_num_night;
	@ViewInject(R.id.tv_shuZ_num_night)
	private TextView tv_shuZ_num_night;

	@ViewInject(R.id.tv_shuoS_max_night)
	private TextView tv_shuoS_max_night;
	@ViewInject(R.id.tv_shuoS_min_night)
	private TextView tv_shuoS_min_night;
	@ViewInject(R.id.tv_shuZ_max_night)
	private TextView tv_shuZ_max_night;
	@ViewInject(R.id.tv_shuZ_min_night)
	private TextView tv_shuZ_min_night;

	@ViewInject(R.id.tv_numDay)
	private TextView tv_numDay;
	@ViewInject(R.id.tv_numNight)
	private TextView tv_numNight; // 有效测量条数
	@ViewInject(R.id.iv_day_right)
	private ImageView iv_day_right;
	@ViewInject(R.id.iv_night_right)
	private ImageView iv_night_right;
	@ViewInject(R.id.ll_day_analsys)
	private View ll_day_analsys;
	@ViewInject(R.id.ll_night_analsys)
	private View ll_night_analsys;
	@ViewInject(R.id.ll_select_item)
	private LinearLayout ll_select_item;



	@ViewInject(R.id.tv_yaLiCha_day)
	private TextView tv_yaLiCha_day;
	@ViewInject(R.id.tv_yaLiCha_night)
	private TextView tv_yaLiCha_night;

	/**
	 * Says which field the next picked date fills: 1 the begin field, 2 the end field; while it is
	 * still 0, updateDateDisplay writes nothing.
	 */
	private int settingtimeIndex = 0;
	private String patientid = "";
	/**
	 * An empty string means a custom or fixed range; only then are begin_date and end_date sent to
	 * the server.
	 */
	private String type = "0"; // 0 -当前天， 1 -当前周， 2- 当前月
	private String begin_date = "";
	private String end_date = "";
	/**
	 * Track whether the day and night detail panels are expanded; ll_day and ll_night flip them on
	 * each tap.
	 */
	private boolean isDayOpen = false;
	private boolean isNightOpen = false;
	private boolean is24H = false;
	private String hid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws at runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.statistics_blood);
		// Fills every @ViewInject field and binds the @OnClick methods; any view access before
		// this would see null fields.
		ViewUtils.inject(this);

		// Without extras, patientid and both dates stay empty strings and type stays "0", so the
		// first request asks for today.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			patientid = bundle.getString("patientid");

			//////for 24h宣教  we should set begin_date and end_date/////
			begin_date = bundle.getString("begin_date");
			end_date = bundle.getString("end_date");

			// A non-empty begin_date means fixed-range mode: the preset/custom selector is hidden
			// and type is blanked so the server uses the passed dates.
			if (!TextUtils.isEmpty(begin_date)) {
				ll_select_item.setVisibility(View.GONE);
				hid = bundle.getString("hid");
				is24H = true;
				type = ""; //type为空，给到后台的是指定的开始时间和结束时间的血压统计
			} else {
				// Otherwise both ends default to today, matching type "0".
				begin_date = GetDayUtil.getCurrentDay();
				end_date = GetDayUtil.getCurrentDay();
			}

		}
		et_set_begintime.setFocusable(false);
		et_set_endtime.setFocusable(false);

		// Seeds the date picker with today; mMonth is zero-based, as Calendar returns it.
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		title.setText("统计血压");
		progressbar = new SVProgressHUD(this);
		// The spinner shown here is dismissed by each reply path in the callback.
		progressbar.showWithStatus("正在加载...");
		getStatisticsBloodData();
	}

	// 获取统计血压
	private void getStatisticsBloodData() {
		// Sends a POST with patient id, type and token as query parameters; the dates are added
		// only when type is empty.
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", patientid);
		params.addQueryStringParameter("type", type);
		// Preset types let the server work out the range itself, so explicit dates go out only for
		// a custom or fixed range.
		if (TextUtils.isEmpty(type)) {
			params.addQueryStringParameter("begin_date", begin_date);
			params.addQueryStringParameter("end_date", end_date);
		}
		params.addQueryStringParameter("token", getToken());
		// The callback runs asynchronously, and the spinner is dismissed on failure and on every
		// success branch.
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/hyp/getBloodData", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				String text = result.result;
				// An empty body, or one that JsonUtils.isGoodJson rejects, gets the same toast as
				// a network failure.
				if (!TextUtils.isEmpty(text) && JsonUtils.isGoodJson(text)) {
					// Gson is given the parameterized type from JsonUtils.getType, and the cast of
					// getResult to StatisticsBlood below depends on it.
					ParameterizedType type = JsonUtils.getType(ModelC.class, StatisticsBlood.class);
					Gson gson = new Gson();
					ModelC model = gson.fromJson(text, type);

					String msg = model.getDescription();

					// Code "0" means success; for any other code the server's description is shown
					// as a toast.
					if (model != null && "0".equals(model.getCode())) {
						StatisticsBlood blood = (StatisticsBlood) model.getResult();
						// A successful reply with no result is reported as having no data yet, and
						// the results stay hidden.
						if (blood != null) {
							showView(blood);
						} else {
							ToastUtil.showToast(getApplicationContext(), "暂时没有数据哦！");
						}
					} else {
						ToastUtil.showToast(getApplicationContext(), msg);
					}

				} else {
					ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				}
				progressbar.dismiss();

			}
		});

	}

	// 展示统计的血压信息
	private void showView(StatisticsBlood blood) {
		// Fills the overall totals, maxima, averages and minima first, then reveals the scroll
		// view, then the day and night blocks.
		tv_total_num.setText("测量次数总计：" + blood.getNumCount() + "次");
		tv_max_ss.setText(blood.getMax_ss());
		tv_ss_avg.setText(blood.getSs_avg());
		tv_min_ss.setText(blood.getMin_ss());
		tv_max_dd.setText(blood.getMax_dd());
		tv_sz_avg.setText(blood.getSz_avg());
		tv_min_dd.setText(blood.getMin_dd());
		tv_max_rr.setText(blood.getMax_rr());
		tv_xl_avg.setText(blood.getXl_avg());
		tv_min_rr.setText(blood.getMin_rr());

		// select and tv_select hide this view before each new fetch, and only this line shows it
		// again, so a failed or empty reply leaves it hidden.
		sv_showdata.setVisibility(View.VISIBLE);

		tv_numDay.setText("有效测量条数:" + blood.getNumDay());
		tv_ssAvgDay.setText(blood.getSsAvgDay());
		// Rates get a "%" suffix here; the other values are shown exactly as the getters return
		// them.
		tv_rateShousuo_day.setText(blood.getRateShousuo_day() + "%");
		tv_shouSuo_num_day.setText(blood.getShouSuo_num_day());
		tv_szAvgDay.setText(blood.getSzAvgDay());
		tv_rateShuZ_day.setText(blood.getRateShuZ_day() + "%");
		tv_shuZ_num_day.setText(blood.getShuZ_num_day());

		tv_yaLiCha_day.setText("白天压力差" + "      " + blood.getYaLiCha_day() + "(mmHg)");
		// Each detail line joins label, value, unit and time: a value of 150 gives the label, six
		// spaces, "150(mmHg)", two spaces and the getter's time text.
		tv_shuoS_max_day.setText("收缩压最大" + "      " + blood.getShuoS_max_day() + "(mmHg)" + "  " + blood.getShuoS_max_day_time());
		tv_shuoS_min_day.setText("收缩压最小" + "      " + blood.getShuoS_min_day() + "(mmHg)" + "  " + blood.getShuoS_min_day_time());
		tv_shuZ_max_day.setText("舒张压最大" + "      " + blood.getShuZ_max_day() + "(mmHg)" + "  " + blood.getShuZ_max_day_time());
		tv_shuZ_min_day.setText("舒张压最小" + "      " + blood.getShuZ_min_day() + "(mmHg)" + "  " + blood.getShuZ_min_day_time());

		// The night block mirrors the day block field for field.
		tv_numNight.setText("有效测量条数:" + blood.getNumNight());
		tv_ssAvgNight.setText(blood.getSsAvgNight());
		tv_rateShousuo_night.setText(blood.getRateShousuo_night() + "%");
		tv_shouSuo_num_night.setText(blood.getShouSuo_num_night());
		tv_szAvgNight.setText(blood.getSzAvgNight());
		tv_rateShuZ_night.setText(blood.getRateShuZ_night() + "%");
		tv_shuZ_num_night.setText(blood.getShuZ_num_night());

		tv_yaLiCha_night.setText("晚上压力差" + "      " + blood.getYaLiCha_night() + "(mmHg)");
		tv_shuoS_max_night.setText("收缩压最大" + "      " + blood.getShuoS_max_night() + "(mmHg)" + "  " + blood.getShuoS_max_night_time());
		tv_shuoS_min_night.setText("收缩压最小" + "      " + blood.getShuoS_min_night() + "(mmHg)" + "  " + blood.getShuoS_min_night_time());
		tv_shuZ_max_night.setText("舒张压最大" + "      " + blood.getShuZ_max_night() + "(mmHg)" + "  " + blood.getShuZ_max_night_time());
		tv_shuZ_min_night.setText("舒张压最小" + "      " + blood.getShuZ_min_night() + "(mmHg)" + "  " + blood.getShuZ_min_night_time());

	}

	@OnClick({ R.id.back_button })
	private void click_back_button(View view) {
		finish();
	}

	@OnClick({ R.id.tv_topright })
	private void tv_topright(View view) {

	}

	@OnClick({ R.id.ll_day_analsys })
	private void ll_day(View view) {
		// Tapping flips the flag, shows or hides the day panel, and swaps the arrow between right
		// (collapsed) and down (expanded).
		if (isDayOpen) {
			isDayOpen = false;
			ll_day_analsys.setVisibility(View.GONE);
			iv_day_right.setImageResource(R.drawable.right);
		} else {
			isDayOpen = true;
			ll_day_analsys.setVisibility(View.VISIBLE);
			iv_day_right.setImageResource(R.drawable.down);
		}
	}

	@OnClick({ R.id.ll_night_analsys })
	private void ll_night(View view) {
		// Same toggle as the day panel, applied to the night panel and its arrow.
		if (isNightOpen) {
			isNightOpen = false;
			ll_night_analsys.setVisibility(View.GONE);
			iv_night_right.setImageResource(R.drawable.right);
		} else {
			isNightOpen = true;
			ll_night_analsys.setVisibility(View.VISIBLE);
			iv_night_right.setImageResource(R.drawable.down);
		}
	}

	// 当前天
	@OnClick({ R.id.tv_currentday })
	private void tv_currentday(View view) {
		// Each preset button sets its type code, then select recolors the buttons, resets the
		// dates and refetches.
		type = "0";
		select(1);
	}

	// 当前周
	@OnClick({ R.id.tv_currentweek })
	private void tv_currentweek(View view) {
		type = "1";
		select(2);
	}

	// 当前月
	@OnClick({ R.id.tv_currentmonth })
	private void tv_currentmonth(View view) {
		type = "2";
		select(3);
	}

	// 选择个性化的时间段
	@OnClick({ R.id.tv_select })
	private void tv_select(View view) {
		// Custom range: type is blanked, the date form shown and old results hidden; select(4)
		// only recolors, and the fetch waits for tv_confirm_time.
		type = "";
		ll_selecttime.setVisibility(View.VISIBLE);
		sv_showdata.setVisibility(View.GONE);
		select(4);
	}

	// 选择统计开始时间
	@OnClick({ R.id.et_set_begintime })
	private void et_set_begintime(View view) {
		// Records that the picked date belongs in the begin field, then posts a message; the
		// handler opens the dialog on a later pass of the main loop.
		settingtimeIndex = 1;
		Message msg = new Message();
		msg.what = SHOW_DATAPICK;
		dateandtimeHandler.sendMessage(msg);
	};

	// 选择统计结束时间
	@OnClick({ R.id.et_set_endtime })
	private void et_set_endtime(View view) {
		// Same as the begin field, but the picked date goes into the end field.
		settingtimeIndex = 2;
		Message msg = new Message();
		msg.what = SHOW_DATAPICK;
		dateandtimeHandler.sendMessage(msg);
	};

	// 确认所选时间段
	@OnClick({ R.id.tv_confirm_time })
	private void tv_confirm_time(View view) {
		// The fields hold yyyy-MM-dd text written by updateDateDisplay; an empty field aborts with
		// a toast before anything is fetched.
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

		// Hides the form and shows the spinner; results reappear through showView once the reply
		// arrives.
		ll_selecttime.setVisibility(View.GONE);
		progressbar.showWithStatus("正在加载...");
		getStatisticsBloodData();
	};

	/**
	 * which is 1 for today, 2 for week, 3 for month and 4 for custom; exactly one label turns
	 * green. For example, which 2 makes the week label green, sets begin_date from
	 * GetDayUtil.getLastWeek and end_date to today, then fetches with type "1".
	 */
	private void select(int which) {
		// end_date is reset to today for every choice, including 4, where tv_confirm_time later
		// replaces both dates with the field values.
		end_date = GetDayUtil.getCurrentDay();

		if (which == 1) {
			tv_currentday.setTextColor(getResources().getColor(R.color.all_green));
			begin_date = GetDayUtil.getCurrentDay();
		} else {
			tv_currentday.setTextColor(getResources().getColor(R.color.black));
		}
		if (which == 2) {
			tv_currentweek.setTextColor(getResources().getColor(R.color.all_green));
			begin_date = GetDayUtil.getLastWeek();
		} else {
			tv_currentweek.setTextColor(getResources().getColor(R.color.black));
		}

		if (which == 3) {
			begin_date = GetDayUtil.getLastMonth();
			tv_currentmonth.setTextColor(getResources().getColor(R.color.all_green));

		} else {
			tv_currentmonth.setTextColor(getResources().getColor(R.color.black));
		}

		// For 4, begin_date keeps its previous value and no request is sent; every other choice
		// hides the form and results and refetches.
		if (which == 4) {
			tv_select.setTextColor(getResources().getColor(R.color.all_green));
		} else {
			tv_select.setTextColor(getResources().getColor(R.color.black));
			ll_selecttime.setVisibility(View.GONE);
			sv_showdata.setVisibility(View.GONE);

			progressbar.showWithStatus("正在加载...");
			getStatisticsBloodData();
		}
	}

	/**
	 * DATE_DIALOG_ID keys the managed dialog in showDialog, onCreateDialog and onPrepareDialog;
	 * SHOW_DATAPICK is the Handler message code.
	 */
	private static final int DATE_DIALOG_ID = 1;
	private static final int SHOW_TIMEPICK = 2;
	private static final int SHOW_DATAPICK = 0;

	/**
	 * Last picked date, with a zero-based month; onDateSet updates it, so the picker reopens on
	 * the last choice.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	/**
	 * Stores the picked date, then writes it into whichever field settingtimeIndex selects.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};

	/**
	 * The Activity calls this once per id and caches the dialog; ids other than DATE_DIALOG_ID get
	 * no dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
		}
		return null;
	}

	/**
	 * Runs on every showing, so the cached dialog is reset to the last stored date.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

	/**
	 * Writes year-month-day with zero padding and adds 1 to the zero-based month: mMonth 2 and
	 * mDay 5 give "-03-05" after the year.
	 */
	private void updateDateDisplay() { // for selectdateandtime dialog
		if (settingtimeIndex == 1) {
			et_set_begintime.setText(new StringBuilder().append(mYear).append("-").append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-").append((mDay < 10) ? "0" + mDay : mDay));
		} else if (settingtimeIndex == 2) {
			et_set_endtime.setText(new StringBuilder().append(mYear).append("-").append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-").append((mDay < 10) ? "0" + mDay : mDay));
		}
	}

	/**
	 * Built with the no-argument Handler constructor while the activity object is created, so it
	 * uses that thread's Looper, the main one.
	 */
	Handler dateandtimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SHOW_DATAPICK) {
				showDialog(DATE_DIALOG_ID);
			}
		}
	};
}
