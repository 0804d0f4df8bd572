/*
 * Loads a list of named groups, each with comma-separated sub-entries, and shows them in an
 * expandable list whose top group title stays pinned while scrolling. onCreate binds the views and
 * starts getData. That request's async callback parses the JSON into a ModelListC of Keshi and,
 * only on code "0", passes the list to showDoctorView. showDoctorView builds the adapter data and
 * then calls initFloatHead, which must come after the adapter is set because the pinned header
 * reads group titles from it. Tapping a child opens DoctorListActivity with that child's text as
 * the key.
 */
package cn.evdevan.gxy.main.home.docXun;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.evdevan.gxy.BaseActivity;
import cn.evdevan.gxy.DoctorListActivity;
import cn.evdevan.gxy.R;
import cn.evdevan.gxy.adapter.MyexpandableListAdapter;
import cn.evdevan.gxy.bean.Keshi;
import cn.evdevan.gxy.bean.ModelListC;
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

/**
 * 按科室
 *
 */
public class GradeListActivity extends BaseActivity {
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.expandablelist)
	private PinnedHeaderExpandableListView expandablelist;
	@ViewInject(R.id.listview)
	private ListView listview;
	/**
	 * Created in onCreate and dismissed in both request callbacks, whatever the outcome.
	 */
	private SVProgressHUD progressbar;
	/**
	 * Stays null until a successful response reaches showDoctorView; the pinned-header listener
	 * reads group titles from it.
	 */
	private MyexpandableListAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_doctor_grade_activity);
		// Must follow setContentView so the @ViewInject fields can be found in the inflated
		// layout; before this they are null and title.setText would throw.
		ViewUtils.inject(this);
		progressbar=new SVProgressHUD(this);
		title.setText("按科室找");
		getData();

	}

	/**
	 * 获取数据
	 */
	private void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", getToken());
		// The call returns at once and a callback runs later; the token goes in the POST body.
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/sky/getOfficPara", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				LogUtil.showLog("BaseActivity", "***********************获取数据result=" + result);
				// An empty or malformed body skips parsing without a toast, but still falls
				// through to dismiss the HUD.
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
					// Gives Gson the full generic type ModelListC<Keshi>, so result is filled with
					// Keshi objects rather than generic maps.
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
	 * Example: groups A with name_para "x,y" and B with "z" give groupList [A, B] and map {A: [x,
	 * y], B: [z]}. If two items share a name, the map keeps the later item's children for both
	 * rows.
	 */
	protected void showDoctorView(List<Keshi> groups) {
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		List<String> groupList = new ArrayList<String>();
		for (int i = 0; i < groups.size(); i++) {
			Keshi item = groups.get(i);
			String name = item.getName();
			groupList.add(i, name);
			// An empty name_para splits to a single empty string, giving one blank child;
			// Arrays.asList returns a fixed-size list.
			List<String> inner = Arrays.asList(item.getName_para().split(","));
			map.put(name, inner);
		}

		// 自定义的MyexpandableListAdapter数据适配器
		adapter = new MyexpandableListAdapter(this, groupList, map);
		expandablelist.setAdapter(adapter);
		initFloatHead();

	}
	
	private void initFloatHead(){
		expandablelist.setOnHeaderUpdateListener(new PinnedHeaderExpandableListView.OnHeaderUpdateListener() {

			@Override
			public View getPinnedHeader() {
				// The header is inflated once through this method; updatePinnedHeader then
				// rewrites its text as the first visible group changes.
				View headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.group, null);
				headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				return headerView;
			}

			@Override
			public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
				String firstVisibleGroup = (String) adapter.getGroup(firstVisibleGroupPos);
				TextView g = (TextView) headerView.findViewById(R.id.tv_group);
				g.setText(firstVisibleGroup);
			}
		});

		// 设置子选项点击监听器
		expandablelist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The search key is read from the tapped row's text view, not looked up by group
				// and child position.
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

}
