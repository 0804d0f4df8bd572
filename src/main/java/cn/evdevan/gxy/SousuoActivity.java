/*
 * Shows a search page with doctor and hospital counts and an expandable list of departments with
 * their conditions. onCreate sends two independent POST requests: getData fills the list and
 * getNums fills the counts, and they may finish in either order. Tapping a condition or the doctor
 * panel opens DoctorListActivity with a search key, and the hospital panel opens
 * HospitalListActivity.
 */
package cn.evdevan.gxy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.adapter.MyexpandableListAdapter;
import cn.evdevan.gxy.bean.Keshi;
import cn.evdevan.gxy.bean.ModelC;
import cn.evdevan.gxy.bean.ModelListC;
import cn.evdevan.gxy.bean.Num;
import cn.evdevan.gxy.myview.PinnedHeaderExpandableListView;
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

import java.lang.reflect.Type;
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

	@ViewInject(R.id.tv_doctornum)
	private TextView tv_doctornum;

	@ViewInject(R.id.tv_hospitalnum)
	private TextView tv_hospitalnum;

	@ViewInject(R.id.expandablelist)
	private PinnedHeaderExpandableListView expandablelist;

	/**
	 * Created only once department data arrives. The pinned-header listener reads group names
	 * through it.
	 */
	private MyexpandableListAdapter adapter = null;

	/**
	 * Both request callbacks dismiss it on success and on failure.
	 */
	private SVProgressHUD progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sousuo);
		ViewUtils.inject(this);
		progressbar = new SVProgressHUD(this);
		title.setText("搜索");
		back_button.setImageResource(R.drawable.icon_back);
		getData();
		getNums();
	}

	private void getNums() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", getToken());

		String url = "http://203.0.113.11:8080/online/sky/getNumbers";

		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException httpexception, String s) {
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						String result = responseinfo.result;
						Log.i("BaseActivity", "***********************获取数据result="
								+ result);
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {
							// Builds the generic type ModelC<Num> so Gson can fill result as a
							// Num. A plain class literal would lose the type argument.
							Type objectType = JsonUtils.getType(ModelC.class,
									Num.class);
							ModelC<Num> doctorC = new Gson().fromJson(result,
									objectType);
							// A non-zero code shows a toast, while an empty or invalid response is
							// passed over silently. The HUD is dismissed either way.
							if (doctorC != null
									&& "0".equals(doctorC.getCode())) {
								Num tempt = doctorC.getResult();
								tv_doctornum.setText(tempt.getDoc_num() + "个医生");
								tv_hospitalnum.setText(tempt.getHos_num()
										+ "个医院");
							} else {
								ToastUtil.showToast(getApplicationContext(),
										"暂无轮播数据");
							}
						}
						progressbar.dismiss();
					}

				});
	}

	private void getData() {

		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", getToken());

		String url = "http://203.0.113.11:8080/online/sky/getOfficPara";

		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException httpexception, String s) {
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						String result = responseinfo.result;
						Log.i("BaseActivity", "***********************获取数据result="
								+ result);
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {
							// Same pattern for a list type, ModelListC<Keshi>, whose result holds
							// the departments.
							Type objectType = JsonUtils
									.getType(ModelListC.class, Keshi.class);
							ModelListC<Keshi> doctorC = new Gson().fromJson(
									result, objectType);
							if (doctorC != null
									&& "0".equals(doctorC.getCode())) {
								List<Keshi> temptlistitem = doctorC.getResult();
								showDoctorView(temptlistitem);
							} else {
								ToastUtil.showToast(getApplicationContext(),
										"暂无轮播数据");
							}
						}
						progressbar.dismiss();
					}

				});
	}

	protected void showDoctorView(List<Keshi> temptlistitem) {

		// Group order comes from listGroupName, and each group's children come from listdata keyed
		// by group name.
		Map<String, List<String>> listdata = new HashMap<String, List<String>>();

		List<String> listGroupName = new ArrayList<String>();
        for (int i = 0; i < temptlistitem.size(); i++) {
        	Keshi item = temptlistitem.get(i);
        	String name = item.getName();
        	listGroupName.add(i, name);
        	// A department whose name_para is "A,B" gets the children ["A","B"]. Two departments
        	// with the same name appear twice as groups but share the last one's children, because
        	// the map keeps one entry per name.
        	String[] arr = item.getName_para().split(",");
        	listdata.put(name, Arrays.asList(arr));
        } 

		adapter = new MyexpandableListAdapter(this, listGroupName, listdata);
		expandablelist.setAdapter(adapter);

		// Called after the adapter is set, because the header callback reads group names from it.
		initFloatHead();

	}

	private void initFloatHead() {
		expandablelist
				.setOnHeaderUpdateListener(new PinnedHeaderExpandableListView.OnHeaderUpdateListener() {

					@Override
					public void updatePinnedHeader(View headerView,
							int firstVisibleGroupPos) {
						// The pinned header shows the name of the group at the position the list
						// view passes in.
						String groupname = (String) adapter
								.getGroup(firstVisibleGroupPos);
						TextView textView = (TextView) headerView
								.findViewById(R.id.tv_group);
						textView.setText(groupname);

					}

					@Override
					public View getPinnedHeader() {
						// The header inflates the same group layout as a group row, at full width
						// and content height.
						View headerView = (ViewGroup) getLayoutInflater()
								.inflate(R.layout.group, null);
						headerView.setLayoutParams(new AbsListView.LayoutParams(
								AbsListView.LayoutParams.MATCH_PARENT,
								AbsListView.LayoutParams.WRAP_CONTENT));
						return headerView;
					}
				});

		expandablelist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View view,
					int groupPosition, int childPosition, long id) {
				TextView tv_sicknessname = (TextView) view
						.findViewById(R.id.tv_sicknessname);
				// The condition name is read from the tapped row's text and passed as the search
				// key with an empty hospital id. Returning false leaves the list's default click
				// handling in place.
				String sicknessname = (String) tv_sicknessname.getText();
				
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						DoctorListActivity.class);
				intent.putExtra("hospitalid", "");
				intent.putExtra("key", sicknessname);
				startActivity(intent);
				return false;
			}
		});

	}

	@OnClick(R.id.back_button)
	private void click_back_button(View view) {
		finish();
	}

	@OnClick(R.id.ll_doctor)
	private void ll_doctor(View view) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), DoctorListActivity.class);
		// Same target as a condition tap, but with an empty key as well as an empty hospital id.
		intent.putExtra("hospitalid", "");
		intent.putExtra("key", "");
		startActivity(intent);
	}

	@OnClick(R.id.ll_hospital)
	private void ll_hospital(View view) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), HospitalListActivity.class);
		startActivity(intent);
	}

}
