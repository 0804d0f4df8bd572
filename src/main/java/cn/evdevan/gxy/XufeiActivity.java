/*
 * Renewal screen for a doctor contract. onCreate passes the "id" extra to getData, which POSTs it
 * with the token and parses a ModelC<MyDoctorDetail>. showview then stores the doctor id and cost
 * list, shows up to four duration options and preselects the first. Each option click copies the
 * id and price of its list entry into costid and cost and moves the highlight. The sign button
 * sends doctorid, costid, cost, token and uid to applyRenew. Depending on the result it either
 * opens the payment detail screen or finishes. These three fields are the state shared between
 * loading, selection and signing.
 */
package cn.evdevan.gxy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evdevan.gxy.bean.CommonCS;
import cn.evdevan.gxy.bean.Cost;
import cn.evdevan.gxy.bean.ModelC;
import cn.evdevan.gxy.bean.MyDoctorDetail;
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

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

public class XufeiActivity extends BaseActivity {
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;

	@ViewInject(R.id.tv_cost1)
	private TextView tv_cost1;
	@ViewInject(R.id.tv_cost2)
	private TextView tv_cost2;
	@ViewInject(R.id.tv_cost3)
	private TextView tv_cost3;
	@ViewInject(R.id.tv_cost4)
	private TextView tv_cost4;
	@ViewInject(R.id.tv_costMoney)
	private TextView tv_costMoney;
	@ViewInject(R.id.ll_cost)
	private LinearLayout ll_cost;// 签约费用

	private SVProgressHUD progressbar;
	/**
	 * Starts empty, so tapping sign before the data loads shows the "no cost set" toast. showview
	 * replaces it with the server's list, which may be null.
	 */
	private List<Cost> listcost = new ArrayList<Cost>();
	/**
	 * Empty until showview runs. Like costid and cost, it is sent as-is by the sign request.
	 */
	private String doctorid="";
	private String costid="";
	private String cost="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xufei);
		ViewUtils.inject(this);
		progressbar = new SVProgressHUD(this);
		title.setText("续费");
		// With no extras, no request is made and the screen keeps its layout defaults.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String id = bundle.getString("id");
			getData(id);
		}
	}

	private void getData(String id) {
		// Both callbacks dismiss this on every path.
		progressbar.showWithStatus("正在加载...");
		HttpUtils httpUtils = new HttpUtils();
		String url = "http://203.0.113.10:8080/online/doctor/getDocDetail";

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("docid", id);
		params.addQueryStringParameter(
				"token",
				getToken());
		httpUtils.send(HttpRequest.HttpMethod.POST,
				url, params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtil.showToast(getApplicationContext(),
								"获取数据失败");
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String json = arg0.result;
						Log.i("BaseActivity", "获取数据成功      *************************************"
								+ json);
						if (!TextUtils.isEmpty(json)
								&& JsonUtils.isGoodJson(json)) {
							// Builds the parameterized type ModelC<MyDoctorDetail>, so Gson fills
							// the result field as a MyDoctorDetail rather than a generic map.
							ParameterizedType type = JsonUtils.getType(
									ModelC.class, MyDoctorDetail.class);
							ModelC<MyDoctorDetail> mMyDoctorDetail = (ModelC<MyDoctorDetail>) new Gson()
									.fromJson(json, type);
							// Code "0" means success. A null parse or any other code shows the
							// failure toast.
							if (mMyDoctorDetail != null
									&& "0".equals(mMyDoctorDetail.getCode())) {
								MyDoctorDetail result = mMyDoctorDetail
										.getResult();
								if (result != null) {
									// A null result is ignored silently, and the progress
									// indicator is still dismissed below.
									showview(result);
								}

							} else {
								ToastUtil.showToast(getApplicationContext(),
										"获取数据失败");
							}
						} else {
							ToastUtil.showToast(getApplicationContext(),
									"获取数据失败");
						}
						progressbar.dismiss();
					}
				});
	}

	protected void showview(MyDoctorDetail mDoctorDetail) {
		doctorid = mDoctorDetail.getId();
		// Replaces the list so the option click handlers and the sign guard see the server's
		// entries.
		listcost = mDoctorDetail.getCost();
		// For a null or empty list, the cost row is not made visible, and costid and cost keep
		// their previous values.
		if (listcost != null && listcost.size() > 0) {
			ll_cost.setVisibility(View.VISIBLE);
			showCost(listcost);

			// Preselects the first entry. For example, a first entry with cost_qy "100" shows
			// "金额：100元", and its id becomes costid.
			tv_costMoney.setText("金额：" + listcost.get(0).getCost_qy() + "元");
			costid=listcost.get(0).getId();
			cost=listcost.get(0).getCost_qy();
		} 
	}

	private void showCost(List<Cost> listcost) {
		// Only indexes 0 to 3 are used, and any further entries get no view. tv_cost1 only
		// receives text, while tv_cost2 to tv_cost4 are made visible as entries exist. A two-entry
		// list therefore reveals tv_cost2 only.
		for (int i = 0; i < listcost.size(); i++) {
			if (i == 0) {
				tv_cost1.setText(listcost.get(i).getCost_day() + "天");
			} else if (i == 1) {
				tv_cost2.setVisibility(View.VISIBLE);
				tv_cost2.setText(listcost.get(i).getCost_day() + "天");
			} else if (i == 2) {
				tv_cost3.setVisibility(View.VISIBLE);
				tv_cost3.setText(listcost.get(i).getCost_day() + "天");
			} else if (i == 3) {
				tv_cost4.setVisibility(View.VISIBLE);
				tv_cost4.setText(listcost.get(i).getCost_day() + "天");
			}

		}
	}

	/**
	 * Selects entry 0: this view gets the common_cost_s background and white text, and the others
	 * get common_cost_n and blacktab. The id and price of listcost index 0 then become the values
	 * that sign will send.
	 */
	@OnClick(R.id.tv_cost1)
	private void tv_cost1(View v) {
		tv_cost1.setBackground(getResources().getDrawable(
				R.drawable.common_cost_s));
		tv_cost2.setBackground(getResources().getDrawable(
				R.drawable.common_cost_n));
		tv_cost3.setBackground(getResources().getDrawable(
				R.drawable.common_cost_n));
		tv_cost4.setBackground(getResources().getDrawable(
				R.drawable.common_cost_n));

		tv_cost1.setTextColor(getResources().getColor(R.color.white));
		tv_cost2.setTextColor(getResources().getColor(R.color.blacktab));
		tv_cost3.setTextColor(getResources().getColor(R.color.blacktab));
		tv_cost4.setTextColor(getResources().getColor(R.color.blacktab));
		costid=listcost.get(0).getId();
		cost=listcost.get(0).getCost_qy();
		tv_costMoney.setText("金额：" + listcost.get(0).getCost_qy() + "元");
	}
	/**
	 * Same pattern for entry 1. This view is only made visible by showCost when the list has at
	 * least two entries.
	 */
	@OnClick(R.id.tv_cost2)
	private void tv_cost2(View v) {
		tv_cost1.setBackground(getResources().getDrawable(
				R.drawable.common_cost_n));
		tv_cost2.setBackground(getResources().getDrawable(
				R.drawable.common_cost_s));
		tv_cost3.setBackground(getResources().getDrawable(
				R.drawable.common_cost_n));
		tv_cost4.setBackground(getResources().getDrawable(
				R.drawable.common_cost_n));

		tv_cost1.setTextColor(getResources().getColor(R.color.blacktab));
		tv_cost2.setTextColor(getResources().getColor(R.color.white));
		tv_cost3.setTextColor(getResources().getColor(R.color.blacktab));
		tv_cost4.setTextColor(getResources().getColor(R.color.blacktab));
		costid=listcost.get(1).getId();
		cost=listcost.get(1).getCost_qy();
		tv_costMoney.setText("金额：" + listcost.get(1).getCost_qy() + "元");
	}
	/**
	 * Same pattern for entry 2, visible only when the list has at least three entries.
	 */
	@OnClick(R.id.tv_cost3)
	private void tv_cost3(View v) {
		tv_cost1.setBackground(getResources().getDrawable(
				R.drawable.common_cost_n));
		tv_cost2.setBackground(getResources().getDrawable(
				R.drawable.common_cost_n));
		tv_cost3.setBackground(getResources().getDrawable(
				R.drawable.common_cost_s));
		tv_cost4.setBackground(getResources().getDrawable(
				R.drawable.common_cost_n));

		tv_cost1.setTextColor(getResources().getColor(R.color.blacktab));
		tv_cost2.setTextColor(getResources().getColor(R.color.blacktab));
		tv_cost3.setTextColor(getResources().getColor(R.color.white));
		tv_cost4.setTextColor(getResources().getColor(R.color.blacktab));
		costid=listcost.get(2).getId();
		cost=listcost.get(2).getCost_qy();
		tv_costMoney.setText("金额：" + listcost.get(2).getCost_qy() + "元");
	}
	/**
	 * Same pattern for entry 3, visible only when the list has at least four entries.
	 */
	@OnClick(R.id.tv_cost4)
	private void tv_cost4(View v) {
		tv_cost1.setBackground(getResources().getDrawable(
				R.drawable.common_cost_n));
		tv_cost2.setBackground(getResources().getDrawable(
				R.drawable.common_cost_n));
		tv_cost3.setBackground(getResources().getDrawable(
				R.drawable.common_cost_n));
		tv_cost4.setBackground(getResources().getDrawable(
				R.drawable.common_cost_s));

		tv_cost1.setTextColor(getResources().getColor(R.color.blacktab));
		tv_cost2.setTextColor(getResources().getColor(R.color.blacktab));
		tv_cost3.setTextColor(getResources().getColor(R.color.blacktab));
		tv_cost4.setTextColor(getResources().getColor(R.color.white));
		costid=listcost.get(3).getId();
		cost=listcost.get(3).getCost_qy();
		tv_costMoney.setText("金额：" + listcost.get(3).getCost_qy() + "元");
	}
	
	
	
	/*
	 * 签约按钮
	 */
	@OnClick(R.id.sign_button)
	private void click_sign_button(View v) {
		// Signing requires a loaded, non-empty cost list. Otherwise only a toast is shown.
		if(listcost!=null&&listcost.size()>0){
			progressbar.showWithStatus("签约中，请稍后...");
			HttpUtils httpUtils = new HttpUtils();
			String url = "http://203.0.113.10:8080/online/doctor/applyRenew";
			
			RequestParams params = new RequestParams();
			// Uses the id from the detail response, not the intent's "id" extra.
			params.addQueryStringParameter("docid",doctorid);
			params.addQueryStringParameter(
					"token",
					getToken());
			params.addQueryStringParameter(
					"uid",
					SPUtil.getStringValue(getApplicationContext(), "uid"));
			params.addQueryStringParameter("costid",costid);
			// The price string of the selected entry, exactly as it was shown in tv_costMoney.
			params.addQueryStringParameter("cost",cost);
			
			httpUtils.send(HttpRequest.HttpMethod.POST,
					url, params, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							ToastUtil.showToast(getApplicationContext(),
									"获取数据失败");
							progressbar.dismiss();
						}
						
						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							String json = arg0.result;
							Log.i("BaseActivity", "获取数据成功      *************************************"
									+ json);
							if (!TextUtils.isEmpty(json)
									&& JsonUtils.isGoodJson(json)) {
								CommonCS mCommonCS = new Gson()
										.fromJson(json, CommonCS.class);
								String description = mCommonCS.getDescription();
								// Code "0" is success. For any other code, the server's
								// description is shown.
								if (mCommonCS != null
										&& "0".equals(mCommonCS.getCode())) {
									// A result longer than two characters is treated as an order
									// number. It is passed as "sn" together with the selected
									// price to the payment detail screen, and this activity stays
									// open. A shorter result counts as a completed renewal: a
									// toast is shown and the screen closes.
									if(mCommonCS.getResult().length()>2){
										Intent intent = new Intent();
										intent.setClass(getApplicationContext(), MyOrderListPayDetailActivity.class);
										intent.putExtra("money", cost);
										intent.putExtra("sn", mCommonCS.getResult());
										startActivity(intent);
									}else{
										ToastUtil.showToast(getApplicationContext(),
												"签约成功！~");
									    finish();
									}
								} else {
									ToastUtil.showToast(getApplicationContext(),
											description);
								}
							} else {
								ToastUtil.showToast(getApplicationContext(),
										"获取数据失败");
							}
							// Dismissed on every success-callback path, including the failure
							// toasts.
							progressbar.dismiss();
						}
					});
		}else{
			ToastUtil.showToast(getApplicationContext(),
					"医生没有设置签约费用，无法签约！");
		}
		
	}
	/**
	 * 返回按钮
	 */
	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}
}
