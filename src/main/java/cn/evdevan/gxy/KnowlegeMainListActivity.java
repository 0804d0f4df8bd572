/*
 * Loads the knowledge tree and shows it as one flat list. getDate POSTs the token. On code "0" it
 * walks each parent node and appends a PARENT row, then one CHILD row per child, to listitem, and
 * showview binds KnowlegeLibMainAdapter to that list. For example, a tree [A{a1, a2}, B{}] becomes
 * the rows A, a1, a2, B. The click listener is set right after the request starts and opens
 * KnowlegeSubActivity with the clicked row's tv_id text as "searchid".
 */
package cn.evdevan.gxy;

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

import cn.evdevan.gxy.adapter.KnowlegeLibMainAdapter;
import cn.evdevan.gxy.bean.KnowlegeItem;
import cn.evdevan.gxy.bean.KnowlegeLibMain;
import cn.evdevan.gxy.bean.KnowlegeLibMainSub;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class KnowlegeMainListActivity extends BaseActivity {
	
	private SVProgressHUD progressbar;
	
	/**
	 * Rows are appended only in the success callback and are never cleared, so the list holds the
	 * result of the single request made per activity instance.
	 */
	private List<KnowlegeItem> listitem = new ArrayList<KnowlegeItem>();
	
	@ViewInject(R.id.back_button)
	private ImageView back_button;

	@ViewInject(R.id.titleText)
	private TextView title;
	
	@ViewInject(R.id.lv_main)
	private ListView lv_main;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// setContentView follows requestWindowFeature, and ViewUtils.inject follows both, so the
		// injected views exist before title and back_button are used.
		setContentView(R.layout.knowlege_main);
		ViewUtils.inject(this);
		
		title.setText(getResources().getString(R.string.knowlege_main).toString());
		back_button.setImageResource(R.drawable.icon_back);
		
		progressbar = new SVProgressHUD(this);
		progressbar.showWithStatus("正在加载...");
		

		// The request is asynchronous, so initEvent runs before any rows exist; the listener only
		// acts once rows have been clicked.
		getDate();
		initEvent();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		progressbar.dismiss();

	}
	
	/**
	 * 初始化控件监听
	 */
	private void initEvent(){
		lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// The id comes from the clicked row's tv_id view rather than from
				// listitem[position], so it is whatever text the adapter put there.
				TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
				String searchid = tv_id.getText().toString();
				
				Intent intent = new Intent();  
	            intent.setClass(getApplicationContext(), KnowlegeSubActivity.class);
	            // KnowlegeSubActivity reads this extra as the sort_id for its category query.
	            intent.putExtra("searchid", searchid);
	            startActivity(intent);
								
			}
		});
		
	}
	
	/**
	 * 获取数据
	 */
	private void getDate() {
		HttpUtils http = new HttpUtils();

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", getToken());

		String url = "http://203.0.113.10:8080/online/comm/showKnowledgeTree";

		// 发送请求至服务器
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					// 请求失败
					@Override
					public void onFailure(HttpException httpexception, String msg) {
						// The HUD is dismissed before the toast; each path in both callbacks
						// dismisses it once.
						progressbar.dismiss();
						
						ToastUtil.showToast(getApplicationContext(), "获取数据失败");

					}

					// 请求成功
					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						String result = responseinfo.result;

						Log.i("BaseActivity",
								"进入登陆线程   获取数据成功      *************************************" + result);
						
						// Rejects an empty or non-JSON body before parsing; both cases show the
						// failure toast.
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {
							// Gson receives this type and fills a ModelListC whose result is a
							// list of KnowlegeLibMain.
							Type type = JsonUtils.getType(ModelListC.class,
									KnowlegeLibMain.class);
							ModelListC<KnowlegeLibMain> knowlegeLibMainC = new Gson()
									.fromJson(result, type);

							if (knowlegeLibMainC != null
									&& "0".equals(knowlegeLibMainC.getCode())) {
								List<KnowlegeLibMain> listmain = knowlegeLibMainC.getResult();
								
								// With a null or empty tree, showview is skipped and no adapter is
								// set, so the list stays blank with no toast.
								if(listmain!=null&&listmain.size()>0){
									
									//根据父结点展示该结点下面的子结点
									for(int i=0;i<listmain.size();i++){
										KnowlegeLibMain knowlegeLibMain = listmain.get(i);
										
										KnowlegeItem item = new KnowlegeItem();
										item.type = KnowlegeItem.PARENT;
										item.name = knowlegeLibMain.getName();
										// A parent row carries its parent_id, while a child row
										// below carries its sort_id; the row's id is what a click
										// later sends as searchid.
										item.id = knowlegeLibMain.getParent_id();
										listitem.add(item);
										
										List<KnowlegeLibMainSub> listChild = knowlegeLibMain.getChildren();
										
										if(listChild!=null&&listChild.size()>0){
											//显示子
											for(int j=0;j<listChild.size();j++){
												KnowlegeLibMainSub knowlegeLibMainSub = listChild.get(j);
												
												KnowlegeItem item1 = new KnowlegeItem();
												item1.type = KnowlegeItem.CHILD;
												item1.name = knowlegeLibMainSub.getName();
												item1.id = knowlegeLibMainSub.getSort_id();
												listitem.add(item1);
											}
										}
									}
									
									// The adapter is created once, after the whole tree has been
									// flattened, so the rows keep parent-then-children order.
									showview();
								}
	
							} else {
								ToastUtil.showToast(getApplicationContext(), "获取数据失败");
							}

						} else {
							ToastUtil.showToast(getApplicationContext(), "获取数据失败");
						}

						progressbar.dismiss();

					}
				});

	}
	
	/**
	 * 显示控件内容
	 */
	private void showview(){
		// The adapter gets the same list instance that the success callback filled.
		lv_main.setAdapter(new KnowlegeLibMainAdapter(this,listitem));
	}
	
	@OnClick({ R.id.back_button})
	private void click_back_button(View view) {
		finish();
	}

}
