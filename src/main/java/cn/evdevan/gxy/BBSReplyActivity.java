/*
 * Shows a paged list of replies to one message whose id arrives as the "mid" extra, and lets the
 * user post a new reply or delete an existing one. onCreate reads the extras, wires the
 * pull-to-refresh handlers and calls getDate, which appends one server page to listitem; showview
 * then builds or notifies the adapter and stops both spinners. Pull-down goes through refresh
 * (page 1, list cleared) and pull-up moves to the next page. A successful post reloads from page 1
 * and broadcasts "action.addNum"; a confirmed delete removes the row locally and broadcasts
 * "action.jianNum", each carrying mid.
 */
package cn.evdevan.gxy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import android.widget.Toast;

import cn.evdevan.gxy.adapter.BbsReplyAdapter;
import cn.evdevan.gxy.bean.BBSReply;
import cn.evdevan.gxy.bean.BBSReplyListCC;
import cn.evdevan.gxy.bean.CommonC;
import cn.evdevan.gxy.bean.ModelC;
import cn.evdevan.gxy.inter.RefreshListener;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.SPUtil;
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

public class BBSReplyActivity extends BaseActivity implements RefreshListener{
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.gv_list)
	private PullToRefreshGridView	gv_list;
	@ViewInject(R.id.et_content)
	private EditText	et_content;
	private BbsReplyAdapter bbsReplyAdapter=null;
	/**
	 * Shared by reference with the adapter built in showview: it is changed in place (append,
	 * clear, remove) and then notified, so it must not be reassigned.
	 */
	private List<BBSReply> listitem=new ArrayList<BBSReply>();
	/**
	 * One-based page number sent as page_nums; pull-up raises it before fetching and refresh
	 * resets it to 1.
	 */
	private int page=1;
	private String mid="";
	private int addposition=-1;
	public SVProgressHUD progressbar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bbs_reply);
		progressbar=new SVProgressHUD(this);
		// Must run after setContentView so the @ViewInject fields resolve against the inflated
		// layout, and before title, back_button and gv_list are used below.
		ViewUtils.inject(this);
		Bundle bundle=getIntent().getExtras();
		if(bundle != null){
			mid=bundle.getString("mid");
			addposition=bundle.getInt("position");
		}
		title.setText("留言列表");
		back_button.setImageResource(R.drawable.icon_back);
		initEvent();
		progressbar.showWithStatus("正在加载...");
		getDate();
	}
	/**
	 * Results are appended to listitem, never replaced, so a caller that wants a fresh list clears
	 * it first, as refresh does.
	 */
	private void getDate(){
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id",mid);
		params.addQueryStringParameter("page_nums",page+"");
		params.addQueryStringParameter("token", getToken());
		String url = "http://203.0.113.10:8080/online/picon/getReplyById";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// Undoes the increment made by pull-up, so the next pull-up asks for the same page
				// again; page never drops below 1 here.
				if(page>1){
					page=page-1;
				}
				ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				// showview also runs on failure so the pull-to-refresh indicator and the HUD are
				// both stopped.
				showview();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				if(!TextUtils.isEmpty(result)&&JsonUtils.isGoodJson(result)){
					// Builds the parameterized type ModelC<BBSReplyListCC> so Gson can fill the
					// nested generic result with BBSReply objects.
					Type objectType = JsonUtils.getType(ModelC.class, BBSReplyListCC.class);
					ModelC<BBSReplyListCC> bBSReplyListC= new Gson().fromJson(result,objectType);
					// Code "0" means success; any other code shows a failure toast, but showview
					// still runs after it.
					if(bBSReplyListC!=null&&"0".equals(bBSReplyListC.getCode())){
						List<BBSReply> temptlistitem =bBSReplyListC.getResult().getReply().getList();
						// An empty or missing page adds nothing, so pulling up past the last page
						// leaves the grid unchanged.
						if (temptlistitem!=null&&temptlistitem.size()>0) {
							listitem.addAll(temptlistitem);
						}
					}else {
						ToastUtil.showToast(getApplicationContext(), "获取数据失败");
					}
				}else {
					ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				}
				showview();
			}
		});
	}
	/**
	 * Creates the adapter over listitem on the first response only; later responses just notify it
	 * because the list object stays the same.
	 */
	private void showview(){
		if(bbsReplyAdapter==null){
			bbsReplyAdapter=new BbsReplyAdapter(BBSReplyActivity.this,this,listitem);
			gv_list.setAdapter(bbsReplyAdapter);
		}else{
			bbsReplyAdapter.notifyDataSetChanged();
		}
		gv_list.onRefreshComplete();
		progressbar.dismiss();
	}
	@OnClick(R.id.back_button)
	private void click_back_button(View v){
		finish();
	}
	private void initEvent(){
   	 	gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
			}
   	 	});
   	 	/*----------下拉刷新-----------*/
		initIndicator();
		// OnRefreshListener2 gives separate callbacks for pulling from the start (header) and from
		// the end (footer) of the grid.
		gv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				refresh();
				
			}
			
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Example: after page 1 is shown, pull-up sets page to 2 and its replies are
				// appended below the existing rows.
				page=page+1;
				getDate();
			}
		});
   	 
    }
	/**
	 * Clears listitem before the request, so the grid shows no rows once the adapter is next
	 * notified if this fetch brings nothing back.
	 */
	@Override
	public void refresh() {
		page=1;
		listitem.clear();
		getDate();
	}
	/*------------下拉刷新，上拉加载初始化文字的显示------------*/
	private void initIndicator() {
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
	@OnClick(R.id.tv_send)
	private void tv_send(View v){
		String content=et_content.getText().toString();
		// Only empty text is rejected; whitespace-only text passes, because TextUtils.isEmpty
		// checks length alone.
		if(TextUtils.isEmpty(content)){
			Toast.makeText(getApplicationContext(), "发送内容不能为空", Toast.LENGTH_SHORT).show();
		}else {
			reply(content);
		}
	}
	/**
	 * mid, uid and token go in the query string while content goes in the form body, encoded as
	 * UTF-8 so non-ASCII text is sent intact.
	 */
	private void reply(String content){
		progressbar.showWithStatus("正在提交");
		HttpUtils http = new HttpUtils();
		String uid = SPUtil.getStringValue(getApplicationContext(), "uid");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("mid",mid);
		params.addQueryStringParameter("uid", uid);
		params.addBodyParameter("content",content);
		params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		params.addQueryStringParameter("token", getToken());
		String url = "http://203.0.113.10:8080/online/picon/addReply";
		// Sets a one-second cache expiry on this HttpUtils instance for the request it sends.
		http.configCurrentHttpCacheExpiry(1000);
		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(getApplicationContext(), "发布失败");
				progressbar.dismiss();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				if(!TextUtils.isEmpty(result)&&JsonUtils.isGoodJson(result)){
					CommonC commonC=new Gson().fromJson(result,CommonC.class);
					String description=commonC.getDescription();
					// On success the input is cleared and the list reloaded from page 1 so the new
					// reply appears, then "action.addNum" is broadcast with mid to any receiver
					// registered for it.
					if(commonC!=null&&"0".equals(commonC.getCode())){
						et_content.setText("");
						refresh();
						Intent intent = new Intent();
						intent.setAction("action.addNum");
						intent.putExtra("mid", mid);
						sendBroadcast(intent);
						ToastUtil.showToast(getApplicationContext(), "发布成功");
					}else {
						// Any code other than "0" shows the server's own description text as the
						// toast.
						ToastUtil.showToast(getApplicationContext(), description);
					}
				}else {
					ToastUtil.showToast(getApplicationContext(), "发布失败");
				}
				progressbar.dismiss();
			}
		});
	}
	@Override
	public void addNum(int position, boolean isadd) {
		
	}
	/**
	 * Called with a reply id and that reply's index in listitem; nothing is sent until the user
	 * confirms in the dialog.
	 */
	public void delete(final String id, final int delposition) {
		Dialog dialog = new AlertDialog.Builder(this)
		.setTitle("温馨提示")
		.setMessage("你确定要删除吗？")
				.setPositiveButton(
						getResources().getString(R.string.confirm).toString(),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								excuedelete(id, delposition);
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.cancel).toString(),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		dialog.show();
	}
	/**
	 * On success the row is removed from listitem at delposition instead of reloading, so that
	 * index must still point at the same reply when the response arrives.
	 */
	private void excuedelete(String id,final int delposition){
		progressbar.showWithStatus("正在删除...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id",id);
		params.addQueryStringParameter("token", getToken());
		String url = "http://203.0.113.10:8080/online/picon/delReply";
		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(getApplicationContext(), "删除失败，请检测网络");
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				Log.i("BaseActivity","删除回复数据   *************************************"+result);
				if(!TextUtils.isEmpty(result)&&JsonUtils.isGoodJson(result)){
					CommonC commonC=new Gson().fromJson(result,CommonC.class);
					if(commonC!=null&&"0".equals(commonC.getCode())){
						listitem.remove(delposition);
						bbsReplyAdapter.notifyDataSetChanged();
						Intent intent = new Intent();
						// Counterpart of "action.addNum", broadcast with the same mid after a
						// successful delete.
						intent.setAction("action.jianNum");
						intent.putExtra("mid", mid);
						sendBroadcast(intent);
						ToastUtil.showToast(getApplicationContext(), "删除成功");
						progressbar.dismiss();
					}else {
						ToastUtil.showToast(getApplicationContext(), "删除失败");
						progressbar.dismiss();
					}
				}else {
					ToastUtil.showToast(getApplicationContext(), "删除失败");
					progressbar.dismiss();
				}
			}
		});
	}
	
}
