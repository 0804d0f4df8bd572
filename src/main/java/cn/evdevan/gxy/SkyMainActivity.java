/*
 * Home screen with two server-fed sections: a grid of recommended doctors and a list of the latest
 * news. Both are requested on create and each is bound to a new adapter when its response carries
 * code "0". Both requests send the user's token from BaseActivity; the doctor request also sends
 * getUID as "id", and the news request asks only for page 1. Tapping a grid or list row reads the
 * item id from the row's tv_id view and opens the matching details screen with it as "id"; the
 * remaining click handlers only start other screens.
 */
package cn.evdevan.gxy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.adapter.DoctorAdapter;
import cn.evdevan.gxy.adapter.NewsAdapter;
import cn.evdevan.gxy.bean.Doctor;
import cn.evdevan.gxy.bean.ModelC;
import cn.evdevan.gxy.bean.ModelListC;
import cn.evdevan.gxy.bean.News;
import cn.evdevan.gxy.bean.NewsC;
import cn.evdevan.gxy.main.home.docXun.SousuoActivity;
import cn.evdevan.gxy.main.look.self.SelfCaseActivity;
import cn.evdevan.gxy.myview.MyGridView;
import cn.evdevan.gxy.myview.MyListView;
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
import java.util.List;

/*
 * 空中医院首页
 */
public class SkyMainActivity extends BaseActivity {
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.gv_1)
	private MyGridView gv_1;
	@ViewInject(R.id.lv_2)
	private MyListView lv_2;

	private SVProgressHUD progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sky_main);
		ViewUtils.inject(this);
		// Shared by both requests; each callback dismisses it when its request ends, on success or
		// failure.
		progressbar = new SVProgressHUD(this);
		title.setText("空中医院");
		getDoctorData();
		getNewsData();
		initEvent();
	}
	
	private void initEvent() {
		// 整个GV条目
		this.gv_1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The doctor id is read from the row's tv_id text, so it depends on DoctorAdapter
				// writing the id into that view.
				TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
				String doctorId = (String) tv_id.getText();
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						DoctorDetailsActivity.class);
				intent.putExtra("id", doctorId);
				startActivity(intent);
			}
		});
		// 整个LV条目
		this.lv_2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same lookup as the grid, relying on NewsAdapter to put the news id into tv_id.
				TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
				String newsId = (String) tv_id.getText();
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						InfomationDetailsActivity.class);
				intent.putExtra("id", newsId);
				startActivity(intent);
			}
		});
	}

	/*
	 * 名医推荐
	 */
	private void getDoctorData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The user id and token from BaseActivity go as form fields so the server can pick doctors
		// for this user.
		params.addBodyParameter("id", getUID());
		params.addBodyParameter("token", getToken());
		String url = "http://203.0.113.11:8080/online/sky/getDoctorsByUid";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.i("BaseActivity",
								"***********************获取数据result=" + result);
						if (!TextUtils.isEmpty(result)) {
							if (JsonUtils.isGoodJson(result)) {
								// Builds the ModelListC<Doctor> type so Gson turns the result
								// array into Doctor objects.
								ParameterizedType type = JsonUtils.getType(
										ModelListC.class, Doctor.class);
								Gson gson = new Gson();
								ModelListC<Doctor> modelListC = gson.fromJson(
										result, type);// 将json字符串转为实体类对象
								// Code "0" means success; any other code shows a toast and leaves
								// the grid unchanged.
								if (modelListC != null
										&& "0".equals(modelListC.getCode())) {
									List<Doctor> list = modelListC.getResult();
									showDoctorView(list);
								} else {
									ToastUtil.showToast(
											getApplicationContext(),
											"暂无轮播数据");
								}
							}
						}
						progressbar.dismiss();
					}
				});
	}

	/**
	 * Each call makes a new adapter and replaces whatever the grid showed before.
	 */
	protected void showDoctorView(List<Doctor> list) {
		DoctorAdapter adapter = new DoctorAdapter(this, list);
		gv_1.setAdapter(adapter);
	}

	/*
	 * 最新资料
	 */
	private void getNewsData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Requests only the first page; no later pages are fetched anywhere.
		params.addBodyParameter("page", "1");
		params.addBodyParameter("token", getToken());
		String url = "http://203.0.113.11:8080/online/sky/getNewsList";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.i("BaseActivity",
								"***********************获取新闻数据result=" + result);
						if (!TextUtils.isEmpty(result)) {
							if (JsonUtils.isGoodJson(result)) {
								// Unlike the doctor list, the news response wraps one NewsC object
								// whose getList holds the items, so the type is ModelC<NewsC>.
								ParameterizedType type = JsonUtils.getType(
										ModelC.class, NewsC.class);
								Gson gson = new Gson();
								ModelC<NewsC> modelC = gson.fromJson(result,
										type);// 将json字符串转为实体类对象
								if (modelC != null
										&& "0".equals(modelC.getCode())) {
									NewsC newsC = modelC.getResult();
									// A null inner object shows a toast instead of binding the
									// list.
									if (newsC != null) {
										List<News> list = newsC.getList();
										showNewsView(list);
									} else {
										ToastUtil.showToast(
												getApplicationContext(),
												"暂无轮播数据");
									}
								} else {
									ToastUtil.showToast(
											getApplicationContext(),
											"暂无轮播数据");
								}
							}
						}
						progressbar.dismiss();
					}
				});
	}

	protected void showNewsView(List<News> list) {
		NewsAdapter adapter = new NewsAdapter(this, list);
		lv_2.setAdapter(adapter);
	}

	/**
	 * Opens the same doctor list, with the same empty hospitalid and key, as the "more doctors"
	 * link below.
	 */
	@OnClick(R.id.ll_guahao)
	private void ll_guahao(View v) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), DoctorListActivity.class);
		intent.putExtra("hospitalid", "");
		intent.putExtra("key", "");
		startActivity(intent);
	}

	@OnClick(R.id.ll_room)
	private void ll_room(View v) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), RoomActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.ll_attention)
	private void ll_attention(View v) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), GuanzhuListActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.ll_bingli)
	private void ll_bingli(View v) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), SelfCaseActivity.class);
		startActivity(intent);
	}

	/**
	 * Empty hospitalid and key match the extras sent by the ll_guahao handler.
	 */
	@OnClick(R.id.tv_doctor_more)
	private void tv_doctor_more(View v) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), DoctorListActivity.class);
		intent.putExtra("hospitalid", "");
		intent.putExtra("key", "");
		startActivity(intent);
	}

	@OnClick(R.id.ll_sousuo)
	private void ll_sousuo(View v) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), SousuoActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.ll_guanzhu)
	private void ll_guanzhu(View v) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), GuahaoRecordActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}
}
