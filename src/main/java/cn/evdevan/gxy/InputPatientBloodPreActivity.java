/*
 * Form for entering one blood pressure reading (systolic, diastolic, heart rate) at a chosen time
 * of day. Today's date is fixed when the screen opens. The time starts at the current clock time
 * and can be changed by tapping the time label, which routes through a Handler to a managed
 * TimePickerDialog whose listener writes back mHour and mMinute. On submit the fields are checked,
 * then posted along with a period tag from getTag, the date and the chosen time. The screen closes
 * when the server returns code "0".
 */
package cn.evdevan.gxy;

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

//录入患者的血压
public class InputPatientBloodPreActivity extends BaseActivity {
	/**
	 * SHOW_TIMEPICK is the Handler message code; TIME_DIALOG_ID is the managed-dialog id shared by
	 * showDialog, onCreateDialog and onPrepareDialog.
	 */
	private final static int SHOW_TIMEPICK = 2;
	private final static int TIME_DIALOG_ID = 3;

	private SVProgressHUD progressbar;

	@ViewInject(R.id.back_button)
	private ImageView back_button;

	@ViewInject(R.id.titleText)
	private TextView title;

	@ViewInject(R.id.et_hyper)
	private EditText et_hyper;

	@ViewInject(R.id.et_hypo)
	private EditText et_hypo;

	@ViewInject(R.id.et_heartrate)
	private EditText et_heartrate;

	@ViewInject(R.id.tv_time)
	private TextView tv_time;// 血压的时间点

	/**
	 * These four strings are filled from the text fields in tv_submit, and submit sends them.
	 */
	private String hyper = "";// 收缩压
	private String hypo = "";// 舒张压
	private String heartrate = "";// 心率
	/**
	 * Set once in initView; the trailing space in its pattern separates it from the time when both
	 * are shown in tv_time.
	 */
	private String date = "";// 血压的日期
	private String showtime = "";// 血压的时间点
	/**
	 * Hour (0–23) and minute of the reading; shared by the display, the picker's starting time and
	 * onPrepareDialog.
	 */
	private int mHour;
	private int mMinute;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.input_patientbloodpre);
		ViewUtils.inject(this);

		title.setText(getResources().getString(R.string.input_bloodpre)
				.toString());
		back_button.setImageResource(R.drawable.icon_back);

		progressbar = new SVProgressHUD(this);

		initView();
		initEvent();
	}

	private void initView() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd ");
		date = sDateFormat.format(new Date());

		setTimeOfDay();
	}

	private void initEvent() {
		tv_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				// If v were any other view, msg.what would stay 0 and the handler's switch would
				// ignore the message.
				if (tv_time.equals((TextView) v)) {
					msg.what = SHOW_TIMEPICK;
				}
				dateandtimeHandler.sendMessage(msg);
			}
		});

	}

	Handler dateandtimeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_TIMEPICK:
				// The first call builds the dialog through onCreateDialog; every call, including
				// the first, then runs onPrepareDialog before showing it.
				showDialog(TIME_DIALOG_ID);
				break;
			}
		}
	};

	@OnClick(R.id.back_button)
	private void click_back_button(View view) {
		finish();
	}

	// 提交数据到服务器
	@OnClick(R.id.tv_submit)
	private void tv_submit(View view) {
		hyper = et_hyper.getText().toString();
		hypo = et_hypo.getText().toString();
		heartrate = et_heartrate.getText().toString();
		// The checks run in order and only the first failing one is reported; the 240 limit
		// applies to both pressures, but heart rate is only checked for being non-empty.
		if (TextUtils.isEmpty(hyper)) {
			ToastUtil.showToast(getApplicationContext(), "收缩压不能为空");
		} else if (TextUtils.isEmpty(hypo)) {
			ToastUtil.showToast(getApplicationContext(), "舒张压不能为空");
		} else if (TextUtils.isEmpty(heartrate)) {
			ToastUtil.showToast(getApplicationContext(), "心率不能为空");
		} else if (Integer.valueOf(hyper) >= 240
				|| Integer.valueOf(hypo) >= 240) {
			ToastUtil.showToast(getApplicationContext(), "请您输入正确的血压！");
		} else {
			submit();
		}

	}

	// 提交数据到服务器
	private void submit() {
		progressbar.showWithStatus("正在提交...");
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		formatter.format(new Date(System.currentTimeMillis()));

		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// 根据时间获取标记：h1-h6
		String tag = getTag();
		params.addQueryStringParameter("tag", tag);
		params.addQueryStringParameter("id", getUID());
		params.addQueryStringParameter("phone",
				SPUtil.getStringValue(getApplicationContext(), "mobile"));
		params.addQueryStringParameter("hyper", hyper);
		params.addQueryStringParameter("hypo", hypo);
		params.addQueryStringParameter("heartrate", heartrate);
		params.addQueryStringParameter("adddate", date);
		// Adds seconds to the H:mm string, e.g. hour 9, minute 5 gives "9:05:00".
		params.addQueryStringParameter("addtime", showtime + ":00");
		params.addQueryStringParameter("token", getToken());

		String url = "http://203.0.113.10:8080/online/hyp/addBloodPressure";

		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(getApplicationContext(), "提交失败");
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				String result = responseinfo.result;
				Log.i("BaseActivity", "***********************提交血压返回值result="
						+ result);
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
					CommonC commonC = new Gson().fromJson(result,
							CommonC.class);

					String description = commonC.getDescription();

					// On code "0" the screen closes; any other code shows the server's
					// description, and an empty or malformed body shows a generic failure.
					if (commonC != null && "0".equals(commonC.getCode())) {
						ToastUtil.showToast(getApplicationContext(), "提交成功");
						finish();
					} else {
						ToastUtil.showToast(getApplicationContext(),
								description);
					}
				} else {
					ToastUtil.showToast(getApplicationContext(), "提交失败");
				}
				progressbar.dismiss();
			}
		});
	}

	/* 根据时间获取标记的值 */
	private String getTag() {
		// Maps the current local hour to a period: 0–4 and 22–23 give h6, 5–6 h1, 7–10 h2, 11–13
		// h3, 14–18 h4, 19–21 h5; e.g. 8 o'clock gives h2.
		String result = "";

		Date date=new Date();//取时间
		int hours = date.getHours();
		if (0 <= hours && hours < 5) {
			result = "h6";
		} else if (4 < hours && hours < 7) {
			result = "h1";
		} else if (6 < hours && hours < 11) {
			result = "h2";
		} else if (10 < hours && hours < 14) {
			result = "h3";
		} else if (13 < hours && hours < 19) {
			result = "h4";
		} else if (18 < hours && hours < 22) {
			result = "h5";
		} else if (21 < hours && hours < 24) {
			result = "h6";
		}
		return result;
	}

	private void setTimeOfDay() {
		// The picker and the label start at the current time until the user picks another.
		final Calendar c = Calendar.getInstance();
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		updateTimeDisplay();
	}

	private void updateTimeDisplay() {
		showtime = new StringBuilder()
				.append(mHour)
				.append(":")
				.append((mMinute < 10) ? "0" + mMinute : mMinute).toString();
		tv_time.setText(date + showtime);
	}

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay,
				int minute) {
			// Stores the picked time so the label, the next dialog and the submitted addtime all
			// use it.
			mHour = hourOfDay;
			mMinute = minute;
			updateTimeDisplay();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case TIME_DIALOG_ID:
			// The final true sets the picker to 24-hour mode, matching the 0–23 range of mHour.
			return new TimePickerDialog(this, mTimeSetListener, mHour, mMinute,
					true);
		}
		// Any other id has no dialog.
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
