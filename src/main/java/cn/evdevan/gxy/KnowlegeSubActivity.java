/*
 * Shows a paged grid of knowledge items for one category and lets the user search by keyword.
 * getDate POSTs the token and page_nums plus either sort_id, taken from the "searchid" extra, or a
 * keyword, and appends each returned page to listitem. showview then creates the adapter or
 * notifies it. A pull-down returns to category mode at page 1, a pull-up fetches the next page in
 * the current mode, and tv_send starts a keyword search at page 1. The listeners and callbacks
 * share page, iskeyword, listitem and knowlegeSubAdapter, so each reset clears the list and nulls
 * the adapter before it requests.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.adapter.KnowlegeSubAdapter;
import cn.evdevan.gxy.bean.KnowlegeSub;
import cn.evdevan.gxy.bean.KnowlegeSubItem;
import cn.evdevan.gxy.bean.ModelC;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.ToastUtil;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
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

public class KnowlegeSubActivity extends BaseActivity {
	private static final String TAG = "KnowlegeSubActivity";
	
	private SVProgressHUD progressbar;
	
	/**
	 * Null means the next showview must create and attach a fresh adapter; both reset paths null
	 * it for that reason.
	 */
	private KnowlegeSubAdapter knowlegeSubAdapter = null;
	/**
	 * The adapter holds this same list, so pages appended here show up on notifyDataSetChanged.
	 */
	private List<KnowlegeSubItem> listitem = new ArrayList<KnowlegeSubItem>();
	
	private String searchid = "";
	private String keyword = "";
	/**
	 * The page number is 1-based and sent as page_nums. A pull-up increments it before the
	 * request, and a failure rolls it back.
	 */
	private int page = 1;
	/**
	 * Starts false, so the first load in onCreate queries by category.
	 */
	private boolean iskeyword;
	
	@ViewInject(R.id.back_button)
	private ImageView back_button;

	@ViewInject(R.id.titleText)
	private TextView title;
	
	@ViewInject(R.id.et_msg)
	private EditText et_msg;
	
	@ViewInject(R.id.gv_list)
	private PullToRefreshGridView gv_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.knowlege_sub);
		ViewUtils.inject(this);
		
		title.setText(getResources().getString(R.string.knowlege_sub).toString());
		back_button.setImageResource(R.drawable.icon_back);
		
		Bundle b = getIntent().getExtras();
		if (b != null) {
			searchid = b.getString("searchid");
		}
		
		progressbar = new SVProgressHUD(this);
		progressbar.showWithStatus("正在加载...");
		

		getDate(iskeyword);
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
		/*
		 * 设置item的监听
		 */
		gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// The id and title are read from the tapped cell's views and passed as the
				// "searchid" and "title" extras that KnowlegeDetailsActivity reads.
				TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
				TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
				
				String searchid = (String) tv_id.getText();
				String title = (String) tv_title.getText();
				
				Intent intent = new Intent();  
	            intent.setClass(getApplicationContext(), KnowlegeDetailsActivity.class);
	            intent.putExtra("searchid", searchid);
	            intent.putExtra("title", title);
	            startActivity(intent);
				
			}
		});
		
		//设置上拉下拉的监听
		initIndicator();
		gv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// A pull-down always returns to category mode, so it also ends a keyword search.
				iskeyword = false;
				page = 1;
				listitem.clear();
				// With the adapter nulled, showview builds a new one for the refreshed first page
				// instead of notifying the old one.
				knowlegeSubAdapter = null;
				
				getDate(iskeyword);
				
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				
				// This reuses the current mode. For example, after page 2 of a search, a pull-up
				// sends page_nums=3 with the stored keyword, and a failure drops page back to 2.
				page++;
				getDate(iskeyword);
				
			}

		});
		
	}
	
	/**
	 * 设置上下拉刷新时候的显示
	 */
	private void initIndicator() {
		// The flags (true, false) select the pull-down header labels, and (false, true) select the
		// pull-up footer labels.
		ILoadingLayout startLabels = gv_list
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉可以刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("松开刷新...");// 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = gv_list
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载...");// 加载时
		endLabels.setReleaseLabel("松开加载更多...");// 上拉达到一定距离时，显示的提示

	}
	
	/**
	 * 获取数据
	 */
	private void getDate(final boolean iskeyword) {
		HttpUtils http = new HttpUtils();

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", getToken());
		
		// Keyword mode sends the keyword as a form body field with an explicit UTF-8 charset,
		// while category mode sends sort_id in the query string; token and page_nums always go in
		// the query.
		if(iskeyword){
			params.addBodyParameter("keyword", keyword);
			params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		}else{
			params.addQueryStringParameter("sort_id", searchid);
		}
		
		params.addQueryStringParameter("page_nums", new StringBuilder(String.valueOf( page)).toString());

		String url = "http://203.0.113.10:8080/online/comm/showKnowledgeSecond";

		// 发送请求至服务器
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					// 请求失败
					@Override
					public void onFailure(HttpException httpexception, String msg) {
						// Undoes the pull-up increment so a retry requests the same page; the
						// check keeps page at 1 or above.
						if (page > 1) {
							page--;
						}
						ToastUtil.showToast(getApplicationContext(), "获取数据失败");
						
						// Both callbacks end the pull indicator; otherwise the grid would stay in
						// its refreshing state.
						gv_list.onRefreshComplete();

						progressbar.dismiss();

					}

					// 请求成功
					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						String result = responseinfo.result;

						Log.i(TAG,
								"进入登陆线程   获取数据成功      *************************************" + result);
						
						// Rejects an empty or non-JSON body before Gson parses it; both cases show
						// the failure toast.
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {
							Type type = JsonUtils.getType(ModelC.class,
									KnowlegeSub.class);
							ModelC<KnowlegeSub> knowlegeSubC = new Gson()
									.fromJson(result, type);

							if (knowlegeSubC != null
									&& "0".equals(knowlegeSubC.getCode())) {
								KnowlegeSub knowlegeSub = knowlegeSubC
										.getResult();
								
								List<KnowlegeSubItem> temptlistitem = knowlegeSub.getList();
								
								// New items go after the earlier pages, so the grid accumulates
								// results across pull-ups.
								listitem.addAll(temptlistitem);
								
								if(listitem!=null&&listitem.size()>0){
									
									showview();
								}else{
									// An empty list gets a "nothing found" toast only in keyword
									// mode; in category mode it is silent.
									if(iskeyword){
										ToastUtil.showToast(getApplicationContext(), "没有查到数据，再试试吧！");
									}
								}
	
							} else {
								ToastUtil.showToast(getApplicationContext(),
										"获取数据失败");
							}

						} else {
							ToastUtil.showToast(getApplicationContext(), "获取数据失败");
						}
						
						gv_list.onRefreshComplete();
						
						progressbar.dismiss();

					}
				});

	}
	
	/**
	 * 显示控件内容
	 */
	private void showview(){
		
		// The first result after a reset creates and attaches the adapter; later pages only notify
		// it.
		if (knowlegeSubAdapter == null) {
			knowlegeSubAdapter = new KnowlegeSubAdapter(this,listitem);
			gv_list.setAdapter(knowlegeSubAdapter);
		} else {
			knowlegeSubAdapter.notifyDataSetChanged();
		}
	}
	
	@OnClick(R.id.back_button)
	private void click_back_button(View view) {
		finish();
	}
	
	/**
	 * 按关键字搜索
	 */
	@OnClick(R.id.tv_send)
	private void tv_send(View view) {
		// The keyword is stored in a field so that pull-up paging can resend it.
		keyword = et_msg.getText().toString();

		if (TextUtils.isEmpty(keyword)) {
			ToastUtil.showToast(getApplicationContext(), "输入内容不能为空！");
		}else{
			progressbar.showWithStatus("正在查询...");
			
			iskeyword = true;
			page = 1;
			listitem.clear();
			knowlegeSubAdapter = null;
			// Detaching the adapter empties the grid at once while the search request runs.
			gv_list.setAdapter(null);
			
			getDate(iskeyword);
		}
	}

}
