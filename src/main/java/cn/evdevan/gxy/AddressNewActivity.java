/*
 * Creates a new shipping address or edits an existing one, with province, city and area picked
 * through three linked spinners filled from the server. Choosing a province clears the city and
 * area name lists and requests that province's cities. Setting the city adapter leads to an area
 * request, and choosing an area writes the combined region text into tv_dz. The chosen IDs are
 * kept in fields that the save click sends to the insert or edit endpoint, depending on isupdate;
 * a successful save returns RESULT_OK and finishes.
 */
package cn.evdevan.gxy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.evdevan.gxy.bean.Area;
import cn.evdevan.gxy.bean.City;
import cn.evdevan.gxy.bean.Province;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.SPUtil;
import cn.evdevan.gxy.util.ToastUtil;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//新增地址
public class AddressNewActivity extends BaseActivity{
	/**
	 * ViewUtils.inject in onCreate fills the annotated views, so they are null until that call.
	 */
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	private SVProgressHUD progressbar;
	
	//收货人
	@ViewInject(R.id.et_man)
	private EditText et_man;
	//手机
	@ViewInject(R.id.et_tel)
	private EditText et_tel;
	//地址1
	@ViewInject(R.id.tv_dz)
	private TextView tv_dz;
	//地址2
	@ViewInject(R.id.et_dzdetail)
	private EditText et_dzdetail;
	//设为默认地址
	@ViewInject(R.id.btn_ischeck)
	private Button btn_ischeck;
	//保存
	@ViewInject(R.id.btn_save)
	private Button btn_save;
	
	//省市县下拉框
	@ViewInject(R.id.sp_province)
	private Spinner sp_province;
	@ViewInject(R.id.sp_city)
	private Spinner sp_city;
	@ViewInject(R.id.sp_area)
	private Spinner sp_area;
	
	//市级数组
	private ArrayAdapter<String> city_adapter;
	//县级地区数组
	private ArrayAdapter<String> area_adapter;
	
	//省市县数据list
	private List<Province> listProvince = new ArrayList<Province>();
	/**
	 * These hold the latest server response. City and area spinner positions index straight into
	 * these lists, while province positions are shifted by one for the header entry.
	 */
	private List<City> listCity = new ArrayList<City>();
	private List<Area> listArea = new ArrayList<Area>();
	//省市县
	private String province = "";
	private String city = "";
	private String area = "";
	//省市县id
	private String provinceID = "";
	/**
	 * The save requests send these IDs; the name fields above only feed the tv_dz text.
	 */
	private String cityID = "";
	private String areaID = "";
	private String zip_code;
	//是否为默认地址：-1.非默认地址，0.默认地址
	private String state = null;
	//是否为修改地址的状态
	private boolean isupdate = false;
	
	//修改的号码id
	String addressID = "";
	/**
	 * These prefill values come from the caller, and addressID picks the record that editAddress
	 * changes.
	 */
	String uname = "";
	String utel = "";
	String uaddress = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.address_new);
		// The view IDs are looked up in the layout inflated just above, and the @OnClick handlers
		// are bound here too, so this must follow setContentView.
		ViewUtils.inject(this);
		progressbar = new SVProgressHUD(this);
		
		title.setText("新建地址");
		
		//初始化事件，下拉框改变时切换下级地区
		initEvent();
		// Listeners are attached before the province request starts, so the selection the spinner
		// reports when its adapter is set is always handled.
		getProvinceData();
		
		//获取传过来的参数
		Bundle bundle = getIntent().getExtras();
		// Extras mean the caller passed an existing address; isupdate defaults to false when the
		// key is absent.
		if(bundle != null){
			//如果是修改地址的时候会有此参数
			isupdate = bundle.getBoolean("isupdate");
			
			uname = bundle.getString("uname");
			utel = bundle.getString("utel");
			
			//-1：非默认地址；0：默认地址
			state = bundle.getString("state");
			uaddress = bundle.getString("uaddress");
			addressID = bundle.getString("addressID");
			
			//获取上个页面传递过来的省市县id和地址字段
			provinceID = bundle.getString("provinceID");
			cityID = bundle.getString("cityID");
			areaID = bundle.getString("areaID");
			province = bundle.getString("province");
			city = bundle.getString("city");
			area = bundle.getString("area");
			
			//赋值
			et_man.setText(uname);
			et_tel.setText(utel);
			// Names are joined with no separator; province A, city B and area C show as ABC.
			tv_dz.setText(province+city+area);
			et_dzdetail.setText(uaddress);
			//-1：非默认地址；0：默认地址
			if("0".equals(state)){
				btn_ischeck.setBackgroundResource(R.drawable.btn_n);
			}else if("-1".equals(state)){
				// '-1' is stored as null so that click_btn_ischeck, which treats empty as not
				// default, can flip it to '0'.
				state = null;
				btn_ischeck.setBackgroundResource(R.drawable.btn_a);
			}
		}
	}
	
	private void initEvent(){
		sp_province.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				//清空市级地区
				listCityName.clear();
				// The adapters wrap listCityName and listAreaName directly, so clearing those
				// lists and notifying empties the visible spinners. Before the first load the
				// adapters are still null.
				if(city_adapter != null){
					city_adapter.notifyDataSetChanged();
				}
				city = "";
				//清空县级地区
				listAreaName.clear();
				if(area_adapter != null){
					area_adapter.notifyDataSetChanged();
				}
				area = "";
				
				// Position 0 is the '省份' header added by showSPProvince, so choosing it resets the
				// chain: the city spinner gets a lone '城市' entry and listCity is emptied.
				if(position == 0){
					province = "";
					listCityName.add("城市");
					listCity.clear();
					showSPCity(listCity);
				}else{
					// Step past the header: position 2 maps to listProvince index 1.
					position = position - 1;
					province = listProvince.get(position).getProvince();
					provinceID = listProvince.get(position).getProvinceID();
					String code = listProvince.get(position).getProvinceID();
					// The city spinner is refilled only when this response arrives, in showSPCity.
					getCityData(code);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		sp_city.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				//清空县级地区
				listAreaName.clear();
				if(area_adapter != null){
					area_adapter.notifyDataSetChanged();
				}
				// City lists carry no header, so position 0 is the first real city whenever
				// listCity has entries. An empty listCity means the province header is chosen, and
				// the area spinner then gets a lone '地区' entry.
				if(position == 0){
					city = "";
					if(listCity.size() == 0){
						listArea.clear();
						listAreaName.add("地区");
						showSPArea(listArea);
					}else{
						city = listCity.get(0).getCity();
						cityID = listCity.get(0).getCityID();
						String code = listCity.get(0).getCityID();
						getAreaData(code);
					}
				}else{
					// Position indexes listCity directly because showSPCity built listCityName
					// from it in the same order.
					city = listCity.get(position).getCity();
					cityID = listCity.get(position).getCityID();
					String code = listCity.get(position).getCityID();
					getAreaData(code);
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		sp_area.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is reported when the area adapter is set, so the first area becomes
				// the default choice and tv_dz shows the full region. With an empty listArea (the
				// '地区' entry) nothing is chosen and tv_dz keeps its text.
				if(position == 0){
					area = "";
					if(listArea.size() != 0){
						area = listArea.get(0).getArea();
						areaID = listArea.get(0).getAreaID();
						tv_dz.setText(province + city +area);
					}
				}else{
					area = listArea.get(position).getArea();
					areaID = listArea.get(position).getAreaID();
					tv_dz.setText(province + city +area);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	//获取省级数据
	private void getProvinceData(){
		RequestParams params = new RequestParams();
		HttpUtils httpUtils = new HttpUtils();
		// No parameters are sent; the reply is parsed as a JSON array of Province objects.
		httpUtils.send(HttpMethod.POST, "http://203.0.113.10:9080/eshop/shop/province", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(getApplicationContext(), "获取省份数据失败！");
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String results = responseInfo.result;
				if(!TextUtils.isEmpty(results) && JsonUtils.isGoodJson(results)) {
					Type type = new TypeToken<ArrayList<Province>>(){}.getType();
					listProvince = new Gson().fromJson(results, type);
					// A null or empty result shows the no-data toast and leaves the spinner as it
					// was.
					if(listProvince != null && listProvince.size() > 0){
						showSPProvince(listProvince);
					}else{
						ToastUtil.showToast(getApplicationContext(), "暂无省份数据");
					}
				} else {
					ToastUtil.showToast(getApplicationContext(), "获取省份数据失败！");
				}
			}
		});
	}
	
	//显示省
	private void showSPProvince(List<Province> listProvince){
		List<String> listProvinceName = new ArrayList<String>();
		// This header at index 0 is why the province listener subtracts one from the position.
		listProvinceName.add("省份");
		for(int i = 0; i < listProvince.size(); i++){
			// The local province shadows the field, so the field is not changed here.
			String province = listProvince.get(i).getProvince();
			listProvinceName.add(province);
		}
		if(listProvinceName.size() > 0){
			ArrayAdapter<String> province_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listProvinceName);
			province_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_province.setAdapter(province_adapter);
		}
	}
	
	//获取市级数据
	private void getCityData(final String code){
		RequestParams params = new RequestParams();
		// code is the province ID, sent as the 'province' query parameter.
		params.addQueryStringParameter("province", code);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, "http://203.0.113.10:9080/eshop/shop/city", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(getApplicationContext(), "获取市级数据失败！");
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String results = responseInfo.result;
				if(!TextUtils.isEmpty(results) && JsonUtils.isGoodJson(results)) {
					Type type = new TypeToken<ArrayList<City>>(){}.getType();
					// The city listener reads this list by position, so the spinner names and this
					// list must come from the same response.
					listCity = new Gson().fromJson(results, type);
					if(listCity != null && listCity.size() > 0){
						showSPCity(listCity);
					}else{
						ToastUtil.showToast(getApplicationContext(), "暂无市级数据");
					}
				} else {
					ToastUtil.showToast(getApplicationContext(), "获取市级数据失败！");
				}
			}
		});
	}
	
	//显示市级数据
	private List<String> listCityName = new ArrayList<String>();
	/**
	 * This only appends to the shared listCityName, so callers clear it first; otherwise cities
	 * from the previous province would pile up in the spinner.
	 */
	private void showSPCity(List<City> listCity){
		for(int i = 0; i < listCity.size(); i++){
			String city = listCity.get(i).getCity();
			listCityName.add(city);
		}
		if(listCityName != null && listCityName.size() > 0){
			// A fresh adapter is set each time, which makes the spinner report position 0 and
			// start the area request for the first city.
			city_adapter = new ArrayAdapter<String>(AddressNewActivity.this, android.R.layout.simple_spinner_item, listCityName);
			city_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_city.setAdapter(city_adapter);
		}
	}
	
	//获取县级数据
	private void getAreaData(String code){
		RequestParams params = new RequestParams();
		// Areas are keyed by the city ID.
		params.addQueryStringParameter("city", code);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, "http://203.0.113.10:9080/eshop/shop/area", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(getApplicationContext(), "获取县区数据失败！");
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String results = responseInfo.result;
				if(!TextUtils.isEmpty(results) && JsonUtils.isGoodJson(results)) {
					Type type = new TypeToken<ArrayList<Area>>(){}.getType();
					listArea = new Gson().fromJson(results, type);
					if(listArea != null && listArea.size() > 0){
						showSPArea(listArea);
					}else{
						ToastUtil.showToast(getApplicationContext(), "暂无县区数据");
					}
				} else {
					ToastUtil.showToast(getApplicationContext(), "获取县区数据失败！");
				}
			}
		});
	}
	
	//显示县区数据
	private List<String> listAreaName = new ArrayList<String>();
	/**
	 * Like showSPCity, this appends to the shared listAreaName, which the city and province
	 * listeners clear beforehand.
	 */
	private void showSPArea(List<Area> listArea){
		for(int i = 0; i < listArea.size(); i++){
			String area = listArea.get(i).getArea();
			listAreaName.add(area);
		}
		if(listAreaName != null && listAreaName.size() > 0){
			// Setting the adapter triggers the area listener at position 0, which picks the first
			// area.
			area_adapter = new ArrayAdapter<String>(AddressNewActivity.this, android.R.layout.simple_spinner_item, listAreaName);
			area_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_area.setAdapter(area_adapter);
		}
	}
	
	//添加收货地址
	private void addAddress(String cnee, String phone, String address){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The member ID comes from the stored 'uid' preference; region IDs go in the query string
		// and the text fields in the body.
		params.addQueryStringParameter("member", SPUtil.getStringValue(getApplicationContext(), "uid"));
		// state is '0' for a default address and null otherwise.
		params.addBodyParameter("state", state);
		params.addBodyParameter("cnee", cnee);
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("address", address);
		params.addQueryStringParameter("province", provinceID);
		params.addQueryStringParameter("city", cityID);
		params.addQueryStringParameter("area", areaID);
		httpUtils.send(HttpMethod.POST,
				"http://203.0.113.10:9080/eshop/shop/insertAddress", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("BaseActivity", "*****************获取数据失败=" + msg);
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.i("BaseActivity", "*****************获取成功result=" + result);
						if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
							Type type = new TypeToken<Map<?, ?>>() {}.getType();
							Map<?, ?> map = new Gson().fromJson(result,type);
							// Gson reads untyped JSON numbers as Double, so a code of 0 becomes
							// the string '0.0', which is the success value.
							String code = String.valueOf(map.get("code"));
							if(map != null && map.size() > 0){
								if("0.0".equals(code)){
									ToastUtil.showToast(getApplicationContext(), "保存成功！");
									Intent intent = new Intent();
									// RESULT_OK tells the launching screen that a save happened
									// before this one closes.
									setResult(RESULT_OK, intent);
									finish();
								}else{
									// Any other code shows the server's message field; a missing
									// message shows as 'null' through the string concatenation.
									ToastUtil.showToast(getApplicationContext(), map.get("message")+"");
								}
							}
						}
					}
				});
	}
	
	//修改收货地址
	private void updateAddress(){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("member", SPUtil.getStringValue(getApplicationContext(), "uid"));
		// Unlike addAddress, values come straight from the fields with no emptiness check, and id
		// selects the record to edit.
		params.addBodyParameter("state", state);
		params.addBodyParameter("cnee", et_man.getText().toString());
		params.addBodyParameter("phone", et_tel.getText().toString());
		params.addBodyParameter("address", et_dzdetail.getText().toString());
		params.addBodyParameter("id", addressID);
		params.addQueryStringParameter("province", provinceID);
		params.addQueryStringParameter("city", cityID);
		params.addQueryStringParameter("area", areaID);
		httpUtils.send(HttpMethod.POST,
				"http://203.0.113.10:9080/eshop/shop/editAddress", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("BaseActivity", "*****************获取数据失败=" + msg);
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.i("BaseActivity", "*****************获取成功result=" + result);
						if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
							Type type = new TypeToken<Map<?, ?>>() {}.getType();
							Map<?, ?> map = new Gson().fromJson(result,type);
							String code = String.valueOf(map.get("code"));
							if(map != null && map.size() > 0){
								if("0.0".equals(code)){
									ToastUtil.showToast(getApplicationContext(), "修改成功！");
									Intent intent = new Intent();
									setResult(RESULT_OK, intent);
									finish();
								}else{
									ToastUtil.showToast(getApplicationContext(), map.get("message")+"");
								}
							}
						}
					}
				});
	}
	
	@OnClick(R.id.back_button)
	private void click_back_button(View view){
		finish();	
	}
	
	//保存
	@OnClick(R.id.btn_save)
	private void click_btn_save(View view){
		// A new address needs name, phone, region text from tv_dz and detail all non-empty before
		// any request is sent.
		if(!isupdate){//新建状态
			String name = et_man.getText().toString();
			String tel = et_tel.getText().toString();						
			String dz1 = tv_dz.getText()+"";
			String dz2 = et_dzdetail.getText()+"";
			
			if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(tel) && !TextUtils.isEmpty(dz2) && !TextUtils.isEmpty(dz1)){
				// The region goes as the ID fields, so only the detail text is sent as address.
				addAddress(name, tel, dz2);
			}else{
				ToastUtil.showToast(getApplicationContext(), "请完善收货地址！");
			}					
		}else if(isupdate){//修改状态
			updateAddress();
		}
	}
	
	//是否为默认地址
	@OnClick(R.id.btn_ischeck)
	private void click_btn_ischeck(View view){
		// This toggle flips '0' (default) to null and null or empty to '0'; any other value leaves
		// state and the button unchanged. The drawables match the same two states set in onCreate.
		if("0".equals(state)){
			state = null;
			btn_ischeck.setBackgroundResource(R.drawable.btn_a);
		}else if(TextUtils.isEmpty(state)){
			state = "0";
			btn_ischeck.setBackgroundResource(R.drawable.btn_n);
		}
	}

}
