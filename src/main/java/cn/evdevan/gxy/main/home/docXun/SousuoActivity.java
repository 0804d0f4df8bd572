/*
 * Entry screen for finding doctors: it shows doctor and hospital counts, a doctor list, and
 * buttons to browse by doctor, by hospital or by group. onCreate binds the views, restyles the
 * title bar, then starts getNums and getDate, two independent async requests that may finish in
 * either order; each callback dismisses the shared HUD. getDate picks a keyword-search or
 * by-hospital request from hospitalid and appends what it gets to listitem. showview creates the
 * list adapter on its first call and only refreshes it after that. The group list methods repeat
 * GradeListActivity's logic.
 */
package cn.evdevan.gxy.main.home.docXun;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evdevan.gxy.BaseActivity;
import cn.evdevan.gxy.DoctorDetailsActivity;
import cn.evdevan.gxy.DoctorListActivity;
import cn.evdevan.gxy.HospitalListActivity;
import cn.evdevan.gxy.R;
import cn.evdevan.gxy.adapter.DoctorListAdapter;
import cn.evdevan.gxy.adapter.MyexpandableListAdapter;
import cn.evdevan.gxy.bean.DoctorItem;
import cn.evdevan.gxy.bean.Keshi;
import cn.evdevan.gxy.bean.ModelC;
import cn.evdevan.gxy.bean.ModelListC;
import cn.evdevan.gxy.bean.Num;
import cn.evdevan.gxy.myview.PinnedHeaderExpandableListView;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.LogUtil;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SousuoActivity extends BaseActivity {
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.expandablelist)
	private PinnedHeaderExpandableListView expandablelist;
	@ViewInject(R.id.listview)
	private ListView listview;
	@ViewInject(R.id.tv_doctornum)
	private TextView tv_doctornum;
	@ViewInject(R.id.tv_hospitalnum)
	private TextView tv_hospitalnum;
	@ViewInject(R.id.topLayout)
	private RelativeLayout topLayout;
	private SVProgressHUD progressbar;
	private MyexpandableListAdapter adapter = null;
	/**
	 * Null until the first showview call; after that the same adapter is kept and only notified.
	 */
	private DoctorListAdapter doctorListAdapter=null;
	/**
	 * Grows with each successful getDate response. showview gives this same list to the adapter on
	 * its first call and later only notifies, so the adapter is expected to see rows added here.
	 */
	private List<DoctorItem> listitem = new ArrayList<>();
	/**
	 * Sent as the page query parameter; no method in this class changes it from 1.
	 */
	private int page = 1;
	/**
	 * Sent as the search keyword; no method in this class assigns it, so it stays empty.
	 */
	private String key = "";
	/**
	 * Stays empty in this class, so getDate always takes the keyword-search branch.
	 */
	private String hospitalid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sousuo);
		ViewUtils.inject(this);
		progressbar = new SVProgressHUD(this);
		title.setText("名医问诊");
		title.setTextColor(getResources().getColor(R.color.white));
		back_button.setImageResource(R.drawable.icon_back);
		// The bar is made transparent, so the title is set to white and the back icon is swapped
		// to match.
		topLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
		// Neither request waits for the other; whichever callback runs first hides the HUD.
		getNums();
		getDate();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The doctor id comes from the row's tv_id text, not from listitem by position.
				TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
				String doctorId = (String) tv_id.getText();
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), DoctorDetailsActivity.class);
				intent.putExtra("id", doctorId);
				startActivity(intent);
			}
		});

	}
	
	/**
	 * Creates and attaches the adapter only once; later calls just notify, so the list is not
	 * bound again.
	 */
	private void showview(){
		if(doctorListAdapter==null){
			doctorListAdapter=new DoctorListAdapter(this, listitem);
			listview.setAdapter(doctorListAdapter);
		}else{
			doctorListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取医生列表数据
	 */
	private void getDate() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Unlike getNums, the token and page go in the query string.
		params.addQueryStringParameter("token", getToken());
		params.addQueryStringParameter("page", page + "");
		String url = "http://203.0.113.10:8080/online/sky/getDoctorsListOrSearch";
		// 有医院id时按id查询
		if (TextUtils.isEmpty(hospitalid)) {
			params.addBodyParameter("key", key);
			params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		} else {
			params.addQueryStringParameter("id", hospitalid);
			url = "http://203.0.113.10:8080/online/sky/getDoctorsListByHid";
		}
		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// showview is not called on failure, so the list keeps whatever adapter state it
				// had, or none.
				ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				LogUtil.showLog("BaseActivity", "进入登陆线程   获取数据成功      *************************************" + result);
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
					// The generic type ModelListC<DoctorItem> lets Gson build DoctorItem objects
					// in result.
					ParameterizedType type = JsonUtils.getType(ModelListC.class, DoctorItem.class);
					ModelListC bean = new Gson().fromJson(result, type);
					if (bean != null && "0".equals(bean.getCode())) {
						List<DoctorItem> list = bean.getResult();
						// Appends rather than replaces, so rows from earlier responses stay in the
						// list.
						listitem.addAll(list);
						// Checked after appending, so the empty-data toast appears only when this
						// and all earlier responses together gave no rows.
						if(listitem==null||listitem.size()<=0){
							ToastUtil.showToast(getApplicationContext(), "暂时没有数据哦！");
						}
					} else {
						ToastUtil.showToast(getApplicationContext(), "获取数据失败");
					}
				} else {
					ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				}
				// Runs after every parsed or unparsed response, so the adapter is attached even
				// when listitem is empty.
				showview();
				progressbar.dismiss();
			}

		});
	}

	/**
	 * 获取统计数量
	 */
	private void getNums() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", getToken());
		// The token goes in the POST body here.
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/sky/getNumbers", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On failure the count views keep their layout text and no toast is shown.
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				LogUtil.showLog("BaseActivity", "***********************获取数据result=" + result);
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
					// ModelC wraps a single result object, here a Num, not a list.
					ParameterizedType type = JsonUtils.getType(ModelC.class, Num.class);
					ModelC bean = new Gson().fromJson(result, type);
					if (bean != null && "0".equals(bean.getCode())) {
						// The cast is needed because getResult is reached through the raw ModelC
						// type.
						Num num = (Num) bean.getResult();
						// On any code other than "0" these views are not updated.
						tv_doctornum.setText(num.getDoc_num() + "个医生");
						tv_hospitalnum.setText(num.getHos_num() + "个医院");
					}
				}
				progressbar.dismiss();
			}

		});
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		// Same request and parsing as GradeListActivity.getData: on code "0" the Keshi groups are
		// passed to showDoctorView.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", getToken());
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/sky/getOfficPara", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				LogUtil.showLog("BaseActivity", "***********************获取数据result=" + result);
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
					ParameterizedType type = JsonUtils.getType(ModelListC.class, Keshi.class);
					ModelListC bean = new Gson().fromJson(result, type);
					if (bean != null && "0".equals(bean.getCode())) {
						List<Keshi> list = bean.getResult();
						showDoctorView(list);
					} else {
						ToastUtil.showToast(getApplicationContext(), "暂无轮播数据");
					}
				}
				progressbar.dismiss();
			}

		});
	}

	/**
	 * Builds the same data as in GradeListActivity: for example, A with "x,y" gives group A with
	 * children [x, y], and duplicate names share the later item's children.
	 */
	protected void showDoctorView(List<Keshi> groups) {
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		List<String> groupList = new ArrayList<String>();
		for (int i = 0; i < groups.size(); i++) {
			Keshi item = groups.get(i);
			String name = item.getName();
			groupList.add(i, name);
			List<String> inner = Arrays.asList(item.getName_para().split(","));
			map.put(name, inner);
		}

		// 自定义的MyexpandableListAdapter数据适配器
		adapter = new MyexpandableListAdapter(this, groupList, map);
		expandablelist.setAdapter(adapter);
		initFloatHead();

	}

	/**
	 * Must run after adapter is set, because updatePinnedHeader reads group titles from it.
	 */
	private void initFloatHead() {
		expandablelist.setOnHeaderUpdateListener(new PinnedHeaderExpandableListView.OnHeaderUpdateListener() {

			@Override
			public View getPinnedHeader() {
				View headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.group, null);
				headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				return headerView;
			}

			@Override
			public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
				// The pinned header shows the adapter's title for the first visible group
				// position.
				String firstVisibleGroup = (String) adapter.getGroup(firstVisibleGroupPos);
				TextView g = (TextView) headerView.findViewById(R.id.tv_group);
				g.setText(firstVisibleGroup);
			}
		});

		// 设置子选项点击监听器
		expandablelist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				TextView tv_sicknessname = (TextView) v.findViewById(R.id.tv_sicknessname);
				String sname = (String) tv_sicknessname.getText();
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), DoctorListActivity.class);
				intent.putExtra("hospitalid", "");
				intent.putExtra("key", sname);
				startActivity(intent);
				// Returning false leaves the click marked as unhandled.
				return false;
			}
		});
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}

	/**
	 * 按医生
	 * @param v
	 */
	@OnClick(R.id.ll_doctor)
	private void ll_doctor(View v) {
		// Sends an empty hospitalid and an empty key, the same extras as a child click but with no
		// keyword.
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), DoctorListActivity.class);
		intent.putExtra("hospitalid", "");
		intent.putExtra("key", "");
		startActivity(intent);
	}

	/**
	 * 按医院
	 * @param v
	 */
	@OnClick(R.id.ll_hospital)
	private void ll_hospital(View v) {
		// Opens the hospital list with no extras.
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), HospitalListActivity.class);
		startActivity(intent);
	}

	/**
	 * 按科室找
	 * @param v
	 */
	@OnClick(R.id.ll_grade)
	private void ll_grade(View v) {
		// GradeListActivity loads its own group list when it starts, so no data is passed here.
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), GradeListActivity.class);
		startActivity(intent);
	}

}
