/*
 * Shows one doctor's profile, fees and weekly schedule, and links to chat, booking and phone
 * consultation. onCreate reads the doctor id from the intent extras. When extras exist it calls
 * getData, which posts the id with the user id and token. On a response whose code is "0", getData
 * hands the parsed DoctorC to showview. showview fills the views, stores name, hospital, cost and
 * id for later click handlers to forward, and loads this week's slots into temptlistitem, the list
 * the adapter wraps, which the week tabs later refill.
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

import cn.evdevan.gxy.adapter.DoctorWorkAdapter;
import cn.evdevan.gxy.bean.DoctorC;
import cn.evdevan.gxy.bean.DoctorInfo;
import cn.evdevan.gxy.bean.DoctorWorkItem;
import cn.evdevan.gxy.bean.ModelC;
import cn.evdevan.gxy.myview.FloatingActionButton;
import cn.evdevan.gxy.myview.MyListView;
import cn.evdevan.gxy.util.JsonUtils;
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

public class DoctorDetailsActivity extends BaseActivity {
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.chat_icon)
	private FloatingActionButton chat_icon;
	@ViewInject(R.id.iv_img)
	private ImageView iv_img;
	
	@ViewInject(R.id.tv_air_doctor_name)
	private TextView tv_air_doctor_name;
	@ViewInject(R.id.tv_air_office_name)
	private TextView tv_air_office_name;
	@ViewInject(R.id.tv_air_hospital_name)
	private TextView tv_air_hospital_name;
	@ViewInject(R.id.tv_air_doctor_brief)
	private TextView tv_air_doctor_brief;
	@ViewInject(R.id.tv_air_doctor_experience)
	private TextView tv_air_doctor_experience;
	@ViewInject(R.id.tv_cost)
	private TextView tv_cost;
	@ViewInject(R.id.tv_phone_cost)
	private TextView tv_phone_cost;
	@ViewInject(R.id.tv_thisweek)
	private TextView tv_thisweek;
	@ViewInject(R.id.tv_nextweek)
	private TextView tv_nextweek;
	@ViewInject(R.id.lv_2)
	private MyListView lv_2;
	@ViewInject(R.id.tv_submit1)
	private TextView tv_submit1;
	
	private SVProgressHUD progressbar;
	/**
	 * Filled by showview from the server response; until it runs they stay empty, so clicks made
	 * before loading finishes forward empty strings.
	 */
	private String air_doctor_name ="",air_hospital_name ="",cost="",phone_zixuncost = "",air_doctor_id="";
	private DoctorWorkAdapter doctorWorkAdapter;
	
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig config;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_details);
		ViewUtils.inject(this);
		progressbar = new SVProgressHUD(this);
		title.setText("上传资料");
		bitmapUtils = new BitmapUtils(this);
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			// The same id is the lookup key for getDoctorInfo and the target id for the private
			// chat.
			id = bundle.getString("id");
			title.setText("医生详情");
			getData(id);
		}
		initEvent();
		
		// Both placeholders use the default head image, shown while an avatar downloads and kept
		// when the download fails.
		config = new BitmapDisplayConfig();
		config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.mine_head));
		config.setLoadingDrawable(getResources().getDrawable(R.drawable.mine_head));
		
	}

	private void initEvent() {
		chat_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RongIM.getInstance().startPrivateChat(DoctorDetailsActivity.this, id,air_doctor_name);
			}

		});
		lv_2.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long itemId) {
				// The slot id and type are read back from the tapped row's own TextViews, then
				// passed to GuahaoActivity with the doctor fields captured by showview.
				TextView view = (TextView) itemView.findViewById(R.id.tv_id); 
				String content = (String) view.getText();
				
				TextView view1 = (TextView) itemView.findViewById(R.id.tv_type); 
				String type = (String) view1.getText();
				
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), GuahaoActivity.class);
				intent.putExtra("content", content);
				intent.putExtra("air_doctor_id", air_doctor_id);
				intent.putExtra("air_doctor_name", air_doctor_name);
				intent.putExtra("air_hospital_name", air_hospital_name);
				intent.putExtra("cost", cost);
				intent.putExtra("type", type);
				startActivity(intent);
			}
		});
	}

	/**
	 * Doctor id from the launch extras; it stays empty when the activity starts without extras,
	 * and then no request is made.
	 */
	String id = "";
	/**
	 * Sends the id, user id and token as query parameters. Every outcome dismisses the progress
	 * HUD. Failures, unusable responses and codes other than "0" show the same error toast. A
	 * success with a non-null result reaches showview.
	 */
	private void getData(final String doctorId) {
		progressbar.showWithStatus("正在加载...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("air_doctor_id", doctorId);
		params.addQueryStringParameter("userid", getUID());
		params.addQueryStringParameter("token", getToken());
		
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.11:8080/online/sky/getDoctorInfo", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast(DoctorDetailsActivity.this.getApplicationContext(), "获取数据失败");
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						
						Log.i("BaseActivity", "获取数据成功      *************************************" + result);
						if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
							// Builds the generic type ModelC<DoctorC> so Gson deserializes the
							// nested result as a DoctorC, which the cast below relies on.
							ParameterizedType type = JsonUtils.getType(ModelC.class, DoctorC.class);
							Gson gson = new Gson();
							ModelC listC = gson.fromJson(result, type);
							if (listC != null && "0".equals(listC.getCode())) {
								
								DoctorC item = (DoctorC) listC.getResult();
								
								if (item != null) {
									showview(item);
								}

							} else {
								ToastUtil.showToast(DoctorDetailsActivity.this.getApplicationContext(), "获取数据失败");
							}

						} else {
							ToastUtil.showToast(DoctorDetailsActivity.this.getApplicationContext(), "获取数据失败");
						}
						
						progressbar.dismiss();
					}

				});
	}
	
	/**
	 * temptlistitem is the one list instance handed to the adapter. thisweek and nextweek hold the
	 * server's two schedules and start empty, so the tab handlers always have something to copy
	 * from.
	 */
	private List<DoctorWorkItem> temptlistitem = new ArrayList<DoctorWorkItem>();
	private List<DoctorWorkItem> thisweek = new ArrayList<DoctorWorkItem>();
	private List<DoctorWorkItem> nextweek = new ArrayList<DoctorWorkItem>();
	protected void showview(DoctorC item) {
		DoctorInfo doctorinfo = item.getInfo();
		String img = doctorinfo.getImg();
		if (!TextUtils.isEmpty(img)) {
			bitmapUtils.display(iv_img, img, config);
		}else{
			iv_img.setImageResource(R.drawable.mine_head);
		}
		
		air_doctor_name = doctorinfo.getAir_doctor_name();
		air_hospital_name = doctorinfo.getAir_hospital_name();
		cost = doctorinfo.getCost();
		air_doctor_id = doctorinfo.getAir_doctor_id();
		
		tv_air_doctor_name.setText(doctorinfo.getAir_doctor_name());
		tv_air_office_name.setText(doctorinfo.getAir_office_name()+"  "+doctorinfo.getAir_doctor_zw());
		tv_air_hospital_name.setText(doctorinfo.getAir_hospital_name());
		
		String brief = doctorinfo.getAir_doctor_brief();
		if(TextUtils.isEmpty(brief)){
			brief = "暂无医生简介信息!";
		}
		tv_air_doctor_brief.setText(brief);
		
		String air_professional = doctorinfo.getAir_professional();
		if(TextUtils.isEmpty(air_professional)){
			air_professional = "暂无医生特长信息!";
		}
		tv_air_doctor_experience.setText(air_professional);
		
		// Fees are shown as returned plus a yuan suffix; the phone line reads as price per
		// minutes, e.g. cost 30 and time 10 give "30元/10分钟".
		tv_cost.setText(doctorinfo.getCost()+"元");
		phone_zixuncost = doctorinfo.getPhone_cost();
		tv_phone_cost.setText(doctorinfo.getPhone_cost()+"元/"+doctorinfo.getPhone_time()+"分钟");
		
		
		// Null schedules become empty lists so the addAll calls here and in the tab handlers never
		// receive null.
		thisweek = item.getWeek() != null ? item.getWeek() : new ArrayList<DoctorWorkItem>();
		nextweek = item.getNextweek() != null ? item.getNextweek() : new ArrayList<DoctorWorkItem>();
		
		// Fills the shared list with this week's slots, the schedule shown before either tab is
		// tapped.
		temptlistitem.addAll(thisweek);
		showListView();
		
		scrollUp();
	}
	
	/**
	 * Gives focus to the doctor name view; requestFocus has no effect on a view that is not
	 * focusable, hence the two setters first.
	 */
	private void scrollUp(){
		tv_air_doctor_name.setFocusable(true);
		tv_air_doctor_name.setFocusableInTouchMode(true);
		tv_air_doctor_name.requestFocus();
	}
	
	/**
	 * Creates the adapter once around temptlistitem and afterwards only notifies it. The week tabs
	 * must therefore change that list in place rather than assign a new one.
	 */
	private void showListView() {
		if (doctorWorkAdapter == null) {
			doctorWorkAdapter = new DoctorWorkAdapter(this,temptlistitem);
			lv_2.setAdapter(doctorWorkAdapter);
		} else {
			doctorWorkAdapter.notifyDataSetChanged();
		}
	}
	
	@OnClick(R.id.tv_thisweek)
	private void tv_thisweek(View v){
		// The selected tab gets white and the other gets white_ru; the list is then emptied and
		// refilled with this week's slots.
		tv_thisweek.setBackgroundColor(getResources().getColor(R.color.white));
		tv_nextweek.setBackgroundColor(getResources().getColor(R.color.white_ru));
		temptlistitem.clear();
		temptlistitem.addAll(thisweek);
		showListView();
	}
	
	@OnClick(R.id.tv_nextweek)
	private void tv_nextweek(View v){
		tv_thisweek.setBackgroundColor(getResources().getColor(R.color.white_ru));
		tv_nextweek.setBackgroundColor(getResources().getColor(R.color.white));
		temptlistitem.clear();
		temptlistitem.addAll(nextweek);
		showListView();
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		this.finish();
	}
	
	@OnClick(R.id.tv_submit1)
	private void click_tv_submit1(View v){
		// Same action as the floating chat icon: a private chat with the intent id, titled with
		// the doctor name.
		RongIM.getInstance().startPrivateChat(DoctorDetailsActivity.this, id,air_doctor_name);
	}
	
	@OnClick(R.id.tv_submit)
	private void tv_submit(View v){
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), PhoneZixunActivity.class);
		intent.putExtra("air_doctor_id", air_doctor_id);
		intent.putExtra("cost", phone_zixuncost);
		startActivity(intent);
	}
	
	
}
