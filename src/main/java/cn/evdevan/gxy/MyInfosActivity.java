/*
 * Loads the signed-in user's profile from the server each time the screen resumes. It fills the
 * avatar, the text fields and the job and education spinners, and lets the user change them.
 * onResume calls getData, which posts user_id (read through SPUtil under "uid") and the token,
 * parses the reply into ModelC wrapping Myinfos, stores it in myinfos and calls showInfosView.
 * Each new spinner choice is posted straight to the update endpoint, while the row clicks open
 * editor activities seeded from myinfos; returning from them resumes this screen and reloads.
 * onPause sets an application score when certificate, address and email are all filled, choosing
 * the value by the "type" extra.
 */
package cn.evdevan.gxy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.evdevan.gxy.application.MyApplication;
import cn.evdevan.gxy.bean.CommonC;
import cn.evdevan.gxy.bean.ModelC;
import cn.evdevan.gxy.bean.Myinfos;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.SPUtil;
import cn.evdevan.gxy.util.ToastUtil;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.ParameterizedType;

/**
 * 个人信息
 */
public class MyInfosActivity extends BaseActivity {

	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;

	@ViewInject(R.id.ll_address)
	private LinearLayout ll_address;// 地址

	@ViewInject(R.id.iv_img)
	private ImageView iv_img;
	@ViewInject(R.id.tv_mobile)
	private TextView tv_mobile;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_certificate)
	private TextView tv_certificate;
	@ViewInject(R.id.tv_min_pay)
	private TextView tv_min_pay;
	@ViewInject(R.id.tv_address)
	private TextView tv_address;
	@ViewInject(R.id.tv_email)
	private TextView tv_email;
	/**
	 * Shown in onCreate and dismissed by the load and update callbacks.
	 */
	private SVProgressHUD progressbar;
	/**
	 * Null until the first successful load; every row click handler returns early while it is
	 * null.
	 */
	private Myinfos myinfos;
	private BitmapUtils bitmapUtils;
	/**
	 * Makes the avatar show mine_head both while the image loads and when loading fails.
	 */
	private BitmapDisplayConfig config;
	@ViewInject(R.id.tv_job)
	private Spinner tv_job;
	@ViewInject(R.id.tv_edu)
	private Spinner tv_edu;
	/**
	 * Read from the "type" extra; onPause acts only on "sign" and "mine", and any other value sets
	 * no score.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mine_myinfos);
		// Must run after setContentView, because it looks up the @ViewInject views in the inflated
		// layout and binds the @OnClick methods; the title.setText call below depends on it.
		ViewUtils.inject(this);// xUtils

		bitmapUtils = new BitmapUtils(this);

		progressbar = new SVProgressHUD(this);
		// The HUD stays up until getData's callback dismisses it; onResume always follows
		// onCreate, so a load is always started.
		progressbar.showWithStatus("正在加载...");

		title.setText(getResources().getString(R.string.my_infos).toString());

		config = new BitmapDisplayConfig();
		config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.mine_head));
		config.setLoadingDrawable(getResources().getDrawable(R.drawable.mine_head));
		type = getIntent().getStringExtra("type");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloading on every resume lets edits saved in ChangeInfosActivity or
		// ChangeGouyaofeiActivity appear when the user comes back.
		getData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The check reads the text views rather than myinfos, so it reflects the last data shown;
		// the score is set only when all three are non-empty.
		if (type.equals("sign")) {
			if (!TextUtils.isEmpty(tv_certificate.getText().toString()) && !TextUtils.isEmpty(tv_address.getText().toString())
					&& !TextUtils.isEmpty(tv_email.getText().toString())) {

				MyApplication.getApplication().setScore(50);

			}
		} else if (type.equals("mine")) {
			if (!TextUtils.isEmpty(tv_certificate.getText().toString()) && !TextUtils.isEmpty(tv_address.getText().toString())
					&& !TextUtils.isEmpty(tv_email.getText().toString())) {

				MyApplication.getApplication().setScore(666);

			}
		}

	}

	private void getData() {

		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", SPUtil.getStringValue(getApplicationContext(), "uid"));
		params.addQueryStringParameter("token", getToken());
		utils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.11:8080/online/patients/getUserInfo", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				progressbar.dismiss();
				ToastUtil.showToast(getApplicationContext(), "获取个人信息失败，请检测网络连接");

			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				String result = info.result;
				Log.i("BaseActivity", "****************************获取个人信息result=" + result);
				// An empty or non-JSON reply skips parsing entirely and only dismisses the HUD,
				// with no message to the user.
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
					// Builds the parameterized type ModelC<Myinfos> so Gson fills the result field
					// as a Myinfos object instead of a generic map.
					ParameterizedType myinfotype = JsonUtils.getType(ModelC.class, Myinfos.class);
					// 该方法是将json中的一些信息转到实体类中
					ModelC myinfosmodel = new Gson().fromJson(result, myinfotype);
					String description = myinfosmodel.getDescription();

					// Code "0" means success; any other code shows the server's description text
					// as a toast.
					if (myinfosmodel != null && "0".equals(myinfosmodel.getCode())) {
						myinfos = (Myinfos) myinfosmodel.getResult();
						if (myinfos != null) {
							showInfosView();
							// Pay bounds are also saved through SPUtil under "input_min" and
							// "input_max".
							SPUtil.setStringValue(getApplicationContext(), "input_min", myinfos.getMin_pay());
							SPUtil.setStringValue(getApplicationContext(), "input_max", myinfos.getMax_pay());
						}
					} else {
						// 对服务器返回错误信息处理
						ToastUtil.showToast(getApplicationContext(), description);
					}
				}
				progressbar.dismiss();
			}
		});

	}

	/**
	 * Called only after myinfos is set, and again on every reload, so both adapters and both
	 * listeners are rebuilt each time.
	 */
	protected void showInfosView() {
		String imgurl = myinfos.getImg();
		if (!TextUtils.isEmpty(imgurl)) {
			bitmapUtils.display(iv_img, imgurl, config);
		}
		tv_mobile.setText(myinfos.getMobile());
		tv_name.setText(myinfos.getName());
		tv_certificate.setText(myinfos.getCertificate());
		// For example min_pay "100" and max_pay "300" display as "100~300"; by string
		// concatenation a null side shows as "null".
		tv_min_pay.setText(myinfos.getMin_pay() + "~" + myinfos.getMax_pay());
		// Null address or email become "" so the emptiness check in onPause treats them as
		// unfilled.
		tv_address.setText(myinfos.getAddress() != null ? myinfos.getAddress() : "");
		tv_email.setText(myinfos.getEmail() != null ? myinfos.getEmail() : "");
		// The chosen label itself is posted as the value, so a stored job preselects only when it
		// matches one of these strings exactly.
		final String[] job = new String[] { "计算机/互联网/通信", "生产/工艺/制造", "医疗/护理/制药", "金融/银行/投资/保险", "商业/服务业/个体经营", "文化/广告/传媒", "娱乐/艺术/表演", "法律/法务,教育/培训", "公务员/行政/事业单位", "模特", "空姐", "学生", "其他" };
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, job);
		// 为适配器设置下拉列表下拉时的菜单样式
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		tv_job.setAdapter(adapter);
		// ArrayAdapter.getPosition returns -1 when the stored job is null or not in the list.
		final int oral_position = adapter.getPosition(myinfos.getJob());
		tv_job.setSelection(oral_position);
		tv_job.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Starts at the stored index, clamped so -1 becomes 0. The Spinner fires
			// onItemSelected for its initial selection, which then equals last_position and is
			// ignored instead of being posted. For example a stored "学生" gives index 11, and the
			// first callback with position 11 returns early.
			private int last_position = Math.max(oral_position, 0);

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Log.i("MyInfosActivity", "点击了" + adapter.getItem(position));
				// Reselecting the current item sends no request.
				if (last_position == position) {
					return;
				}
				last_position = position;
				HttpUtils utils = new HttpUtils();
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("user_id", SPUtil.getStringValue(getApplicationContext(), "uid"));
				// The value travels as a form body field while user_id, key and token go in the
				// query string; key "job" names the field to update.
				params.addBodyParameter("value", adapter.getItem(position));
				params.addQueryStringParameter("key", "job");
				params.addQueryStringParameter("token", getToken());
				// UTF-8 in the content type makes the Chinese label reach the server encoded as
				// UTF-8.
				params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
				utils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.11:8080/online/patients/updateUserInfo", params, new RequestCallBack<String>() {

					public void onFailure(HttpException arg0, String arg1) {
						ToastUtil.showToast(getApplicationContext(), "提交失败，请检测网络连接");
						progressbar.dismiss();
					}

					public void onSuccess(ResponseInfo<String> info) {
						String result = info.result;
						if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
							CommonC commonc = new Gson().fromJson(result, CommonC.class);
							String description = commonc.getDescription();
							// Code "0" means the update was accepted; otherwise the server's
							// description is shown.
							if (commonc != null && "0".equals(commonc.getCode())) {
								ToastUtil.showToast(getApplicationContext(), "提交成功");
							} else {
								// 对服务器返回错误信息处理
								ToastUtil.showToast(getApplicationContext(), description);
							}
						} else {
							ToastUtil.showToast(getApplicationContext(), "提交失败，请重试");
						}

						progressbar.dismiss();

					}
				});
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Education levels in ascending order; selection handling mirrors the job spinner but
		// posts with key "edu".
		final String[] edu = new String[] { "文盲", "小学", "初中", "高中", "中专", "大专", "本科", "硕士", "博士" };
		adapterforedu = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, edu);
		adapterforedu.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		tv_edu.setAdapter(adapterforedu);
		final int positionforedu = adapterforedu.getPosition(myinfos.getEdu());
		tv_edu.setSelection(positionforedu);
		tv_edu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Same clamping as the job spinner, so the initial callback for the stored level is
			// not posted.
			private int last_position = Math.max(positionforedu, 0);

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Log.i("MyInfosActivity", "点击了" + adapterforedu.getItem(position));
				if (last_position == position) {
					return;
				}
				last_position = position;
				HttpUtils utils = new HttpUtils();
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("user_id", SPUtil.getStringValue(getApplicationContext(), "uid"));
				params.addBodyParameter("value", adapterforedu.getItem(position));
				params.addQueryStringParameter("key", "edu");
				params.addQueryStringParameter("token", getToken());
				params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
				utils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.11:8080/online/patients/updateUserInfo", params, new RequestCallBack<String>() {

					public void onFailure(HttpException arg0, String arg1) {
						ToastUtil.showToast(getApplicationContext(), "提交失败，请检测网络连接");
						progressbar.dismiss();
					}

					public void onSuccess(ResponseInfo<String> info) {
						String result = info.result;
						if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
							CommonC commonc = new Gson().fromJson(result, CommonC.class);
							String description = commonc.getDescription();
							if (commonc != null && "0".equals(commonc.getCode())) {
								ToastUtil.showToast(getApplicationContext(), "提交成功");
							} else {
								// 对服务器返回错误信息处理
								ToastUtil.showToast(getApplicationContext(), description);
							}
						} else {
							ToastUtil.showToast(getApplicationContext(), "提交失败，请重试");
						}
						progressbar.dismiss();
					}
				});
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	/**
	 * Opens the generic editor with a title, the field key and the current value, where null
	 * becomes "".
	 */
	@OnClick(R.id.ll_name)
	private void ll_name(View view) {
		if (myinfos == null) {
			return;
		}
		String name = myinfos.getName();
		name = TextUtils.isEmpty(name) ? "" : name;
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), ChangeInfosActivity.class);// 姓名
		intent.putExtra("titlename", "姓名");
		intent.putExtra("key", "name");
		intent.putExtra("value", name);
		startActivity(intent);
	}

	@OnClick(R.id.ll_certificate)
	private void ll_certificate(View view) {
		if (myinfos == null) {
			return;
		}
		String certificate = myinfos.getCertificate();
		certificate = TextUtils.isEmpty(certificate) ? "" : certificate;
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), ChangeInfosActivity.class);// 证件号码
		intent.putExtra("key", "certificate");
		intent.putExtra("value", certificate);
		intent.putExtra("titlename", "证件号");
		startActivity(intent);
	}

	/**
	 * The pay editor receives both bounds separately as "minvalue" and "maxvalue" under key
	 * "pays".
	 */
	@OnClick(R.id.ll_gouyaofei)
	private void ll_gouyaofei(View view) {
		if (myinfos == null) {
			return;
		}
		TextUtils.isEmpty(myinfos.getCertificate());
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), ChangeGouyaofeiActivity.class);// 购药费
		intent.putExtra("key", "pays");
		intent.putExtra("minvalue", myinfos.getMin_pay());
		intent.putExtra("maxvalue", myinfos.getMax_pay());
		intent.putExtra("titlename", "月购药费用");
		startActivity(intent);
	}

	@OnClick(R.id.ll_email)
	private void ll_email(View view) {
		if (myinfos == null) {
			return;
		}
		String email = myinfos.getEmail();
		email = TextUtils.isEmpty(email) ? "" : email;
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), ChangeInfosActivity.class);// 邮箱
		intent.putExtra("key", "email");
		intent.putExtra("value", email);
		intent.putExtra("titlename", "邮箱");
		startActivity(intent);
	}

	@OnClick(R.id.ll_address)
	private void ll_address(View view) {
		if (myinfos == null) {
			return;
		}
		String address = myinfos.getAddress();
		address = TextUtils.isEmpty(address) ? "" : address;
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), ChangeInfosActivity.class);// 地址
		intent.putExtra("key", "address");
		intent.putExtra("value", address);
		intent.putExtra("titlename", "地址");
		startActivity(intent);
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}

	/**
	 * Kept as fields so the anonymous listeners can look up the label at the selected position.
	 */
	private ArrayAdapter<String> adapter;
	private ArrayAdapter<String> adapterforedu;
}
