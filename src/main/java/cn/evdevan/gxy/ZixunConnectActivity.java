/*
 * Loads a paged list of free-consultation records by POST and shows them in a pull-to-refresh
 * grid. It also fills two text views with consultation counts, medical-record completeness,
 * blood-pressure entry count and current medication, and lets the user open a private chat with a
 * support doctor. onCreate injects the views, registers a send listener with the RongIM singleton,
 * shows a progress HUD and loads page 1. Pull gestures reset or advance the page counter and
 * reload into the shared item list. A successful doctor lookup sets the "freezixun" preference to
 * "1" before the chat opens, and onDestroy sets it back to "0" and removes the listener.
 */
package cn.evdevan.gxy;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.adapter.ZixunAdapter;
import cn.evdevan.gxy.bean.FreeDoctor;
import cn.evdevan.gxy.bean.ModelC;
import cn.evdevan.gxy.bean.ZixunDataC;
import cn.evdevan.gxy.bean.ZixunItem;
import cn.evdevan.gxy.main.look.self.SelfCaseActivity;
import cn.evdevan.gxy.service.NetWorkingService;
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

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * 免费咨询页面：展示咨询记录，并可联系客服医生进行会话。
 */
public class ZixunConnectActivity extends BaseActivity {
    /**
     * The grid accepts pulls in both directions: a pull down reloads from page 1 and a pull up
     * fetches the next page.
     */
    @ViewInject(R.id.gv_list)
	private PullToRefreshGridView gv_list;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	// 标题栏
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.tv_num)
	private TextView tv_num;
	@ViewInject(R.id.tv_info)
	private TextView tv_info;
	private SVProgressHUD progressbar;
	/**
	 * The 1-based page number is sent as pageNums. A pull up raises it before the request, and a
	 * failure lowers it again so that the next pull up retries the same page.
	 */
	protected int page=1;
	
	private ZixunAdapter zixunAdapter=null;
	/**
	 * Items build up across pages. showView hands this instance to the adapter, and after that it
	 * is only cleared or appended to, never reassigned.
	 */
	private List<ZixunItem> listitem=new ArrayList<ZixunItem>();
	private MySendMessageListener mySendMessageListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zixun_connect);
		ViewUtils.inject(this);
		progressbar=new SVProgressHUD(this);
		title.setText("免费咨询");
		mySendMessageListener = new MySendMessageListener();
		// The listener is set on the RongIM singleton, not on a view, so it also sees messages
		// sent from chat screens opened from here until onDestroy clears it.
		RongIM.getInstance().setSendMessageListener(mySendMessageListener);
		progressbar.showWithStatus("正在加载...");
		getZixunData();
		initEvent();
	}

	private void initEvent() {
		initIndicator();
		gv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {//下拉刷新
				// Page 1 replaces the list instead of appending to it, so the old items are
				// dropped before the request goes out.
				page=1;
				listitem.clear();
				getZixunData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {//上拉加载
				// Advanced before the request so that pageNums names the next page. For example, 1
				// becomes 2.
				page++;
				getZixunData();
			}
		});
	}
	private void initIndicator(){
		// (true, false) selects the header layout used for the pull down, and (false, true) below
		// selects the footer used for the pull up.
		ILoadingLayout startLabels = gv_list.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉可以刷新...");
		startLabels.setRefreshingLabel("正在刷新...");
		startLabels.setReleaseLabel("松开刷新...");
		ILoadingLayout endLabels = gv_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多...");
		endLabels.setRefreshingLabel("正在加载...");
		endLabels.setReleaseLabel("松开加载更多...");
	}
	private void getZixunData(){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", getUID());
		params.addBodyParameter("token", getToken());
		params.addBodyParameter("pageNums", page+"");
		Log.i("BaseActivity", "***********************获取数据url=http://203.0.113.11:8080/online/sky/getFreeConsultList?uid="+getUID());
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.11:8080/online/sky/getFreeConsultList", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String s) {
				ToastUtil.showToast(getApplicationContext(), "网络失败");
				// The guard keeps page at 1 or more. For example, a failed pull up from 2 to 3
				// drops it back to 2, while a failed page 1 stays at 1.
				if(page>1){
					page--;
				}
				progressbar.dismiss();
				// Both callbacks must end the refresh, or the pull indicator stays visible.
				gv_list.onRefreshComplete();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				progressbar.dismiss();
				String result = responseInfo.result;
				Log.i("BaseActivity", "***********************获取数据result="+result);
				// An empty or malformed body counts as no data, but control still reaches showView
				// and onRefreshComplete below.
				if(TextUtils.isEmpty(result)||!JsonUtils.isGoodJson(result)){
					ToastUtil.showToast(getApplicationContext(), "暂无数据！");
				}else{
					// Builds the generic type ModelC<ZixunDataC> so Gson can fill the wrapper's
					// result field with the right class.
					ParameterizedType type = JsonUtils.getType(ModelC.class, ZixunDataC.class);
					Gson gson = new Gson();
					ModelC<ZixunDataC> info = gson.fromJson(result, type);
					// Only the code "0" counts as success. A null parse or any other code shows
					// the no-data toast.
					if(info==null||!"0".equals(info.getCode())){
						ToastUtil.showToast(getApplicationContext(), "暂无数据！");
					}else {
						String answer = info.getResult().getAnswer();
						String ask = info.getResult().getAsk();
						String parcent = info.getResult().getParcent();
						if(TextUtils.isEmpty(parcent)){
							// A blank completeness value is shown as "无" so the label never ends
							// empty.
							parcent="无";
						}
						String b_nums = info.getResult().getB_nums();
						String current_m = info.getResult().getCurrent_m();
						// The result holds a paging object whose own list field carries the items
						// of this page.
						List<ZixunItem> list = info.getResult().getList().getList();
						// For example, ask "3" and answer "2" produce "3次免费咨询，2次免费回复服务！".
						tv_num.setText(ask+"次免费咨询，"+answer+"次免费回复服务！");
						tv_info.setText("您的病历完善程度："+parcent+"     血压数据："+b_nums+"条"+"\n"+"当前用药："+current_m);
						// An empty or null page appends nothing and shows a toast. The page
						// counter is not rolled back on this path.
						if(list!=null&&list.size()>0){
							listitem.addAll(list);
						}else{
							ToastUtil.showToast(getApplicationContext(), "暂无数据！");
						}
					}
				}
				// Runs on every success, including the no-data cases, so the adapter is created on
				// the first response.
				showView();
				gv_list.onRefreshComplete();
			}
		});
	}
	protected void showView() {
		// The adapter is created only once, and later loads just notify it because it already
		// holds listitem.
		if(zixunAdapter==null){
			zixunAdapter = new ZixunAdapter(this, listitem);
			gv_list.setAdapter(zixunAdapter);
		}else{
			zixunAdapter.notifyDataSetChanged();
		}
	}
	
	private void findDoctor() {
		progressbar.showWithStatus("正在联系医生...");
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		// This request sends the user id under "id", while the list request uses "uid".
		params.addBodyParameter("id", getUID());
		params.addBodyParameter("token", getToken());
		utils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.11:8080/online/reall/freeConsult", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException e, String s) {
						ToastUtil.showToast(getApplicationContext(), "网络失败");
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						progressbar.dismiss();
						String result = responseInfo.result;
						Log.i("BaseActivity", "***********************获取数据result="+result);
						if(TextUtils.isEmpty(result)||!JsonUtils.isGoodJson(result)){
							ToastUtil.showToast(getApplicationContext(), "联系不到客服医生，请稍后重试！");
							return;
						}
						ParameterizedType type = JsonUtils.getType(ModelC.class, FreeDoctor.class);
						Gson gson = new Gson();
						ModelC<FreeDoctor> info = gson.fromJson(result, type);
						if(info==null||!"0".equals(info.getCode())){
							ToastUtil.showToast(getApplicationContext(), "联系不到客服医生，请稍后重试！");
						}else {
							String doc_id = info.getResult().getDoc_id();
							if(!TextUtils.isEmpty(doc_id)){
								// The flag has to be "1" before the chat opens so that onSent
								// reports the text messages sent in it.
								SPUtil.setStringValue(getApplicationContext(), "freezixun", "1");
			                    // Opens a private chat with the returned doctor id, titled "客服医生".
			                    RongIM.getInstance().startPrivateChat(ZixunConnectActivity.this, doc_id, "客服医生");
							}else {
								ToastUtil.showToast(getApplicationContext(), "联系不到客服医生，请稍后重试！");
							}
						}
					}
				});
	}
	
	@OnClick({R.id.iv_zixun})
	private void iv_zixun(View view) {
		findDoctor();
	}
	
	@OnClick({R.id.iv_doselfcase})
	private void iv_doselfcase(View view) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), SelfCaseActivity.class);
		startActivity(intent);
	}
	
	@OnClick({R.id.tv_copy})
	private void tv_copy(View view) {
		ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// Puts a fixed string on the clipboard through ClipboardManager.setText.
		cmb.setText("123456789");
		ToastUtil.showToast(getApplicationContext(), "群号复制成功");
	}
	
	@OnClick({R.id.back_button})
	private void click_back_button(View view) {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resetting the flag stops onSent from reporting text messages sent after this screen is
		// gone.
		SPUtil.setStringValue(getApplicationContext(), "freezixun", "0");
		if(mySendMessageListener!=null){
			// Removes the global listener so the SDK no longer calls back into a destroyed
			// activity.
			RongIM.getInstance().setSendMessageListener(null);
			mySendMessageListener=null;
		}
	}
	/**
	 * The SDK calls this listener around every message sent while it is registered, not just
	 * messages from this screen.
	 */
	private class MySendMessageListener implements RongIM.OnSendMessageListener {
        
        // 消息发送前回调
        @Override
        public Message onSend(Message message) {
            // Returns the message unchanged, so sending goes ahead as composed.
            return message;
        }
        
        // 消息发送后回调，这里会传过来 Message 和 发送消息状态
        @Override
        public boolean onSent(Message message, RongIM.SentMessageErrorCode code) {
            // 发送失败时暂不做处理
            if (message.getSentStatus() == Message.SentStatus.FAILED) {
                if (code == RongIM.SentMessageErrorCode.NOT_IN_CHATROOM
                        || code == RongIM.SentMessageErrorCode.NOT_IN_DISCUSSION
                        || code == RongIM.SentMessageErrorCode.NOT_IN_GROUP
                        || code == RongIM.SentMessageErrorCode.REJECTED_BY_BLACKLIST) {

                } else {
                }
            }
            // 按消息类型分别记录日志
            Log.d(("BaseActivity"),
                    "发送消息发送人SenderUserId是:" + message.getSenderUserId());
            Log.d(("BaseActivity"),
                    "发送消息目标TargetId是:" + message.getTargetId());
            Log.d(("BaseActivity"),
                    "发送消息UId是:" + message.getUId());
            // 文本消息
            MessageContent messageContent = message.getContent();
            // Only text content is reported. Image, voice and rich messages are just logged.
            if (messageContent instanceof TextMessage) {
                TextMessage textMessage = (TextMessage) messageContent;
                // 免费咨询会话中的文本消息需上报保存
                if(SPUtil.getStringValue(getApplicationContext(), "freezixun").equals("1")){
                	// Reports the sender, target and text to the server, but only while the flag
                	// is "1", between a successful doctor lookup and onDestroy.
                	NetWorkingService.saveFreeCounsel(ZixunConnectActivity.this, message.getSenderUserId(), message.getTargetId(), textMessage.getContent());
                	}
                Log.d("BaseActivity","onSent-TextMessage:" + textMessage.getContent());
            } else if (messageContent instanceof ImageMessage) { // 图片消息
                ImageMessage imageMessage = (ImageMessage) messageContent;
                Log.d("BaseActivity","onSent-ImageMessage:" + imageMessage.getRemoteUri());
            } else if (messageContent instanceof VoiceMessage) { // 语音消息
                VoiceMessage voiceMessage = (VoiceMessage) messageContent;
                Log.d("BaseActivity","onSent-voiceMessage:"
                        + voiceMessage.getUri().toString());
            } else if (messageContent instanceof RichContentMessage) { // 图文消息
                RichContentMessage richContentMessage = (RichContentMessage) messageContent;
                Log.d("BaseActivity","onSent-RichContentMessage:"
                        + richContentMessage.getContent());
            } else {
                Log.d("BaseActivity","onSent-其他消息，自己来判断处理");
            }
            return false;
        }

    }
	
}
