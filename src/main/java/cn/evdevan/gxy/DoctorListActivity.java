/*
 * Lists doctors in a pull-to-refresh grid: all doctors, those matching a search key, or those of
 * one hospital when a hospitalid extra is given. page, key and hospitalid are shared state read by
 * getDate, which picks the endpoint from hospitalid and appends each successful page to listitem.
 * Searching, clearing the search box and pulling down reset page to 1 and empty listitem before
 * fetching; pulling up requests the next page. Tapping a cell opens DoctorDetailsActivity with
 * that doctor's id.
 */
package cn.evdevan.gxy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evdevan.gxy.adapter.DoctorListAdapter;
import cn.evdevan.gxy.bean.DoctorItem;
import cn.evdevan.gxy.bean.ModelListC;
import cn.evdevan.gxy.util.JsonUtils;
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

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

public class DoctorListActivity extends BaseActivity {
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.tv_topright)
	private TextView tv_topright;
	@ViewInject(R.id.ll_searchbar)
	private LinearLayout ll_searchbar;
	@ViewInject(R.id.et_msg)
	private EditText et_msg;
	@ViewInject(R.id.gv_list)
	private PullToRefreshGridView gv_list;
	/**
	 * Set back to null by full reloads so showview builds and attaches a fresh adapter; listitem
	 * stays the same instance throughout.
	 */
	private DoctorListAdapter doctorListAdapter = null;
	private List<DoctorItem> listitem = new ArrayList<DoctorItem>();
	/**
	 * Page number sent to the server, starting at 1; only pull-up increments it.
	 */
	private int page = 1;
	private String key = "";
	private String hospitalid = "";
	private SVProgressHUD progressbar; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_list);
		ViewUtils.inject(this);
		progressbar = new SVProgressHUD(this);
		title.setText("找医生");
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			hospitalid = bundle.getString("hospitalid");
			key = bundle.getString("key");
			if(!TextUtils.isEmpty(key)){
				et_msg.setText(key);
			}
			// With a hospital id the search bar is hidden, since getDate then queries by hospital
			// and ignores the key.
			if(!TextUtils.isEmpty(hospitalid)){
				ll_searchbar.setVisibility(View.GONE);
			}
		}
		progressbar.showWithStatus("正在加载...");
		getDate();
		initEvent();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the HUD in case a request is still pending when the activity closes.
		progressbar.dismiss();
	}
	private void initEvent() { 
		
		et_msg.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Fires only when the box has just become empty through deletion (before > 0),
				// e.g. erasing the last character of a search. The unfiltered list is then
				// reloaded from page 1, keeping the adapter and just notifying it.
				if(TextUtils.isEmpty(et_msg.getText().toString()) && before > 0){
					key = "";
					page = 1;
					listitem.clear();
					if (doctorListAdapter != null) {
						doctorListAdapter.notifyDataSetChanged();
					}
					getDate();
				}
			}
		});
		et_msg.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Handles the keyboard's search action like the search button and consumes the
				// event. Any other action returns false so default handling continues.
				if (actionId == EditorInfo.IME_ACTION_SEARCH){  
					hideKeyboard(et_msg);
					key = et_msg.getText().toString();
					if(TextUtils.isEmpty(key)){
						ToastUtil.showToast(getApplicationContext(), "查询关键字不能为空！");
						return true;
					}
				    progressbar.showWithStatus("正在查询...");
				    page = 1;
					listitem.clear();
					if (doctorListAdapter != null) {
						doctorListAdapter.notifyDataSetChanged();
					}
					doctorListAdapter = null;
					getDate();
					return true;
				}
				return false; 
			}
		});
		
		gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long itemId) {
				// The doctor id is read from the cell's tv_id TextView and passed as the id extra
				// that DoctorDetailsActivity looks up.
				TextView view = (TextView) itemView.findViewById(R.id.tv_id); 
				String id = (String) view.getText();
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), DoctorDetailsActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
			}
		});
		
		/**
		 * 下拉刷新
		 */
		initIndicator();
		
		gv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {// 下拉刷新
				page = 1;
				listitem.clear();
				if (doctorListAdapter != null) {
					doctorListAdapter.notifyDataSetChanged();
				}
				doctorListAdapter = null;
				getDate();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {// 上拉加载
				// Next page. If the request fails, getDate steps it back, e.g. 2 becomes 3 and
				// returns to 2, so the next pull-up asks for 3 again.
				page++;
				getDate();
			}
		});
	}
	
	public void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	private void initIndicator() {
		// (true, false) addresses the header shown when pulling down, (false, true) the footer
		// shown when pulling up.
		ILoadingLayout startLabels = gv_list.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉可以刷新...");
		startLabels.setRefreshingLabel("正在刷新...");
		startLabels.setReleaseLabel("松开刷新...");
		
		ILoadingLayout endLabels = gv_list.getLoadingLayoutProxy(false, true); 
		endLabels.setPullLabel("上拉加载更多...");
		endLabels.setRefreshingLabel("正在加载...");
		endLabels.setReleaseLabel("松开加载更多...");
	}
	
	/**
	 * Token and page always go in the query string. Without a hospital id, the search endpoint
	 * gets the key as a form-encoded body field, empty for the full list. With one, the hospital
	 * endpoint gets the id as a query parameter and no key.
	 */
	private void getDate() {
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			String url1 = "";
			
			params.addQueryStringParameter("token",getToken());
			params.addQueryStringParameter("page", page + "");
			if (TextUtils.isEmpty(hospitalid)) {
				url1 = "http://203.0.113.11:8080/online/sky/getDoctorsListOrSearch";
				params.addBodyParameter("key", key);
				params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
			} else {
				url1 = "http://203.0.113.11:8080/online/sky/getDoctorsListByHid";
				params.addQueryStringParameter("id", hospitalid);
			}
			
			http.send(HttpRequest.HttpMethod.POST, url1, params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					ToastUtil.showToast(DoctorListActivity.this.getApplicationContext(), "获取数据失败");
					// Undoes a pull-up increment so a retry asks for the same page; page 1 is left
					// as is.
					if (page > 1) {
						page--;
					}
					gv_list.onRefreshComplete();
					progressbar.dismiss();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;

					Log.i("BaseActivity", "进入登陆线程   获取数据成功      *************************************" + result);
					if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
						ParameterizedType type = JsonUtils.getType(ModelListC.class, DoctorItem.class);
						Gson gson = new Gson();
						ModelListC listC = gson.fromJson(result, type);
						// A code of "0" marks success. Items are appended, so listitem accumulates
						// every page loaded since the last reset.
						if (listC != null && "0".equals(listC.getCode())) {
							List<DoctorItem> items = listC.getResult();
							if (items != null) {
								listitem.addAll(items);
							}
							// Checks the accumulated list, so the notice appears only when nothing
							// at all is loaded, not when a later page comes back empty.
							if (listitem == null || listitem.size() <= 0) {
								ToastUtil.showToast(DoctorListActivity.this.getApplicationContext(),"暂时没有数据哦！");
							}
						} else {
							ToastUtil.showToast(DoctorListActivity.this.getApplicationContext(), "获取数据失败");
						}
					} else {
						ToastUtil.showToast(DoctorListActivity.this.getApplicationContext(), "获取数据失败");
					}
					
					// Runs on every response, errors included, so a list cleared by a reset is
					// redrawn before the refresh indicator and HUD close.
					showview();
					gv_list.onRefreshComplete();
					progressbar.dismiss();
				}

			});
	}
	
	private void showview() {
		if (doctorListAdapter == null) {
			doctorListAdapter = new DoctorListAdapter(this,listitem);
			gv_list.setAdapter(doctorListAdapter);
		} else {
			doctorListAdapter.notifyDataSetChanged();
		}
	}
	
	@OnClick(R.id.tv_search)
	private void tv_search(View v){
		key = et_msg.getText().toString();
		if(TextUtils.isEmpty(key)){
			ToastUtil.showToast(getApplicationContext(), "查询关键字不能为空！");
			return ;
		}
	    progressbar.showWithStatus("正在查询...");
	    page = 1;
		listitem.clear();
		if (doctorListAdapter != null) {
			doctorListAdapter.notifyDataSetChanged();
		}
		doctorListAdapter = null;
		getDate();
	}
	
	@OnClick(R.id.tv_topright)
	private void tv_topright(View v){
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), GuahaoRecordActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		this.finish();
	}
	
}
