/*
 * Shows a two-level medicine category browser: on create it loads the main categories from the
 * server into the left list and then requests the subcategories of the first entry. Tapping a main
 * category clears the right list and fetches that entry's subcategories. The "isSelectMedicine"
 * extra decides what a subcategory tap does: "0" opens a medicine list screen for that category,
 * while "1" fetches the category's medicines and returns the one the user picks from a dialog
 * through setResult. The category lists and their adapters are fields reused across callbacks, and
 * one progress HUD is shared by every request and dismissed in each of their callbacks.
 */
package cn.evdevan.gxy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.evdevan.gxy.adapter.SearchMedicineAdapterMain;
import cn.evdevan.gxy.adapter.SearchMedicineAdapterSub;
import cn.evdevan.gxy.bean.MedicineItem;
import cn.evdevan.gxy.bean.MedicineMain;
import cn.evdevan.gxy.bean.ModelListC;
import cn.evdevan.gxy.myview.FloatingActionButton;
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

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/*
 * 搜索药品
 */
public class SearchMedicineActivity extends BaseActivity {
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.chat_icon)
	private FloatingActionButton chat_icon;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.iv_topright)
	private ImageView iv_topright;
	@ViewInject(R.id.lv_main)
	private ListView lv_main;
	@ViewInject(R.id.lv_sub)
	private ListView lv_sub;
	private SearchMedicineAdapterMain searchMedicineAdapterMain;
	private SearchMedicineAdapterSub searchMedicineAdapterSub;
	/**
	 * Replaced by the server's list in getMainCategory, so the main adapter is built around
	 * whatever list object is current when showMainCategoryListview first runs.
	 */
	private List<MedicineMain> listMedicineMain = new ArrayList<MedicineMain>();// 主类
	/**
	 * Cleared on each main-category tap, then reassigned to a new server list object by
	 * getSubCategory rather than filled in place.
	 */
	private List<MedicineMain> listMedicineSub = new ArrayList<MedicineMain>();// 子类

	/**
	 * Read from the launching intent's extras and compared as a string, so the caller must pass
	 * "0" or "1" as text.
	 */
	private String isSelectMedicine;// 0是搜索药品 1是选择药品
	private SVProgressHUD progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_medicine);
		ViewUtils.inject(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			isSelectMedicine = bundle.getString("isSelectMedicine");
		}
		title.setText(getResources().getString(
				R.string.search_medicine).toString());
		// Only the search mode swaps the top-right icon; in select mode the layout's own image
		// stays.
		if (isSelectMedicine.equals("0")) {
			iv_topright.setImageResource(R.drawable.search);
		}
		progressbar = new SVProgressHUD(this);
		// This HUD is dismissed at the end of the main-category callback, even though that
		// callback has just started the first subcategory request.
		progressbar.showWithStatus("正在加载...");
		initEvent();
		getMainCategory();
	}

	private void initEvent() {
		// 整个条目
		this.lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				progressbar.showWithStatus("正在查询...");
				Log.i("BaseActivity", "*****************点击位置position="
						+ position);
				// Moves the highlight to the tapped row and redraws the list so the old row loses
				// it.
				searchMedicineAdapterMain.setSelectedItem(position);
				searchMedicineAdapterMain.notifyDataSetChanged();
				// The category key comes from the row's tv_para text, not from listMedicineMain,
				// so it depends on the adapter writing the para into that view.
				TextView tv_para = (TextView) view.findViewById(R.id.tv_para);
				String para = (String) tv_para.getText();
				// Setting the adapter to null makes showSubCategoryListview build a new adapter
				// around the list that getSubCategory assigns, instead of only calling
				// notifyDataSetChanged on the adapter made for the previous list.
				searchMedicineAdapterSub = null;
				listMedicineSub.clear();
				lv_sub.setAdapter(null);
				getSubCategory(para);
			}
		});
		// 整个条目
		this.lv_sub.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// tv_para holds the subcategory id and tv_name its display name, both passed on
				// below.
				TextView tv_para = (TextView) view.findViewById(R.id.tv_para);
				TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
				String id2 = (String) tv_para.getText();
				String id3 = (String) tv_name.getText();
				// Any mode value other than "0" or "1" makes the tap do nothing.
				if (isSelectMedicine.equals("1")) {
					showSelectedDialogListView(id2);
				} else if (isSelectMedicine.equals("0")) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							MedicineListActivity3.class);
					// "0" marks a category browse here, while the top-right button sends "1" for a
					// free search.
					intent.putExtra("isSearch", "0");
					intent.putExtra("medicineCategoryId", id2);
					intent.putExtra("medicineName", id3);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * The dialog appears only once getMedicinList's request returns a non-empty list.
	 */
	private void showSelectedDialogListView(String id2) {
		getMedicinList(id2);
	}

	/**
	 * Posts the subcategory id as the "id" form field to a different service than the category
	 * lookups; its answer is a bare JSON array of MedicineItem with no code or description
	 * envelope.
	 */
	private void getMedicinList(String id2) {
		progressbar.showWithStatus("正在查询...");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id2);
		params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		String url = "http://203.0.113.11:9080/eshop/shop/getProFromCode";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast(getApplicationContext(),
								"网络失败");
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.i("BaseActivity", "**************result=" + result);
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {
							// The anonymous TypeToken subclass keeps the generic
							// ArrayList<MedicineItem> type, which Gson needs to build MedicineItem
							// elements instead of plain maps.
							Type type = new TypeToken<ArrayList<MedicineItem>>() {
							}.getType();
							Gson gson = new Gson();
							List<MedicineItem> list = gson.fromJson(result,
									type);// 将json字符串转为实体类对象

							if (list != null && list.size() > 0) {
								showSelectedDialog(list);
							} else {
								ToastUtil.showToast(getApplicationContext(),
										"暂无数据");
							}
						} else {
							ToastUtil.showToast(getApplicationContext(),
									"获取数据失败");
						}
						// Reached after every success branch, so the HUD closes whether the dialog
						// opened or a toast reported no data.
						progressbar.dismiss();
					}
				});
	}

	/**
	 * Builds two parallel lists from the items, names for display and zjk_code values for
	 * submission, so the dialog's which index selects matching entries in both; for items A (code
	 * a1) and B (code b2), tapping the second row returns "B" and "b2".
	 */
	protected void showSelectedDialog(final List<MedicineItem> list) {
		final List<String> listselectedName = new ArrayList<String>();// 选中药品名称
		final List<String> listselectedSubmitValue = new ArrayList<String>();// 选中药品id
		for (int i = 0; i < list.size(); i++) {
			MedicineItem medicineItem = list.get(i);
			String full_name = medicineItem.getFull_name();
			listselectedName.add(full_name);
			String zjk_code = medicineItem.getZjk_code();
			listselectedSubmitValue.add(zjk_code);
		}
		String[] array = new String[listselectedName.size()];
		// Given an array of the exact size, toArray fills and returns that same array.
		array = (String[]) listselectedName.toArray((array));
		if (array != null && array.length > 0) {
			new AlertDialog.Builder(this).setTitle("选择药品")
					.setItems(array, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent i = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("medicinename",
									listselectedName.get(which));
							bundle.putString("medicinesubmitvalue",
									listselectedSubmitValue.get(which));
							i.putExtras(bundle);
							// Hands the picked name and code back under "medicinename" and
							// "medicinesubmitvalue" to the screen that started this one for a
							// result, then closes this screen.
							setResult(RESULT_OK, i);
							finish();
						}
					}).show();
		} else {
			ToastUtil.showToast(getApplicationContext(), "没有可选的数据");
		}
	}

	// 获取主类数据
	private void getMainCategory() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Sends no body parameters; the whole main category list comes back in one response.
		String url = "http://203.0.113.11:8080/online/comm/getMedicinePara";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast(getApplicationContext(),
								"获取数据失败");
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.i("BaseActivity", "*****************主类数据result="
								+ result);
						if (!TextUtils.isEmpty(result)) {
							if (JsonUtils.isGoodJson(result)) {
								// JsonUtils.getType builds the ModelListC<MedicineMain> type so
								// Gson turns the result array into MedicineMain objects.
								ParameterizedType type = JsonUtils.getType(
										ModelListC.class, MedicineMain.class);
								Gson gson = new Gson();
								ModelListC<MedicineMain> modelListC = gson
										.fromJson(result, type);// 将json字符串转为实体类对象
								String description = modelListC
										.getDescription();
								// Code "0" means success; any other code shows the server's
								// description as a toast.
								if (modelListC != null
										&& "0".equals(modelListC.getCode())) {
									listMedicineMain = modelListC.getResult();
									if (listMedicineMain != null
											&& listMedicineMain.size() > 0) {
										showMainCategoryListview();
									} else {
										ToastUtil.showToast(
												getApplicationContext(),
												"暂无分类数据");
									}
								} else {
									ToastUtil.showToast(
											getApplicationContext(),
											description);
								}
							}
						}
						// Empty or malformed JSON falls through both checks with no message; only
						// the HUD is closed.
						progressbar.dismiss();
					}
				});
	}

	// 获取子类数据
	private void getSubCategory(String para) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("para", para);
		params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		Log.i("BaseActivity", "*****************主分类para=" + para);
		String url = "http://203.0.113.11:8080/online/comm/getMedicineChildPara";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast(getApplicationContext(),
								"获取数据失败");
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.i("BaseActivity", "*****************获取子分类数据result="
								+ result);
						if (!TextUtils.isEmpty(result)) {
							if (JsonUtils.isGoodJson(result)) {
								ParameterizedType type = JsonUtils.getType(
										ModelListC.class, MedicineMain.class);
								Gson gson = new Gson();
								ModelListC<MedicineMain> modelListC = gson
										.fromJson(result, type);// 将json字符串转为实体类对象
								String description = modelListC
										.getDescription();
								if (modelListC != null
										&& "0".equals(modelListC.getCode())) {
									// Assigns a new list object, which is why the main-list click
									// handler discards the old sub adapter first.
									listMedicineSub = modelListC.getResult();
									if (listMedicineSub != null
											&& listMedicineSub.size() > 0) {
										showSubCategoryListview();
									} else {
										ToastUtil.showToast(
												getApplicationContext(),
												"该分类下暂无数据");
									}
								} else {
									ToastUtil.showToast(
											getApplicationContext(),
											description);
								}
							}
						}
						progressbar.dismiss();
					}
				});
	}

	/**
	 * On the first call, builds the adapter and preselects row 0 so the highlight matches the
	 * subcategories loaded below; later calls only refresh the existing adapter.
	 */
	private void showMainCategoryListview() {
		if (searchMedicineAdapterMain == null) {
			searchMedicineAdapterMain = new SearchMedicineAdapterMain(this,
					listMedicineMain);
			searchMedicineAdapterMain.setSelectedItem(0);// 点击第一个
			lv_main.setAdapter(searchMedicineAdapterMain);
		} else {
			searchMedicineAdapterMain.notifyDataSetChanged();
		}
		// Relies on the caller having checked that listMedicineMain is non-empty.
		getSubCategory(listMedicineMain.get(0).getPara());// 默认加载第一个条目的子目录
	}

	private void showSubCategoryListview() {
		if (searchMedicineAdapterSub == null) {
			searchMedicineAdapterSub = new SearchMedicineAdapterSub(this,
					listMedicineSub);
			searchMedicineAdapterSub.setIsSubAdapter(true);// 子类适配器
			lv_sub.setAdapter(searchMedicineAdapterSub);
		} else {
			searchMedicineAdapterSub.notifyDataSetChanged();
		}
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}

	@OnClick(R.id.chat_icon)
	private void click_getcard(View v) {
		Intent intent = new Intent(getApplicationContext(), GetCardActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Opens the medicine list as a free search with an empty category id, in either mode.
	 */
	@OnClick(R.id.iv_topright)
	private void iv_topright(View v) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), MedicineListActivity.class);
		intent.putExtra("isSearch", "1");
		intent.putExtra("medicineCategoryId", "");
		startActivity(intent);
	}

}
