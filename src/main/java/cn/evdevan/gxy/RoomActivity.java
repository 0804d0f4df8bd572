/*
 * Lists the user's rooms fetched from the server and lets the user open one. onCreate shows the
 * loading indicator and sends a single POST. Its callback parses the reply, stores the result list
 * in listitem and hands it to showview for the ListView, and every callback path dismisses the
 * indicator. Row clicks open RoomDetailsActivity with the row's id only when the row's flag text
 * is "0".
 */
package cn.evdevan.gxy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.evdevan.gxy.adapter.RoomAdapter;
import cn.evdevan.gxy.bean.ModelListC;
import cn.evdevan.gxy.bean.Room;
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

public class RoomActivity extends BaseActivity{
	@ViewInject(R.id.lv_2)
	private ListView lv_2;

	@ViewInject(R.id.back_button)
	private ImageView back_button;
	
	@ViewInject(R.id.titleText)
	private TextView title;

	/**
	 * Null until showview first runs with a non-empty result.
	 */
	private RoomAdapter roomAdapter = null;
	private SVProgressHUD progressbar;
	private List<Room>listitem=new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room);
		ViewUtils.inject(this);
		progressbar=new SVProgressHUD(this);
		title.setText("诊室");
		progressbar.showWithStatus("正在加载...");
		getDate();
		initEvent();
	}
	private void initEvent() {
		lv_2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Values are read back from the clicked row's text views rather than from
						// listitem by position, so this depends on the row layout containing tv_id
						// and tv_flag_content.
						String roomId = ((TextView) view.findViewById(R.id.tv_id)).getText().toString();				
						String tv_flag = ((TextView) view.findViewById(R.id.tv_flag_content)).getText().toString();
						// Exact string match: only "0" opens details, so a flag of "1", " 0" or an
						// empty string all fall through to the toast.
						if(tv_flag.equals("0")){
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(),RoomDetailsActivity.class);
							intent.putExtra("id",roomId);
							startActivity(intent);
						}else{
							ToastUtil.showToast(getApplicationContext(),"还未到该号码日期");
						}
					}
				});

	}
	private void getDate(){
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token",getToken());
		params.addQueryStringParameter("user_id",getUID());
		String url = "http://203.0.113.11:8080/online/sky/getRoomByUserid";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				progressbar.dismiss();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
					Log.i("BaseActivity", "进入登陆线程   获取数据成功      *************************************"+ result);
				// Empty bodies and text rejected by JsonUtils.isGoodJson count as failures before
				// Gson is called.
				if (TextUtils.isEmpty(result)||!JsonUtils.isGoodJson(result)) {
					ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				} else {
					// Builds the generic type ModelListC<Room> so Gson fills the result list with
					// Room objects instead of untyped maps.
					ParameterizedType type = JsonUtils.getType(ModelListC.class,Room.class);
					ModelListC<Room> 	modelc = new Gson().fromJson(result,type);
					// A null parse or any code other than "0" is a failure, while code "0" with a
					// null or empty list shows the no-data message instead.
					if (modelc != null && "0".equals(modelc.getCode())) {
						listitem = modelc.getResult();
						if(listitem!=null&&listitem.size()>0){
							showview();
						}else{
							ToastUtil.showToast(getApplicationContext(), "暂时没有数据哦！");
						}
					} else {
						ToastUtil.showToast(getApplicationContext(), "获取数据失败");
					}
				}
				progressbar.dismiss();
			}
		});
	}
	
	private void showview() {
		// getDate is called once, from onCreate, so this class builds the adapter at most once and
		// attaches it to lv_2.
		if(roomAdapter==null){
			roomAdapter =new RoomAdapter(this, listitem);
			lv_2.setAdapter(roomAdapter);
		}else{
			roomAdapter.notifyDataSetChanged();
		}
	}
	@OnClick(R.id.back_button)
	private void click_back_button(View view) {
		finish();
	}
}
