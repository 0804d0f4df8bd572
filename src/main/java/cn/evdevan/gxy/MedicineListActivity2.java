/*
 * Lets the user pick a medicine by name and hands the choice back to the screen that started it,
 * instead of opening details. At creation getMedicinList2 requests drugs with an empty name.
 * Outside search mode getMedicinList then sends the current keyword, which is still empty at that
 * point; in search mode tv_search sends what the user typed. Both requests parse the same wrapper
 * of a code plus a result list, append to list and redraw through showMedicineListview. Tapping a
 * row puts its name and code into the result intent with RESULT_OK and finishes.
 */
package cn.evdevan.gxy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.evdevan.gxy.adapter.MedicineListAdapter2;
import cn.evdevan.gxy.bean.MedicineJisuan;
import cn.evdevan.gxy.bean.ModelListC;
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
import java.util.ArrayList;
import java.util.List;

public class MedicineListActivity2 extends BaseActivity {
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	private SVProgressHUD progressbar;
	@ViewInject(R.id.ll_searchbar)
	private LinearLayout ll_searchbar;
	@ViewInject(R.id.et_keyword)
	private EditText et_keyword;
	private String keyword = "";
	@ViewInject(R.id.lv_medicine)
	private ListView lv_medicine;
	private MedicineListAdapter2 medicineListAdapter;
	/**
	 * Read from the intent but not used by any request in this class.
	 */
	private String medicineCategoryId = ""; // 分类ID
	private String isSearch = "0";
	/**
	 * Shared by both request callbacks, each of which appends, so rows from every completed
	 * request accumulate until tv_search clears the list.
	 */
	private List<MedicineJisuan> list = new ArrayList<MedicineJisuan>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.medicine_list2);
		ViewUtils.inject(this);
		// Runs before the extras are read, so this unfiltered request is sent whatever mode the
		// screen opens in.
		getMedicinList2();
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			
			medicineCategoryId = bundle.getString("medicineCategoryId");
			isSearch = bundle.getString("isSearch");
		}
		title.setText(getResources().getString(R.string.medicine_list)
				.toString());
		progressbar = new SVProgressHUD(this);
		if (isSearch.equals("1")) {
			ll_searchbar.setVisibility(View.VISIBLE);
		} else {
			progressbar.showWithStatus("正在加载...");
			// Outside search mode keyword is still empty here, so this sends the same empty-name
			// query as getMedicinList2, and its rows are appended as well.
			getMedicinList();
		}
		lv_medicine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The name is read from the tapped row's TextView while the code comes from list
				// at the same position; the two match only while the adapter shows list in order.
				String str = (String) ((TextView) view.findViewById(R.id.tv_full_name)).getText();
				Intent intent=new Intent();
				// 使用 Bundle 类来传递数据
				Bundle bundle1 = new Bundle();
				bundle1.putString("medicinename", str);
				// The caller receives only these two extras through its activity result.
				bundle1.putString("medicinesubmitvalue", list.get(position).getZjk_code());
				// 将 Bundle 附加到 Intent 上
				intent.putExtras(bundle1);
				// Activity 返回结果
				setResult(RESULT_OK, intent);
				// Activity 结束
				finish();
			}
		});
	}

	/**
	 * Same request as getMedicinList2, except that the name field carries keyword.
	 */
	private void getMedicinList() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String url = "";
			params.addBodyParameter("name", keyword);
			params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
			url = "http://203.0.113.1:9080/eshop/shop/selectDrugName";

		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast(getApplicationContext(), "网络失败");
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.i("BaseActivity", "**************result="
								+ result);
						// An empty body, or one that fails the JSON check, gets no toast; only the
						// dialog is dismissed.
						if (!TextUtils.isEmpty(result)) {
							if (JsonUtils.isGoodJson(result)) {
								// This is the type handed to Gson for a ModelListC whose result
								// elements are MedicineJisuan.
								ParameterizedType type = JsonUtils
										.getType(ModelListC.class,
												MedicineJisuan.class);

								ModelListC model = new Gson().fromJson(result,
										type);
								// Code "0" is the only value treated as success; any other code,
								// or a body Gson maps to null, gives the failure toast.
								if (model != null
										&& "0".equals(model.getCode()) ) {
									

									List<MedicineJisuan> temptlistitem=model.getResult();

									Log.i("BaseActivity", "**************temptlistitem="
											+ temptlistitem);
									list.addAll(temptlistitem);
									Log.i("BaseActivity", "**************list="
											+ temptlistitem);
									showMedicineListview();
									// The empty check comes after addAll and the redraw, so an
									// empty result still refreshes the list before the no-data
									// toast.
									if (model.getResult().size() <= 0) {
										ToastUtil.showToast(
												getApplicationContext(),
												"暂时没有数据哦！");
									}
								} else {
									ToastUtil.showToast(
											getApplicationContext(), "获取数据失败");
								}
							}

						}
						progressbar.dismiss();
					}

				});
	}
	
	
	
	
	
	/**
	 * 以空名称查询全部药品
	 * */
	private void getMedicinList2() {
		// The callback below matches getMedicinList's, so both requests parse, append and toast in
		// the same way.
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String url = "";
			params.addBodyParameter("name", "");
			params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
			url = "http://203.0.113.1:9080/eshop/shop/selectDrugName";

		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast(getApplicationContext(), "网络失败");
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.i("BaseActivity", "**************result="
								+ result);
						if (!TextUtils.isEmpty(result)) {
							if (JsonUtils.isGoodJson(result)) {
								ParameterizedType type = JsonUtils
										.getType(ModelListC.class,
												MedicineJisuan.class);

								ModelListC model = new Gson().fromJson(result,
										type);
								if (model != null
										&& "0".equals(model.getCode()) ) {
									

									List<MedicineJisuan> temptlistitem=model.getResult();

									Log.i("BaseActivity", "**************temptlistitem="
											+ temptlistitem);
									list.addAll(temptlistitem);
									Log.i("BaseActivity", "**************list="
											+ temptlistitem);
									showMedicineListview();
									if (model.getResult().size() <= 0) {
										ToastUtil.showToast(
												getApplicationContext(),
												"暂时没有数据哦！");
									}
								} else {
									ToastUtil.showToast(
											getApplicationContext(), "获取数据失败");
								}
							}

						}
						progressbar.dismiss();
					}

				});
	}

	private void showMedicineListview() {
		if (null == medicineListAdapter) {
			medicineListAdapter = new MedicineListAdapter2(this, list);
			lv_medicine.setAdapter(medicineListAdapter);
		} else {
			medicineListAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 返回
	 * */
	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}

	/**
	 * 查询
	 * */
	@OnClick(R.id.tv_search)
	private void tv_search(View v) {
		keyword = et_keyword.getText().toString();
		if (TextUtils.isEmpty(keyword)) {
			ToastUtil.showToast(getApplicationContext(), "请输入查询关键字！");
			return;
		}
		// Clears before querying so the search results are not appended after rows from the
		// initial loads.
		list.clear();
		showMedicineListview();
		progressbar.showWithStatus("正在查询...");
		getMedicinList();
	}
}
