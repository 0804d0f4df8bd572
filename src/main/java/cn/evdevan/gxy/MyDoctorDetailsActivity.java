/*
 * Shows one doctor's profile and lets the patient chat with the doctor or apply to sign with them
 * under a chosen fee plan. onCreate reads the doctor id from the intent extras, and getData posts
 * it with the session token; on code "0", showview fills the views and stores the doctor id, name,
 * fee list and a default fee id in fields. The four fee tabs overwrite that fee id and the amount
 * shown. The chat buttons read the stored id and name, and the sign button posts the id, token,
 * saved uid and fee id.
 */
package cn.evdevan.gxy;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evdevan.gxy.bean.CommonC;
import cn.evdevan.gxy.bean.Cost;
import cn.evdevan.gxy.bean.ModelC;
import cn.evdevan.gxy.bean.MyDoctorDetail;
import cn.evdevan.gxy.myview.FloatingActionButton;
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

import io.rong.imkit.RongIM;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

public class MyDoctorDetailsActivity extends BaseActivity {

	// title
	@ViewInject(R.id.titleText)
	private TextView title;

	// 返回按钮
	@ViewInject(R.id.back_button)
	private ImageView back_button;

	/** 头像 */
	@ViewInject(R.id.iv_img)
	private ImageView iv_img;
	/** 加载图片 */
	private BitmapUtils bitmapUtils;

	/** 图片显示控制类 */
	private BitmapDisplayConfig config;
	
	/** 姓名 */
	@ViewInject(R.id.tv_air_doctor_name)
	private TextView tv_air_doctor_name;

	/** 职称科室 */
	@ViewInject(R.id.tv_air_office_name)
	private TextView tv_air_office_name;
	
	/** 医院名称 */
	@ViewInject(R.id.tv_air_hospital_name)
	private TextView tv_air_hospital_name;

	/** 简介或擅长 */
	@ViewInject(R.id.tv_air_doctor_brief)
	private TextView tv_air_doctor_brief;

	// 聊天按钮
	@ViewInject(R.id.chat_Button)
	private TextView chat_Button;
	
	// 聊天按钮
	@ViewInject(R.id.chat_icon)
	private FloatingActionButton chat_icon;

	// 签约按钮
	@ViewInject(R.id.signButton)
	private Button signButton;
	
	
	/**
	 * 擅长
	 */
	@ViewInject(R.id.tv_air_doctor_experience)
	private TextView tv_air_doctor_experience;// 专家擅长
	
	private SVProgressHUD progressbar;

	@ViewInject(R.id.ll_cost)
	private LinearLayout ll_cost;
	
	@ViewInject(R.id.tv_thisweek)
	private TextView tv_thisweek;
	
	@ViewInject(R.id.tv_nextweek)
	private TextView tv_nextweek;
	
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
	
	
	/**
	 * Starts empty and is replaced in showview by the server's fee list, which may be null. The
	 * fee tab handlers index into it directly, while the sign handler first checks it for null or
	 * empty.
	 */
	private List<Cost> listcost=new ArrayList<Cost>();	
	
	/**
	 * doctorid and air_doctor_name stay empty until showview runs, so a chat opened before the
	 * detail loads passes empty strings to RongIM.
	 */
	private String doctorid="";
	
	private String air_doctor_name="";
	
	// 所选签约费用id
    private String costid="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydoctordetails);
		ViewUtils.inject(this);
		// 用于加载网络图片
		config = new BitmapDisplayConfig();
		config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.mine_head));
		config.setLoadingDrawable(getResources().getDrawable(R.drawable.mine_head));
		progressbar = new SVProgressHUD(this);
		
		title.setText("医生详情");
		bitmapUtils = new BitmapUtils(this);
		
		Bundle bundle = getIntent().getExtras();
		// Without extras no request is made, and the screen keeps its layout defaults and empty
		// fields.
		if(bundle!=null){
			String id = bundle.getString("id");
			getData(id);
		}
		
		// The floating icon opens the same private chat as click_chat_Button.
		chat_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RongIM.getInstance().startPrivateChat(MyDoctorDetailsActivity.this, doctorid, air_doctor_name);
			}
		});
		
		
	    
	}

	/**
	 * 获取数据
	 * @param id
	 */
	private void getData(final String id) {
		
		progressbar.showWithStatus("正在加载...");
		
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("docid", id); 
		// getToken comes from BaseActivity, and click_sign_button sends the same token again.
		params.addQueryStringParameter("token", getToken());

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/doctor/getDocDetail" , params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error,
							String msg) {
						// 获取失败提示用户
						ToastUtil.showToast(getApplicationContext(), "获取数据失败");
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						
						String result = responseInfo.result;
						Log.i("BaseActivity", "获取数据成功      *************************************"+result);

						// 判断返回数据是否为JSON格式
						if (!TextUtils.isEmpty(result)) {
							if (!JsonUtils.isGoodJson(result)) {
								ToastUtil.showToast(getApplicationContext(), "获取数据失败");
								progressbar.dismiss();
								return;
							}							
							// 将返回结果json串解析
							ParameterizedType type = JsonUtils.getType(ModelC.class, MyDoctorDetail.class);
							ModelC<MyDoctorDetail> commonmC = new Gson().fromJson(result, type);

							if (commonmC != null
									&& "0".equals(commonmC.getCode())) {

								MyDoctorDetail MyDoctor = commonmC.getResult();
								
								// A "0" code with no result object dismisses the HUD without any
								// toast or view update.
								if (MyDoctor != null) {
									showview(MyDoctor);
								}
							} else {
								ToastUtil.showToast(getApplicationContext(), "获取数据失败");

							}
						} else {
							ToastUtil.showToast(getApplicationContext(), "获取数据失败");

						}
						// Reached on every path except the malformed-JSON return, which dismisses
						// the HUD before returning.
						progressbar.dismiss();

					}
				});

	}
	
	protected void showview(MyDoctorDetail myDoctor) {
		/** 头像 */
		String img = myDoctor.getImg();
		// An empty URL skips loading, so the view keeps its layout image. Otherwise the config
		// shows mine_head while the image loads and if loading fails.
		if(!TextUtils.isEmpty(img)){
			bitmapUtils.display(iv_img, img, config);
		}		
		
		/** 姓名 */		
		air_doctor_name = myDoctor.getName();
		tv_air_doctor_name.setText(myDoctor.getName());
		/** 职称科室 */
		tv_air_office_name.setText(myDoctor.getFirst_department()+"  "+ myDoctor.getDep_title());
		/** 医院名称 */
		tv_air_hospital_name.setText(myDoctor.getHospital_name());
		/** 简介或擅长 */
		String practice_experience = myDoctor.getPractice_experience();
		
		if (!TextUtils.isEmpty(practice_experience)) {
			tv_air_doctor_brief.setText(practice_experience);
		} else {
			tv_air_doctor_brief.setText("暂无医生简介信息!");
		}
		
		//擅长
		String expert = myDoctor.getProfessional();
		if (!TextUtils.isEmpty(expert )) {
			tv_air_doctor_experience.setText(expert);
		} else {
			tv_air_doctor_experience.setText("暂无医生特长信息!");
		}
		
		
		// Stored in fields because the chat and sign actions read these fields instead of the
		// detail object.
		doctorid = myDoctor.getId();
		listcost = myDoctor.getCost();	
		
		// Without fees, the cost block is not made visible here and costid keeps its earlier
		// value. With fees, the first entry is preselected: a first fee with cost_qy 200 shows
		// "金额：200元", and its id becomes costid.
		if(listcost!=null&&listcost.size()>0){
			ll_cost.setVisibility(View.VISIBLE);
			showCost(listcost);
			tv_costMoney.setText("金额："+ listcost.get(0).getCost_qy()+"元");
			costid=listcost.get(0).getId();
		}
		
		
	}
	


	/**
	 * Labels up to four tabs with each fee's day count, so a 7-day fee shows "7天". Tabs two to
	 * four are made visible only when the list reaches their index, and any entry past the fourth
	 * gets no tab.
	 */
	private void showCost(List<Cost> listcost2) {
		
		for(int i=0;i<listcost2.size();i++){
			
			Cost cost = listcost2.get(i); 
			if(i == 0){                                                                                                                
				tv_cost1.setText(cost.getCost_day()+"天");
			}else if(i == 1){
				tv_cost2.setVisibility(View.VISIBLE);
				tv_cost2.setText(cost.getCost_day()+"天");
			}else if(i == 2){
				tv_cost3.setVisibility(View.VISIBLE);
				tv_cost3.setText(cost.getCost_day()+"天");
			}else if(i == 3){
				tv_cost4.setVisibility(View.VISIBLE);
				tv_cost4.setText(cost.getCost_day()+"天");
			}
		}
		
	}

	/**
	 * Each fee tab handler gives its own tab the selected background and white text and resets the
	 * other three to the normal background and blacktab text. It then takes costid and the amount
	 * from the list entry at the tab's position.
	 */
	@OnClick(R.id.tv_cost1)
	private void tv_cost1(View v ){
		
		tv_cost1.setBackground(getResources()
				.getDrawable(R.drawable.common_cost_s));
		tv_cost2.setBackground(getResources()
				.getDrawable(R.drawable.common_cost_n));
		tv_cost3.setBackground(getResources()
				.getDrawable(R.drawable.common_cost_n));
		tv_cost4.setBackground(getResources()
				.getDrawable(R.drawable.common_cost_n));
		
		tv_cost1.setTextColor(getResources().getColor(R.color.white));
		tv_cost2.setTextColor(getResources().getColor(R.color.blacktab));
		tv_cost3.setTextColor(getResources().getColor(R.color.blacktab));
		tv_cost4.setTextColor(getResources().getColor(R.color.blacktab));
		
		
		// Index 0 matches tv_cost1, the tab that showCost labels with the first fee.
		costid = listcost.get(0).getId();
		tv_costMoney.setText("金额："+ listcost.get(0).getCost_qy()+"元");

	}
	
	@OnClick(R.id.tv_cost2)
	private void tv_cost2(View v ){
		
		tv_cost1.setBackground(getResources()
				.getDrawable(R.drawable.common_cost_n));
		tv_cost2.setBackground(getResources()
				.getDrawable(R.drawable.common_cost_s));
		tv_cost3.setBackground(getResources()
				.getDrawable(R.drawable.common_cost_n));
		tv_cost4.setBackground(getResources()
				.getDrawable(R.drawable.common_cost_n));
		
		tv_cost1.setTextColor(getResources().getColor(R.color.blacktab));
		tv_cost2.setTextColor(getResources().getColor(R.color.white));
		tv_cost3.setTextColor(getResources().getColor(R.color.blacktab));
		tv_cost4.setTextColor(getResources().getColor(R.color.blacktab));
		
		
		// showCost makes tv_cost2 visible only when the list has a second entry, which this read
		// needs.
		costid = listcost.get(1).getId();
		tv_costMoney.setText("金额："+ listcost.get(1).getCost_qy()+"元");

	}
	
	@OnClick(R.id.tv_cost3)
	private void tv_cost3(View v ){
		
		tv_cost1.setBackground(getResources()
				.getDrawable(R.drawable.common_cost_n));
		tv_cost2.setBackground(getResources()
				.getDrawable(R.drawable.common_cost_n));
		tv_cost3.setBackground(getResources()
				.getDrawable(R.drawable.common_cost_s));
		tv_cost4.setBackground(getResources()
				.getDrawable(R.drawable.common_cost_n));
		
		tv_cost1.setTextColor(getResources().getColor(R.color.blacktab));
		tv_cost2.setTextColor(getResources().getColor(R.color.blacktab));
		tv_cost3.setTextColor(getResources().getColor(R.color.white));
		tv_cost4.setTextColor(getResources().getColor(R.color.blacktab));
		
		
		// tv_cost3 is made visible only when a third entry exists, the one read here.
		costid = listcost.get(2).getId();
		tv_costMoney.setText("金额："+ listcost.get(2).getCost_qy()+"元");


	}
	
	
	@OnClick(R.id.tv_cost4)
	private void tv_cost4(View v ){
		
		tv_cost1.setBackground(getResources()
				.getDrawable(R.drawable.common_cost_n));
		tv_cost2.setBackground(getResources()
				.getDrawable(R.drawable.common_cost_n));
		tv_cost3.setBackground(getResources()
				.getDrawable(R.drawable.common_cost_n));
		tv_cost4.setBackground(getResources()
				.getDrawable(R.drawable.common_cost_s));
		
		tv_cost1.setTextColor(getResources().getColor(R.color.blacktab));
		tv_cost2.setTextColor(getResources().getColor(R.color.blacktab));
		tv_cost3.setTextColor(getResources().getColor(R.color.blacktab));
		tv_cost4.setTextColor(getResources().getColor(R.color.white));
		
		// Index 3 is the last fee showCost gives a tab, so later entries can never be selected.
		costid = listcost.get(3).getId();
		tv_costMoney.setText("金额："+ listcost.get(3).getCost_qy()+"元");


	}
	
	
	
	/**
	 * Makes the name view focusable in both modes before requestFocus, since a view that cannot
	 * take focus ignores the request.
	 */
	private void scrollUp() {	
		
		tv_air_doctor_name.setFocusable(true);
		tv_air_doctor_name.setFocusableInTouchMode(true);
		tv_air_doctor_name.requestFocus();
	}


	// 点击返回
	@OnClick(R.id.back_button)
	private void click_back_button(View v) {

		finish();
	}
	
	

	// 点击聊天按钮
	@OnClick(R.id.chat_Button)
	private void click_chat_Button(View v) {
	
		
		// Uses the doctor id as the chat target and the doctor's name as the conversation title.
		RongIM.getInstance().startPrivateChat(this, doctorid, air_doctor_name);

		
	}
	
	

	// 签约按钮
	@OnClick(R.id.signButton)
	private void click_sign_button(View v) {
		
		// Signing needs at least one fee because the request must carry a costid, and this guard
		// also catches a null list from the server.
		if(listcost==null||listcost.size()<=0){
			ToastUtil.showToast(getApplicationContext(), "医生没有设置签约费用，无法签约！");
			return;
		}
		
		progressbar.showWithStatus("签约中，请稍后...");
		
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("docid",doctorid);
		System.out.println("+++++doctorid"+doctorid);
		params.addQueryStringParameter("token",getToken());
		// uid is read through SPUtil under the key "uid" and sent with the doctor id, token and
		// selected fee id.
		String uid = SPUtil.getStringValue(getApplicationContext(), "uid");
		params.addQueryStringParameter("uid", uid);
		System.out.println("+++++uid"+uid);
		params.addQueryStringParameter("costid", costid);
		System.out.println("+++++costid"+costid);

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/doctor/applySign", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error,
							String msg) {
						// 签约失败提示用户
						ToastUtil.showToast(getApplicationContext(), "获取数据失败");
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						
						
						String result = responseInfo.result;
						Log.i("BaseActivity", "获取数据成功      *************************************"+result);

						// 判断返回数据是否为JSON格式
						if (!TextUtils.isEmpty(result)) {
							if (!JsonUtils.isGoodJson(result)) {
								ToastUtil.showToast(getApplicationContext(), "获取数据失败");
								progressbar.dismiss();
								return;
							}							
							// 将返回结果json串解析
							CommonC commonmC = new Gson().fromJson(result, CommonC.class);

							// Code "0" means the application was accepted and now waits for the
							// doctor's approval, so the screen closes, with the HUD dismissed
							// right after. Any other code shows the same generic failure message
							// as a network error.
							if (commonmC != null
									&& "0".equals(commonmC.getCode())) {
								ToastUtil.showToast(getApplicationContext(), "申请成功,等待医生同意");

								finish();								
							} else {
								ToastUtil.showToast(getApplicationContext(), "获取数据失败");

							}
						} else {
							ToastUtil.showToast(getApplicationContext(), "获取数据失败");

						}
						progressbar.dismiss();

					}
				});

		

	}

}
