/*
 * Lists medicines matching a name and opens the detail screen for the tapped one. The name comes
 * from the medicineName extra and, outside search mode, is queried at once. In search mode
 * tv_search copies the typed keyword into medicineName before reusing the same request.
 * getMedicinList parses a wrapper with a code and a result list, appends the items to list and
 * redraws through showMedicineListview.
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

public class MedicineListActivity3 extends BaseActivity {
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
	 * Read from the intent but not sent by any request here.
	 */
	private String medicineCategoryId = ""; // 分类ID
	private String isSearch = "0";
	/**
	 * The single value getMedicinList sends; set from the intent and overwritten by each accepted
	 * search.
	 */
	private String medicineName="";
	private List<MedicineJisuan> list = new ArrayList<MedicineJisuan>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.medicine_list2);
		ViewUtils.inject(this);
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			
			medicineCategoryId = bundle.getString("medicineCategoryId");
			isSearch = bundle.getString("isSearch");
			medicineName=bundle.getString("medicineName");
		}
		title.setText(getResources().getString(R.string.medicine_list)
				.toString());
		progressbar = new SVProgressHUD(this);
		// In search mode nothing is loaded until the user submits a keyword.
		if (isSearch.equals("1")) {
			ll_searchbar.setVisibility(View.VISIBLE);
		} else {
			progressbar.showWithStatus("正在加载...");
			getMedicinList();
		}
		lv_medicine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Reads every extra from list at the tapped position, which lines up with the rows
				// because the adapter was created over list.
				Intent intent = new Intent(getApplicationContext(),
						MedicineDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("medicinename", list.get(position).getFull_name());
				bundle.putString("medicinesubmitvalue", list.get(position).getZjk_code());
				bundle.putString("medicineprice", list.get(position).getPrice());
				bundle.putString("medicineimageurl", list.get(position).getImage());
				bundle.putString("medicineid", list.get(position).getId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * The endpoint and field name never change; only medicineName varies between calls.
	 */
	private void getMedicinList() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String url = "";
			params.addBodyParameter("name", medicineName);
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
						// Empty or non-JSON bodies end with the dialog dismissed and no message
						// shown.
						if (!TextUtils.isEmpty(result)) {
							if (JsonUtils.isGoodJson(result)) {
								ParameterizedType type = JsonUtils
										.getType(ModelListC.class,
												MedicineJisuan.class);

								ModelListC model = new Gson().fromJson(result,
										type);
								// Only code "0" counts as success; a null model or any other code
								// shows the failure toast and adds nothing.
								if (model != null
										&& "0".equals(model.getCode()) ) {
									

									List<MedicineJisuan> temptlistitem=model.getResult();

									Log.i("BaseActivity", "**************temptlistitem="
											+ temptlistitem);
									list.addAll(temptlistitem);
									Log.i("BaseActivity", "**************list="
											+ temptlistitem);
									showMedicineListview();
									// Checked after the redraw, so an empty search still replaces
									// the old rows with an empty list before the toast appears.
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
		// Clearing first stops the new results from being appended after the previous ones.
		list.clear();
		showMedicineListview();
		// Must be set before getMedicinList runs, because that method reads medicineName rather
		// than keyword.
		medicineName = keyword;
		progressbar.showWithStatus("正在查询...");
		getMedicinList();
	}
}
