/*
 * Shows a list of medicines fetched from the shop server and opens a detail screen for the one
 * tapped. onCreate reads the mode from the launching intent. With isSearch "1" it only reveals the
 * search bar and waits for tv_search; otherwise it loads the category given by medicineCategoryId
 * at once. Both paths go through getMedicinList, whose callback appends parsed rows to list and
 * redraws them through showMedicineListview. The progress dialog is shown before each request and
 * dismissed in the callback.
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

import cn.evdevan.gxy.adapter.MedicineListAdapter;
import cn.evdevan.gxy.bean.MedicineItem;
import cn.evdevan.gxy.util.JsonUtils;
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
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MedicineListActivity extends BaseActivity {
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	private SVProgressHUD progressbar;
	@ViewInject(R.id.ll_searchbar)
	private LinearLayout ll_searchbar;
	@ViewInject(R.id.et_keyword)
	private EditText et_keyword;
	/**
	 * Text of the last accepted search, read by getMedicinList only in search mode.
	 */
	private String keyword = "";
	@ViewInject(R.id.lv_medicine)
	private ListView lv_medicine;
	private MedicineListAdapter medicineListAdapter;
	private String medicineCategoryId = ""; // 分类ID
	/**
	 * "1" selects search mode and any other value loads by category; replaced by the intent extra
	 * whenever extras exist.
	 */
	private String isSearch = "0";
	/**
	 * Backing rows for the list view, only cleared or appended to and never reassigned, so row
	 * positions and adapter updates refer to this one object.
	 */
	private List<MedicineItem> list = new ArrayList<MedicineItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.medicine_list);
		ViewUtils.inject(this);
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			medicineCategoryId = bundle.getString("medicineCategoryId");
			isSearch = bundle.getString("isSearch");
		}
		title.setText(getResources().getString(R.string.medicine_list)
				.toString());
		// Must exist before getMedicinList runs, since both of its callbacks dismiss it.
		progressbar = new SVProgressHUD(this);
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
				Intent intent = new Intent(getApplicationContext(),
						MedicineDetailsActivity.class);
				// The position is used directly as an index into list, which the adapter was
				// created over.
				MedicineItem item = list.get(position);
				Bundle bundle = new Bundle();
				bundle.putString("medicinename", item.getFull_name());
				bundle.putString("medicinesubmitvalue", item.getZjk_code());
				bundle.putString("medicineprice", item.getPrice());
				bundle.putString("medicineimageurl", item.getImage());
				bundle.putString("medicineid", item.getId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * Builds a form-encoded POST whose single field depends on the mode: keyword in search mode
	 * and id otherwise, each sent to its own endpoint. The request is asynchronous, so results
	 * reach list only when onSuccess runs.
	 */
	private void getMedicinList() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String url = "";
		if (isSearch.equals("1")) {
			params.addBodyParameter("keyword", keyword);
			params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
			url = "http://203.0.113.1:9080/eshop/shop/getProFromKeyWord";
		} else {
			params.addBodyParameter("id", medicineCategoryId);
			Log.i("BaseActivity", "**************medicineCategoryId="
					+ medicineCategoryId);
			params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
			url = "http://203.0.113.1:9080/eshop/shop/getProFromCode";
		}

		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast(getApplicationContext(), "网络失败"
								+ msg);
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.i("BaseActivity", "**************result666666666="
								+ result);
						// The body is expected to be a bare JSON array of items; an empty body, or
						// one that fails the JSON check, only gives a failure toast and leaves
						// list unchanged.
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {
							Type cc = new TypeToken<ArrayList<MedicineItem>>() {
							}.getType();
							List<MedicineItem> temptlist = new Gson()
									.fromJson(result, cc);
							// Gson may return null, so a null result and an empty array are both
							// treated as no data.
							if (null != temptlist && temptlist.size() > 0) {
								list.addAll(temptlist);
								showMedicineListview();
							} else {
								// Still redraws, so a search that tv_search has already cleared
								// shows an empty list rather than stale rows.
								showMedicineListview();
								ToastUtil.showToast(
										getApplicationContext(), "暂无数据");
							}

						} else {
							ToastUtil.showToast(getApplicationContext(),
									"获取数据失败");
						}
						// Runs on every success path, including the failure-toast branch, so the
						// dialog does not stay up after a response.
						progressbar.dismiss();
					}

				});
	}

	private void showMedicineListview() {
		if (null == medicineListAdapter) {
			medicineListAdapter = new MedicineListAdapter(this, list);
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
		// Clearing and redrawing before the request removes the previous results at once; without
		// it the new rows would be appended after the old ones.
		list.clear();
		showMedicineListview();
		progressbar.showWithStatus("正在查询...");
		getMedicinList();
	}
}
