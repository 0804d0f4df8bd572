/*
 * Shows a grid of "look" categories and opens a matching screen when a cell is tapped. onCreate
 * injects the views, hides the back button, reads an optional patientid extra and sets the title,
 * then initView binds LookAdapter to the grid before initEvent attaches the click handler. On
 * every restart, if the application-wide score is exactly 10, it posts the stored user id to a
 * server and sets the score to 100. The request then fires only once, until something sets the
 * score back to 10. The response is only printed and never changes the screen.
 */
package cn.evdevan.gxy.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evdevan.gxy.BaseActivity;
import cn.evdevan.gxy.PatientBloodPreHisActivity;
import cn.evdevan.gxy.R;
import cn.evdevan.gxy.adapter.LookAdapter;
import cn.evdevan.gxy.application.MyApplication;
import cn.evdevan.gxy.main.look.equi.EquipmentListActivity;
import cn.evdevan.gxy.main.look.history.HistoryDiagnoseActivity;
import cn.evdevan.gxy.main.look.knowlege.KnowlegeMainListActivity;
import cn.evdevan.gxy.main.look.medicine.UseMedicineActivity;
import cn.evdevan.gxy.main.look.self.SelfCaseActivity;
import cn.evdevan.gxy.util.SPUtil;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class TabLookActivity extends BaseActivity {
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.ll_luntan)
	private LinearLayout ll_luntan;
	@ViewInject(R.id.lv_type)
	private GridView lv_type;
	private SVProgressHUD progressbar;

	private String patientid = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView; Android throws if a window feature
		// is requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pic_type_list);
		// Fills every @ViewInject field and binds the @OnClick method. It has to follow
		// setContentView so the ids resolve, and precede the first use of back_button below.
		ViewUtils.inject(this);
		back_button.setVisibility(View.GONE);
		final Bundle bd =getIntent().getExtras();
		if (bd!=null){
			// patientid keeps its "" default when there are no extras at all, but becomes null if
			// extras exist without this key, because Bundle.getString returns null for a missing
			// key.
			patientid=bd.getString("patientid");
		}
		title.setText("查看");
		progressbar = new SVProgressHUD(this);
		initView();

		initEvent();
	}

	private void initEvent() {
		lv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0 to 5 each start one fixed activity with an empty intent; any other
				// position falls to default and does nothing.
				switch (position) {
					case 0:
						Intent intent0 = new Intent();
						intent0.setClass(getApplicationContext(), SelfCaseActivity.class);
						startActivity(intent0);
						break;
					case 1:
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), PatientBloodPreHisActivity.class);
						startActivity(intent);
						break;
					case 2:
						Intent intent1 = new Intent();
						intent1.setClass(getApplicationContext(), UseMedicineActivity.class);
						startActivity(intent1);
						break;
					case 3:
						Intent intent2 = new Intent();
						intent2.setClass(getApplicationContext(), HistoryDiagnoseActivity.class);
						startActivity(intent2);
						break;
					case 4:
						Intent intent3 = new Intent();
						intent3.setClass(getApplicationContext(), KnowlegeMainListActivity.class);
						startActivity(intent3);
						break;
					case 5:
						Intent intent4 = new Intent();
						intent4.setClass(getApplicationContext(), EquipmentListActivity.class);
						startActivity(intent4);
						break;
					default:
						break;
				}

			}
		});
	}

	private void initView() {
		LookAdapter adapter = new LookAdapter(this);
		lv_type.setAdapter(adapter);
	}
	@OnClick({R.id.back_button})
	private void click_back_button(View v){
		this.finish();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart runs when this screen comes back from the stopped state, for example after
		// returning from one of the activities started above.
		if(MyApplication.getApplication().getScore()==10){
			getpointsdata();
			MyApplication.getApplication().setScore(100);
		}
	}

	/**
	 * Builds a POST request whose userId query parameter is the "uid" string read through SPUtil.
	 * xUtils delivers the result asynchronously to the callback, which only logs success or
	 * failure.
	 */
	private void getpointsdata() {
		HttpUtils httpUtils0 = new HttpUtils();
		RequestParams params0 = new RequestParams();
		String urlId = SPUtil.getStringValue(getApplicationContext(), "uid");
		System.out.println("uuuuuuuid++++"+urlId);
		params0.addQueryStringParameter("userId",urlId);

		HttpRequest.HttpMethod method = HttpRequest.HttpMethod.POST; //请求方式
		httpUtils0.send(method, "http://203.0.113.11:8080/online/integral/userCase", params0, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("66666666666666666666"+"测试成功");

			}

			@Override
			public void onFailure(HttpException e, String s) {

				System.out.println("66666666666666666666"+"测试失败");
			}
		});
	}
}
