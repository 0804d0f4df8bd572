/*
 * Shows a paged grid of forum posts loaded from a server, and lets the user refresh, load more,
 * delete, pin or unpin posts, and open a post composer. Every fetch goes through getDate, which
 * sends the token and the current page, appends the returned items to the shared listitem list,
 * and then calls showview to update the grid and hide the host activity's progress bar. A refresh
 * or a pull-down resets page to 1 and clears the list before fetching; a pull-up increments page
 * so that results build up. A delete removes the row locally, while a pin or unpin triggers a full
 * refresh. The fragment must be hosted by a BBSActivity, which supplies the token and the progress
 * bar.
 */
package cn.evdevan.gxy.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.BBSActivity;
import cn.evdevan.gxy.R;
import cn.evdevan.gxy.adapter.BbsMainAdapter;
import cn.evdevan.gxy.bean.BBSItem;
import cn.evdevan.gxy.bean.BBSListC;
import cn.evdevan.gxy.bean.CommonC;
import cn.evdevan.gxy.bean.ModelC;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.SPUtil;
import cn.evdevan.gxy.util.ToastUtil;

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

import io.rong.imkit.RongIM;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class BBSMainFragment extends BaseFragment{
	public static final String tag = "BBSMainFragment";
	/**
	 * Set in onCreate and used for the token, the progress bar and the application context for
	 * toasts. Hosting the fragment in any other activity makes the cast throw ClassCastException.
	 */
	private BBSActivity activity;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.back_button)
	private ImageView back_button;//返回按钮
	@ViewInject(R.id.gv_list)
	private PullToRefreshGridView gv_list;
	private BbsMainAdapter bbsMainAdapter = null;
	@ViewInject(R.id.search_button)
	private ImageView search_button;
	/**
	 * Holds the posts from every page loaded so far. The positions passed to addNum and delete are
	 * indexes into this list, so they go stale when it is cleared or rows are removed.
	 */
	private List<BBSItem> listitem = new ArrayList<BBSItem>();
	/**
	 * A page number starting at 1, sent as page_nums. It is reset to 1 on every refresh and
	 * incremented on each pull-up.
	 */
	private int page = 1;
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (BBSActivity) getActivity();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bbs_main, container, false);//关联布局文件
		// Must run before any annotated field is used, because title, gv_list and the buttons stay
		// null until ViewUtils fills them from the inflated view.
		ViewUtils.inject(this, view); //注入view和事件
		title.setText("论坛");
		search_button.setImageResource(R.drawable.send_bbs);
		initEvent();
		// The progress bar shown here is dismissed by showview when the first request ends,
		// whether it succeeded or failed.
		activity.progressbar.showWithStatus("正在加载...");
		getDate();
		return view;
		
	}

	
	/**
	 * 刷新
	 */
	public void refresh(){
		activity.progressbar.showWithStatus("正在刷新...");
		// The order matters: page and list are reset before getDate, so the reply replaces the old
		// rows instead of appending to them. The adapter's record map is cleared whenever rows are
		// discarded.
		page = 1;
		listitem.clear();
		if(bbsMainAdapter != null){
			bbsMainAdapter.clearRecordMap();
		}
		getDate();
	}
	/**
	 * 修改回复数
	 * @param position
	 * @param isadd
	 */
	public void addNum(int position,boolean isadd){
		// The reply count is stored as a string; for example, "4" with isadd true becomes "5". An
		// empty count leaves the item unchanged, and a non-numeric count throws
		// NumberFormatException.
		BBSItem bBSItem = listitem.get(position);
		String nums = bBSItem.getHf_nums();
		if(!TextUtils.isEmpty(nums)){
			int intnums = 0;
			if(isadd){
				intnums = Integer.parseInt(nums)+1;
			}else{
				intnums = Integer.parseInt(nums)-1;
			}
			
			bBSItem.setHf_nums(intnums+"");
			bbsMainAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 获取服务器数据
	 */
	private void getDate() {
		
		HttpUtils http = new HttpUtils();
		
		RequestParams params = new RequestParams();
		
		// Although the method is POST, both values travel as query string parameters.
		params.addQueryStringParameter("token", activity.getToken());
		params.addQueryStringParameter("page_nums", page+"");
		String url = "http://203.0.113.11:8080/online/picon/getAllPublish";

		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException httpException, String msg) {
				ToastUtil.showToast(activity.getApplicationContext(), "获取数据失败");
				showview();
			}

			@Override
			public void onSuccess(ResponseInfo<String> data) {
				String result = data.result;
				Log.i("BaseFragment", "************************结果是"+"result="+result);
				if(!TextUtils.isEmpty(result)&&JsonUtils.isGoodJson(result)){
					// Builds the generic type ModelC<BBSListC> so that Gson can deserialize the
					// nested list; a plain class literal would lose the type argument.
					Type objectType = JsonUtils.getType(ModelC.class, BBSListC.class);
					ModelC<BBSListC> model =  new Gson().fromJson(result, objectType);
					// Only code "0" counts as success. A null model, any other code, or an empty
					// or malformed body all end in the same toast and leave the list unchanged.
					// After an empty pull-up, page stays incremented.
					if(model!=null&&"0".equals(model.getCode())){
						List<BBSItem> temptlistitem = model.getResult().getList();
						if(temptlistitem!=null&&temptlistitem.size()>0){
							listitem.addAll(temptlistitem);
						}else{
							ToastUtil.showToast(activity.getApplicationContext(), "没有数据啦！");
						}
					}else{
						ToastUtil.showToast(activity.getApplicationContext(), "没有数据啦！");
					}
				}else{
					ToastUtil.showToast(activity.getApplicationContext(), "没有数据啦！");
				}
				// Reached on every success path, and onFailure calls it too, so the pull spinner
				// and progress bar always stop.
				showview();
			}

		});
		
	}
	private void showview(){
		if(bbsMainAdapter == null){
			gv_list.setAdapter(bbsMainAdapter);
		}else{
			 bbsMainAdapter.notifyDataSetChanged();
		}
		// Ends the pull gesture's refreshing state; without this call the header or footer keeps
		// showing its loading label.
		gv_list.onRefreshComplete();
		activity.progressbar.dismiss();
	}
	/**
	 * 发帖按钮点击事件
	 * @param view
	 */
	@OnClick(R.id.search_button)
	private void search_button(View view){
		Fragment fragment = new SendBBSFragment();
		FragmentTransaction transAction = getTransAction();
		// The composer is added over the container and pushed onto the back stack, so Back pops it
		// and this list reappears.
		transAction.add(R.id.view, fragment, "SendBBSFragment");
		transAction.addToBackStack(null);
		transAction.commit();	
	}
	
	/**
	 * 返回按钮点击事件
	 * @param view
	 */
	@OnClick(R.id.back_button)
	private void click_back_button(View view){
		
	}
	
	/**
	 *事件触发
	 */
	private void initEvent(){
		gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			
			}
			
		});
		
		initIndicator();//执行下拉刷新头部设置

		// OnRefreshListener2 gives separate callbacks for the two pull directions: pull-down
		// reloads from page 1 and pull-up appends the next page.
		gv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Same reset as refresh, but without the progress bar, because the pull header
				// already shows its own loading state.
				page=1;
				listitem.clear();
				if(bbsMainAdapter != null){
					bbsMainAdapter.clearRecordMap();
				}
				getDate();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// For example, after two pull-ups page is 3, so the request asks for the third
				// page and appends its items.
				page++;
				getDate();
			}
		});

	}
	/**
	 * 配置加载刷新头部
	 */
	private void initIndicator() {
		// The arguments (true, false) select only the header layouts used for pull-down, and
		// (false, true) select only the footer layouts used for pull-up.
		ILoadingLayout startLabels = gv_list.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉可以刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("松开刷新...");// 下拉达到一定距离时，显示的提示
		ILoadingLayout endLabels = gv_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载...");// 加载时
		endLabels.setReleaseLabel("松开加载更多...");// 上拉达到一定距离时，显示的提示
	}
	
	/*
	 * 处理监听
	 */
	public void delete(final String id,final int delposition) {//监听提示是否删除
		// Only the positive button starts the deletion. id names the post on the server, and
		// delposition is its index in listitem.
		Dialog dialog = null;
		dialog = new AlertDialog.Builder(activity).setTitle("温馨提示").setMessage("你确定要删除吗？")
				.setPositiveButton(getResources().getString(R.string.confirm).toString(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						excuedelete(id,delposition);
					}
				}).setNegativeButton(getResources().getString(R.string.cancel).toString(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	/**
	 * The local row is removed only after the server answers with code 0, so the list follows the
	 * server's state. delposition must still point to the same row when the reply arrives.
	 */
	private void excuedelete(String id,final int delposition){
		activity.progressbar.showWithStatus("正在删除...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id",id);
		params.addQueryStringParameter("token", activity.getToken());
		String url = "http://203.0.113.11:8080/online/picon/delPublish";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException httpException, String msg) {
				ToastUtil.showToast(activity.getApplicationContext(), "删除失败，请检测网络");
				activity.progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> data) {
				String result = data.result;
				if(!TextUtils.isEmpty(result)&&JsonUtils.isGoodJson(result)){
					CommonC model =  new Gson().fromJson(result, CommonC.class);
					if(model!=null&&"0".equals(model.getCode())){
						if(bbsMainAdapter != null){
							bbsMainAdapter.clearRecordMap();
						}
						// remove(int) removes by index, shifting every later row down by one.
						listitem.remove(delposition);
						bbsMainAdapter.notifyDataSetChanged();
						ToastUtil.showToast(activity.getApplicationContext(), "删除成功");
						activity.progressbar.dismiss(); 
					}else{
						ToastUtil.showToast(activity.getApplicationContext(), "删除失败");
						activity.progressbar.dismiss();
					}
				}else{
					ToastUtil.showToast(activity.getApplicationContext(), "删除失败");
					activity.progressbar.dismiss();
				}
				
			}

		});
	}
	
	
	/**
	 * istop selects the pin or the unpin endpoint, and the stored uid is sent as user.
	 */
	public void excueTop(String id,boolean istop){
		activity.progressbar.showWithStatus("正在处理...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id",id);
		params.addQueryStringParameter("user", SPUtil.getStringValue(activity.getApplicationContext(), "uid"));
		params.addQueryStringParameter("token", activity.getToken());
		String url ;
		if(istop){
			url = "http://203.0.113.11:8080/online/picon/topBbsPublish";
		}else{
			url = "http://203.0.113.11:8080/online/picon/cancelTopBbsPublish";
		}
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException httpException, String msg) {
				ToastUtil.showToast(activity.getApplicationContext(), "删除失败，请检测网络");
				activity.progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> data) {
				String result = data.result;
				if(!TextUtils.isEmpty(result)&&JsonUtils.isGoodJson(result)){
					CommonC model =  new Gson().fromJson(result, CommonC.class);
					if(model!=null&&"0".equals(model.getCode())){
						// On success the whole list is reloaded from page 1 instead of being
						// edited locally. refresh shows the progress bar again, and showview later
						// dismisses it.
						refresh();
					}else{
						ToastUtil.showToast(activity.getApplicationContext(), "删除失败");
						activity.progressbar.dismiss();
					}
				}else{
					ToastUtil.showToast(activity.getApplicationContext(), "删除失败");
					activity.progressbar.dismiss();
				}
				
			}

		});
	}
	
	
	public void startRongIM(String userid,String username){
		// Opens a RongIM private chat with the given user id, using username as the chat title.
		RongIM.getInstance().startPrivateChat(getAplicationContext(),userid, username);
	}
	
	
	
}
