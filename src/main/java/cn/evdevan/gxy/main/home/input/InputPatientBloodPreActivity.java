/*
 * Records one blood pressure entry and posts it to the server: two pressure values and a heart
 * rate from text fields, plus a picked time of day. onCreate injects the views and stamps today's
 * date and the current time into the time label. Tapping the label goes through dateandtimeHandler
 * to the managed time dialog, whose listener rewrites mHour and mMinute. The submit button copies
 * the fields into hyper, hypo and heartrate and validates them before submit reads them together
 * with date and showtime. A response code of "0" closes the screen; anything else leaves it open
 * with a toast.
 */
package cn.evdevan.gxy.main.home.input;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.evdevan.gxy.BaseActivity;
import cn.evdevan.gxy.R;
import cn.evdevan.gxy.bean.CommonC;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.SPUtil;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class InputPatientBloodPreActivity extends BaseActivity {

	@ViewInject(value = R.id.back_button)
	private ImageView back_button;
	@ViewInject(value = R.id.titleText)
	private TextView title;
	@ViewInject(value = R.id.et_hyper)
	private EditText et_hyper;
	@ViewInject(value = R.id.et_hypo)
	private EditText et_hypo;
	@ViewInject(value = R.id.et_heartrate)
	private EditText et_heartrate;

	private String hyper = "";
	private String hypo = "";
	private String heartrate = "";
	private String date = "";

	@ViewInject(value = R.id.tv_time)
	private TextView tv_time;
	private static final int TIME_DIALOG_ID = 3;
	private static final int SHOW_TIMEPICK = 2;// 用于Handler内
	/**
	 * Chosen hour (0 to 23) and minute, seeded from the clock by setTimeOfDay and replaced by the
	 * picker listener.
	 */
	private int mHour;
	private int mMinute;
	/**
	 * Time part sent as addtime, in H:mm form with an unpadded hour.
	 */
	private String showtime = "";

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			updateTimeDisplay();
		}
	};
	private SVProgressHUD progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.input_patientbloodpre);
		ViewUtils.inject(this);
		title.setText(getResources().getString(R.string.input_bloodpre)
				.toString());
		progressbar = new SVProgressHUD(this);
		initView();
		initEvent();
	}

	private void initView() {
		// The pattern's trailing space separates date from time in the label. The same value,
		// space included, is sent as adddate, so an entry keeps the day the screen was opened.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd ");
		date = sdf.format(new Date());
		setTimeOfDay();
	}

	private void initEvent() {
		tv_time.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Message m = new Message();
				// Only the time label has this listener, so what is SHOW_TIMEPICK here; any other
				// value falls through the handler's switch and does nothing.
				if (tv_time.equals((TextView) v)) {
					m.what = SHOW_TIMEPICK;
				}
				dateandtimeHandler.sendMessage(m);
			}
		});
	}

	Handler dateandtimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_TIMEPICK:
				showDialog(TIME_DIALOG_ID);
				break;
			}
		}
	};

	@OnClick({ R.id.back_button })
	private void click_back_button(View view) {
		finish();
	}

	@OnClick({ R.id.tv_submit })
	private void tv_submit(View view) {
		hyper = et_hyper.getText().toString();
		hypo = et_hypo.getText().toString();
		heartrate = et_heartrate.getText().toString();
		if (TextUtils.isEmpty(hyper)) {
			ToastUtil.showToast(getApplicationContext(), "收缩压不能为空");
			return;
		}
		if (TextUtils.isEmpty(hypo)) {
			ToastUtil.showToast(getApplicationContext(), "舒张压不能为空");
			return;
		}
		if (TextUtils.isEmpty(heartrate)) {
			ToastUtil.showToast(getApplicationContext(), "心率不能为空");
			return;
		}
		// Only the two pressures are range checked, each against an upper limit of 240: "120" and
		// "80" pass, while "250" in either field shows an error toast. Heart rate only has to be
		// non-empty.
		if (Integer.valueOf(hyper) < 240 && Integer.valueOf(hypo) < 240) {
			submit();
		} else {
			ToastUtil.showToast(getApplicationContext(), "请您输入正确的血压！");
		}
	}

	private void submit() {
		progressbar.showWithStatus("正在提交...");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String format = sdf.format(new Date(System.currentTimeMillis()));

		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// The tag follows the device clock at send time, not the time chosen in the picker.
		params.addQueryStringParameter("tag", getTag());
		params.addQueryStringParameter("id", getUID());
		params.addQueryStringParameter("phone",
				SPUtil.getStringValue(getApplicationContext(), "mobile"));
		params.addQueryStringParameter("hyper", hyper);
		params.addQueryStringParameter("hypo", hypo);
		params.addQueryStringParameter("heartrate", heartrate);
		params.addQueryStringParameter("adddate", date);
		// Appends seconds, so a chosen 8:05 is sent as "8:05:00".
		params.addQueryStringParameter("addtime", showtime + ":00");
		params.addQueryStringParameter("token",
				getToken());
		http.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.11:8080/online/hyp/addBloodPressure",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtil.showToast(getApplicationContext(), "提交失败");
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						Log.i("BaseActivity",
								"***********************提交血压返回值result="
										+ result);
						// Empty or malformed bodies count as failure without parsing; the overlay
						// is dismissed after either branch.
						if (TextUtils.isEmpty(result)
								|| !JsonUtils.isGoodJson(result)) {
							ToastUtil.showToast(getApplicationContext(),
									"提交失败");
						} else {
							CommonC cc = new Gson().fromJson(result,
									CommonC.class);
							String description = cc.getDescription();
							// Code "0" closes the screen; any other code shows the server's
							// description.
							if (cc != null && "0".equals(cc.getCode())) {
								ToastUtil.showToast(getApplicationContext(),
										"提交成功");
								finish();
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
	 * Maps the current hour to a band, with the first matching test winning where ranges touch.
	 * Hours 0 to 4 and 22 to 23 give "h6", 5 to 6 give "h1", 7 to 10 "h2", 11 to 13 "h3", 14 to 18
	 * "h4" and 19 to 21 "h5".
	 */
	private String getTag() {
		String tag = "";
		Date d = new Date();
		int hr = d.getHours();
		if (0 <= hr && hr < 5) {
			tag = "h6";
		} else if (4 < hr && hr < 7) {
			tag = "h1";
		} else if (6 < hr && hr < 11) {
			tag = "h2";
		} else if (10 < hr && hr < 14) {
			tag = "h3";
		} else if (13 < hr && hr < 19) {
			tag = "h4";
		} else if (18 < hr && hr < 22) {
			tag = "h5";
		} else if (21 < hr && hr < 24) {
			tag = "h6";
		}
		return tag;
	}

	private void setTimeOfDay() {
		final Calendar c = Calendar.getInstance();
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		updateTimeDisplay();
	}

	private void updateTimeDisplay() {
		// Only the minute is zero-padded, so hour 9 minute 7 renders as "9:07" and hour 14 minute
		// 30 as "14:30".
		showtime = mHour
				+ ":"
				+ ((mMinute < 10) ? "0" + mMinute : mMinute);
		tv_time.setText(date + showtime);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case TIME_DIALOG_ID:
			return new TimePickerDialog(this, mTimeSetListener, mHour, mMinute,
					true);
		}
		return null;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case TIME_DIALOG_ID:
			((TimePickerDialog) dialog).updateTime(mHour, mMinute);
			break;
		}
	}
}
