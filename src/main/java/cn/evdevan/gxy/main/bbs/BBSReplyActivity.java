/*
 * Shows one forum post passed in through the launching Intent, with a paged reply list loaded from
 * the server underneath it, and lets the user like, pin or delete the post and add or delete
 * replies. onCreate reads the post id (mid) and the post's position from the extras, sets up the
 * pull-to-refresh grid, starts the first reply fetch and then fills the post header in setData.
 * Every server action is a POST through xUtils HttpUtils, parsed with Gson, and a code of "0"
 * counts as success. The replies live in listitem, which getDate appends to, refresh clears,
 * excuedelete removes from and the adapter reads; page holds the page number to request.
 * Reply-count changes go out as broadcasts carrying mid, and like changes go out as an EventBus
 * OperateEvent.
 */
package cn.evdevan.gxy.main.bbs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evdevan.gxy.BaseActivity;
import cn.evdevan.gxy.R;
import cn.evdevan.gxy.ViewPagerActivity;
import cn.evdevan.gxy.adapter.PicGvAdapter;
import cn.evdevan.gxy.bean.BBSItem;
import cn.evdevan.gxy.bean.BBSReply;
import cn.evdevan.gxy.bean.BBSReplyListCC;
import cn.evdevan.gxy.bean.CommonC;
import cn.evdevan.gxy.bean.ModelC;
import cn.evdevan.gxy.event.OperateEvent;
import cn.evdevan.gxy.inter.RefreshListener;
import cn.evdevan.gxy.myview.CircularImage;
import cn.evdevan.gxy.myview.MyGridView;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.LogUtil;
import cn.evdevan.gxy.util.SPUtil;
import cn.evdevan.gxy.util.ToastUtil;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements RefreshListener so refresh and addNum can be called through that interface; showview
 * passes the activity itself into BbsReplyAdapter.
 */
public class BBSReplyActivity extends BaseActivity implements RefreshListener{
	/**
	 * bitmapUtils and config are created in onCreate before setData runs, because setData uses
	 * them to load the author's avatar; the same placeholder drawable appears while loading and on
	 * failure.
	 */
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig config;
	/**
	 * Stays null until the first reply fetch ends, whether it succeeds or fails; showview creates
	 * it once and only notifies it after that.
	 */
	private BbsReplyAdapter bbsReplyAdapter=null;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.et_content)
	private EditText et_content;
	/**
	 * Holds the replies shown in gv_list across every loaded page; the adapter gets this same list
	 * instance, so changes show up after notifyDataSetChanged.
	 */
	private List<BBSReply> listitem = new ArrayList<BBSReply>();
	@ViewInject(R.id.tv_top_status)
	private TextView tv_top_status;
	@ViewInject(R.id.tv_zd)
	private TextView tv_zd;
	@ViewInject(R.id.tv_del)
	private TextView tv_del;
	@ViewInject(R.id.iv_user_img)
	private CircularImage iv_user_img;
	@ViewInject(R.id.tv_user_name)
	private TextView tv_user_name;
	@ViewInject(R.id.tv_content)
	private TextView tv_content;
	@ViewInject(R.id.tv_fb_time)
	private TextView tv_fb_time;
	@ViewInject(R.id.tv_hf_nums)
	private TextView tv_hf_nums;
	@ViewInject(R.id.tv_zan_nums)
	private TextView tv_zan_nums;
	@ViewInject(R.id.iv_zan_nums)
	private ImageView iv_zan_nums;
	@ViewInject(R.id.ll_zan)
	private LinearLayout ll_zan;
	@ViewInject(R.id.gridView)
    private MyGridView gridView;//图片列表
	@ViewInject(R.id.gv_list)
	private PullToRefreshGridView gv_list;//回复列表
	@ViewInject(R.id.tv_expand_or_collapse)
	private TextView expandOrCollapse;
	
	/**
	 * One-based page number sent as page_nums; pull-up raises it before fetching, a failed fetch
	 * lowers it again when it is above 1, and refresh resets it to 1.
	 */
	private int page = 1;
	public SVProgressHUD progressbar;
	/**
	 * The post deserialized from the "item" extra in setData; its like count, like flag and reply
	 * count are changed here as the user acts, so later handlers read the updated values.
	 */
	private BBSItem item;
	/**
	 * The pin button's label as the layout defines it, captured before setData may change it, so
	 * excueTop can restore it after an unpin.
	 */
	private CharSequence zdText;
	/**
	 * Both keep their defaults, "" and -1, when the Intent has no extras; addposition is the
	 * post's position in the calling list and is used as the key into mTextStateList and in the
	 * OperateEvent.
	 */
	private String mid = "";
	private int addposition = -1;
	/**
	 * Maps a position to one of the STATE_ constants; a missing key reads as STATE_UNKNOW, which
	 * makes setData measure the text before choosing collapsed or not.
	 */
	private SparseArray<Integer> mTextStateList;  //保存列表中TextView的展开闭合状态
	private final int MAX_LINE_COUNT = 3; //最大显示行数
	private final int STATE_UNKNOW = -1;
	private final int STATE_NOT_OVERFLOW = 1;
	private final int STATE_COLLAPSED = 2;
	private final int STATE_EXPANDED = 3;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must run before setContentView, because Android rejects window
		// features requested after content has been added.
		setContentView(R.layout.bbs_reply);
		progressbar = new SVProgressHUD(this);
		// Fills every @ViewInject field and binds the @OnClick methods; before this line all view
		// fields are null, so title, initEvent and setData must come after it.
		ViewUtils.inject(this); 
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			mid = bundle.getString("mid");
			addposition = bundle.getInt("position");
		}
		title.setText("留言列表");
		initEvent();
		// The HUD shown here is dismissed by showview once the fetch ends on either path.
		progressbar.showWithStatus("正在加载...");
		getDate();
		bitmapUtils = new BitmapUtils(this);
		config = new BitmapDisplayConfig();
		config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.mine_head));
		config.setLoadingDrawable(getResources().getDrawable(R.drawable.mine_head));

		// mTextStateList must exist before setData reads it.
		mTextStateList = new SparseArray<Integer>();
		setData();
	}

	/**
	 * Fills the post header from the "item" extra and attaches the pin, delete, like,
	 * image-preview and expand handlers; zd, qx and iszan are string flags where "1" means set.
	 * zd, qx and userid are read with equals on the value itself, so each must be non-null.
	 */
	private void setData(){
			item = (BBSItem) getIntent().getSerializableExtra("item");
			final String id = item.getId();
			final String userid = item.getUserid();
			String user_img = item.getUser_img();
			int zanCount = item.getZanCount();
			String iszan = item.getIszan();
			// Concatenated to a String because setText(int) would treat the number as a string
			// resource id.
			tv_zan_nums.setText(zanCount+"");
			if(!TextUtils.isEmpty(user_img)){
				bitmapUtils.display(iv_user_img, user_img, config);
			}
			tv_user_name.setText(item.getUser_name());
			String now = item.getNow_();
			if(!TextUtils.isEmpty(now)){
				tv_fb_time.setText(now);
			}
			tv_hf_nums.setText(item.getHf_nums());
			final List img = item.getImg();
			// When the post has no images the grid keeps the visibility set in the layout.
			if(img != null && img.size()>0){
				gridView.setVisibility(View.VISIBLE);
				gridView.setAdapter(new PicGvAdapter(this, img));
			}
			// "1" shows the liked icon in green and "0" the unliked icon in grey; any other value
			// leaves the layout's defaults.
			if("1".equals(iszan)){
				iv_zan_nums.setBackgroundResource(R.drawable.bbs_zan);
				tv_zan_nums.setTextColor(Color.parseColor("#00D59D"));
			}else if("0".equals(iszan)){
				iv_zan_nums.setBackgroundResource(R.drawable.bbs_zan_no);
				tv_zan_nums.setTextColor(Color.parseColor("#9E9E9E"));
			}
			final String zd = item.getZd();
			// The tag holds the current pin state as "1" or "0"; the click handler reads the tag,
			// not item, and excueTop rewrites it only after the server succeeds, so the next tap
			// toggles from the confirmed state.
			tv_zd.setTag(zd);
			zdText = tv_zd.getText();
			if(zd.equals("1")){
				
			}else{
				
			}
			
			//如果可以删除或者置顶
			String qx = item.getQx();
			// qx "1" lets the user both pin and delete; otherwise only the post's author, whose
			// userid matches the stored uid, gets the delete button.
			if(qx.equals("1")){
				tv_del.setVisibility(View.VISIBLE);
				tv_zd.setVisibility(View.VISIBLE);
				if(zd.equals("1")){
					tv_zd.setText("取消置顶");
				}
			}else{
				if(userid.equals(SPUtil.getStringValue(getApplicationContext(),
						"uid"))){	
					tv_del.setVisibility(View.VISIBLE);
				}
			}
			
			//置顶和删除监听
			tv_zd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tag "1" means pinned, so the tap unpins (ishide false); any other tag pins.
					if("1".equals(tv_zd.getTag())){
						excueTop(id, false);
					}else{
						excueTop(id, true);
					}
				}
			});
			tv_del.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					deleteDetail(id,addposition);
				}
			});
			//----------点赞监听------------------------------------------------------------------
			ll_zan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int count = item.getZanCount();
					if("0".equals(item.getIszan())){
						iv_zan_nums.setBackgroundResource(R.drawable.bbs_zan);
						tv_zan_nums.setTextColor(Color.parseColor("#00D59D"));
						item.setZanCount(count+1);
						item.setIszan("1");
						addZan(id,addposition,count+1);
					}else if("1".equals(item.getIszan())){
						iv_zan_nums.setBackgroundResource(R.drawable.bbs_zan_no);
						tv_zan_nums.setTextColor(Color.parseColor("#9E9E9E"));
						if(count>0){
							item.setZanCount(count-1);
							item.setIszan("0");
							cacelZan(id,addposition,count-1);
						}
					}
					tv_zan_nums.setText(""+item.getZanCount());
					// Posts the updated item with addposition so subscribers can copy the new like
					// state into their own list.
					EventBus.getDefault().post(
							new OperateEvent(863, addposition,item));
				}
			});
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int positon, long rowId) {
					// Opens the image viewer with the whole image list under "piclist" and the
					// tapped index under "item".
					Intent intent = new Intent(mContextBase,
							ViewPagerActivity.class);
					intent.putExtra("piclist",(Serializable) img);
					Bundle bundle = new Bundle();
					bundle.putInt("item", positon);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			//----------------------------------------
			int state = mTextStateList.get(addposition, STATE_UNKNOW);
			if (state == STATE_UNKNOW) {
				// The listener removes itself on its first pre-draw, because setMaxLines below
				// triggers another layout pass that would otherwise call it again. By that point
				// the text has been laid out with no line limit, so getLineCount is the full
				// count. Example: 5 lines are clamped to MAX_LINE_COUNT, the expand label shows
				// and the state becomes COLLAPSED; 3 lines hide the label and store NOT_OVERFLOW.
				// Returning true lets this frame draw.
				tv_content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						tv_content.getViewTreeObserver().removeOnPreDrawListener(this);
						if (tv_content.getLineCount() > MAX_LINE_COUNT) {
							tv_content.setMaxLines(MAX_LINE_COUNT);
							expandOrCollapse.setVisibility(View.VISIBLE);
							expandOrCollapse.setText("全文");
							mTextStateList.put(addposition, STATE_COLLAPSED);
						} else {
							expandOrCollapse.setVisibility(View.GONE);
							mTextStateList.put(addposition, STATE_NOT_OVERFLOW);
						}
						return true;
					}
				});

				// The line limit is lifted before setting the text so the measurement above counts
				// every line.
				tv_content.setMaxLines(Integer.MAX_VALUE);
				tv_content.setText(item.getContent());
			} else {
				// Reapplies a stored state without measuring again.
				switch (state) {
					case STATE_NOT_OVERFLOW:
						expandOrCollapse.setVisibility(View.GONE);
						break;

					case STATE_COLLAPSED:
						tv_content.setMaxLines(MAX_LINE_COUNT);
						expandOrCollapse.setVisibility(View.VISIBLE);
						expandOrCollapse.setText("全文");
						break;

					case STATE_EXPANDED:
						tv_content.setMaxLines(Integer.MAX_VALUE);
						expandOrCollapse.setVisibility(View.VISIBLE);
						expandOrCollapse.setText("收起");
						break;
				}
				tv_content.setText(item.getContent());
			}

			expandOrCollapse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggles only between COLLAPSED and EXPANDED; with NOT_OVERFLOW or no stored
					// state a tap does nothing.
					int state1 = mTextStateList.get(addposition, STATE_UNKNOW);
					if (state1 == STATE_COLLAPSED) {
						tv_content.setMaxLines(Integer.MAX_VALUE);
						expandOrCollapse.setText("收起");
						mTextStateList.put(addposition, STATE_EXPANDED);
					} else if (state1 == STATE_EXPANDED){
						tv_content.setMaxLines(MAX_LINE_COUNT);
						expandOrCollapse.setText("全文");
						mTextStateList.put(addposition, STATE_COLLAPSED);
					}
				}
			});
	}
	/**
	 * Sends the like with the token, the stored uid and the post id. A code of "0" shows a
	 * confirmation toast and other replies are silent. On failure it shows an error toast and
	 * calls showview, which rebinds the reply list and dismisses the HUD.
	 */
	public void addZan(String id,final int position,int zanCount) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", getToken());
		params.addQueryStringParameter("userid", SPUtil.getStringValue(getApplicationContext(), "uid"));
		params.addQueryStringParameter("id", id);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/picon/addZan",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast(getApplicationContext(), "获取数据失败");
						showview();
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtil.showLog("BaseActivity",
								"************************结果是result=" + result);
						if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
							Type type = new TypeToken<Map<?, ?>>() {}.getType();
							Gson gson = new Gson();
							Map<?, ?> map = gson.fromJson(result, type);
							if(map != null && map.size()>0){
								// Concatenating with "" turns whatever type Gson produced for code
								// into text, so the check passes only when its string form is
								// exactly 0.
								if("0".equals(""+map.get("code"))){
									ToastUtil.showToast(getApplicationContext(),"您已点赞");
								}
							}
						}
					}
				});
	}
	/**
	 * Mirrors addZan for withdrawing a like, with the same parameters, success check and failure
	 * path.
	 */
	public void cacelZan(String id,final int position,int zanCount) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", getToken());
		params.addQueryStringParameter("userid", SPUtil.getStringValue(getApplicationContext(), "uid"));
		params.addQueryStringParameter("id", id);
		httpUtils.send(HttpRequest.HttpMethod.POST,"http://203.0.113.10:8080/online/picon/cacelZan",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast(getApplicationContext(), "获取数据失败");
						showview();
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtil.showLog("BaseActivity",
								"************************结果是result=" + result);
						if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
							Type type = new TypeToken<Map<?, ?>>() {}.getType();
							Gson gson = new Gson();
							Map<?, ?> map = gson.fromJson(result, type);
							if(map != null && map.size()>0){
								if("0".equals(""+map.get("code"))){
									ToastUtil.showToast(getApplicationContext(),"您已取消点赞");
								}
							}
						}
					}
				});
	}
	/**
	 * Asks for confirmation before deleting the post itself; only the positive button sends the
	 * request, and the negative one just closes the dialog.
	 */
	public void deleteDetail(final String id,final int delposition) {
		new AlertDialog.Builder(this)
				.setTitle("温馨提示")
				.setMessage("你确定要删除吗？")
				.setPositiveButton(getResources().getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								excuedeletePublish(id);
							}
						})
				.setNegativeButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
	}
	/**
	 * On success it sets RESULT_OK and finishes, so the caller can drop the post from its list.
	 * The HUD is dismissed on every path. The isEmpty and isGoodJson checks short-circuit before
	 * Gson parses anything.
	 */
	private void excuedeletePublish(String id) {
		progressbar.showWithStatus("正在删除...");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("token", getToken());
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/picon/delPublish", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(getApplicationContext(), "删除失败，请检测网络");
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				progressbar.dismiss();
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)
						&& "0".equals(new Gson().fromJson(result, CommonC.class).getCode())) {
					ToastUtil.showToast(getApplicationContext(), "删除成功");
					setResult(RESULT_OK);
					finish();
				} else {
					ToastUtil.showToast(getApplicationContext(), "删除失败");
				}
			}
		});
	}
	/**
	 * ishide true calls the pin endpoint and false the unpin endpoint, sending id, the stored uid
	 * as user, and the token.
	 */
	public void excueTop(String id, final boolean ishide) {
			progressbar.showWithStatus("正在处理...");
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("id", id);
			params.addQueryStringParameter("user",SPUtil.getStringValue(getApplicationContext(), "uid") );
			params.addQueryStringParameter("token", getToken());
			String fullUrl = "http://203.0.113.10:8080/online/picon/cancelTopBbsPublish";
			if(ishide){
				fullUrl = "http://203.0.113.10:8080/online/picon/topBbsPublish";
			}
	        httpUtils.send(HttpRequest.HttpMethod.POST, fullUrl,
	                        params, new RequestCallBack<String>() {
	                                @Override
	                                public void onFailure(HttpException error, String msg) {
	                                		ToastUtil.showToast(getApplicationContext(), "删除失败，请检测网络");
	    									progressbar.dismiss();
	                                }
	
	                                @Override
	                                public void onSuccess(ResponseInfo<String> responseInfo) {
	                                        String result = responseInfo.result;
	                                        if(!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)){
	                                        	CommonC common = new Gson().fromJson(result, CommonC.class);
	                            				if(common != null && "0".equals(common.getCode())){
	                            					// After a confirmed change it flips the tag and
	                            					// label, restoring zdText on unpin. refresh then
	                            					// reloads the replies, and the showview at the end
	                            					// of that fetch dismisses this HUD.
	                            					tv_zd.setTag(ishide ? "1" : "0");
	                            					tv_zd.setText(ishide ? "取消置顶" : zdText);
	                            					refresh();
	                            				}else{
	                            					ToastUtil.showToast(getApplicationContext(), "删除失败");
	            									progressbar.dismiss();
	                            				}
	                                        }else{
	                                        	ToastUtil.showToast(getApplicationContext(), "删除失败");
		            							progressbar.dismiss();
	                                        }
	                                }
	                        });
	}
	
	//---------------获取回复列表----------------------------------------
		private void getDate() {
			// Requests page `page` of replies for mid and appends them to listitem; an empty or
			// missing list leaves it unchanged. Every outcome ends in showview, which updates the
			// grid and stops the refresh indicator.
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("id", mid);
			params.addQueryStringParameter("page_nums", ""+page);
			params.addQueryStringParameter("token", getToken());
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"http://203.0.113.10:8080/online/picon/getReplyById", params, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							// Undoes the increment made by pull-up, so the next pull-up asks for
							// the same page again. Example: page 3 fails, page drops to 2, and the
							// next pull-up requests 3.
							if(page>1){
								page=page-1;
							}
							ToastUtil.showToast(getApplicationContext(), "获取数据失败");
							showview();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							
							if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
								// Builds the parameterized type ModelC<BBSReplyListCC>, because
								// Gson needs the full generic type to deserialize the result field
								// as BBSReplyListCC.
								ParameterizedType type = JsonUtils.getType(ModelC.class, BBSReplyListCC.class);
								Gson gson = new Gson();
								ModelC<BBSReplyListCC> model = gson.fromJson(result,type);
								if(model != null && "0".equals(model.getCode())){
									BBSReplyListCC m = (BBSReplyListCC) model.getResult();
									// With code "0", result and its reply object are expected to
									// be present, since they are dereferenced without checks.
									List<BBSReply> list = m.getReply().getList();
									if(list != null && list.size()>0){
										listitem.addAll(list);
									}
								}else{
									ToastUtil.showToast(getApplicationContext(), "获取数据失败");
								}
							}else{
								ToastUtil.showToast(getApplicationContext(), "获取数据失败");
							}
							showview();
						}
					});
		}

		/**
		 * Attaches the adapter on the first call and only notifies it afterwards.
		 * onRefreshComplete ends any pull animation, and the HUD is dismissed here for the fetch
		 * paths.
		 */
		private void showview() {
				if(bbsReplyAdapter == null){
					bbsReplyAdapter = new BbsReplyAdapter(this,this,listitem);
					gv_list.setAdapter(bbsReplyAdapter);
				}else{
					bbsReplyAdapter.notifyDataSetChanged();
				}
				gv_list.onRefreshComplete();
			progressbar.dismiss();
		}
		//-----------------------------------------------------------

		@OnClick(R.id.back_button)
		private void click_back_button(View v) {
			this.finish();
		}
		/**
		 * Pull-down reloads from page 1 through refresh, and pull-up moves to the next page.
		 */
		private void initEvent() {
			gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long rowId) {
					
				}
			});
			 initIndicator();
			//-------------------------刷新--------------------------------
			gv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
					refresh();
				}
				@Override
				public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
					// The page is raised before fetching; getDate lowers it again if the request
					// fails.
					page++;
					getDate();
				}
			});
		}
		private void initIndicator() {
			// The (true, false) proxy sets the pull-down header labels, and (false, true) sets the
			// pull-up footer labels.
			ILoadingLayout startLabels = gv_list.getLoadingLayoutProxy(true, false);
			startLabels.setPullLabel("下拉可以刷新...");
			startLabels.setRefreshingLabel("正在刷新...");
			startLabels.setReleaseLabel("松开刷新...");

			ILoadingLayout endLabels = gv_list.getLoadingLayoutProxy(false, true);
			endLabels.setPullLabel("上拉加载更多...");
			endLabels.setRefreshingLabel("正在加载...");
			endLabels.setReleaseLabel("松开加载更多...");
		}
		
		/**
		 * Only empty input is rejected here; text made only of spaces has a non-zero length and is
		 * sent.
		 */
		@OnClick(R.id.tv_send)
		private void tv_send(View v){
			String content = et_content.getText().toString();
			if(TextUtils.isEmpty(content)){
				Toast.makeText(getApplicationContext(), "发送内容不能为空", Toast.LENGTH_SHORT).show();
				return ;
			}
			reply(content);
		}
		
		/**
		 * Sends the content in a form body declared as UTF-8 so that non-ASCII text survives, with
		 * mid, uid and token as query parameters. configCurrentHttpCacheExpiry sets the xUtils
		 * cache expiry for this request to 1000 ms.
		 */
		private void reply(String content) {
			progressbar.showWithStatus("正在提交");
			HttpUtils httpUtils = new HttpUtils();
			String uid = SPUtil.getStringValue(getApplicationContext(), "uid");
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("mid", mid);
			params.addQueryStringParameter("uid", uid);
			params.addBodyParameter("content",content);
			params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
			params.addQueryStringParameter("token", getToken());
			httpUtils.configCurrentHttpCacheExpiry(1000);
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/picon/addReply",
					params, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							ToastUtil.showToast(getApplicationContext(),"发布失败");
							progressbar.dismiss();
						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
								CommonC common = new Gson().fromJson(result, CommonC.class);
								String description = common.getDescription();
								if(common != null && "0".equals(common.getCode())){
									et_content.setText("");
									// On success it clears the input, reloads page 1 so the new
									// reply appears, and broadcasts "action.addNum" with mid so
									// other screens can raise their count. hf_nums must parse as
									// an integer; for example "4" becomes "5".
									refresh();
									Intent intent = new Intent();
									intent.setAction("action.addNum");
									intent.putExtra("mid", mid);
									sendBroadcast(intent);
									ToastUtil.showToast(getApplicationContext(), "发布成功");
									item.setHf_nums(""+(Integer.valueOf(item.getHf_nums()).intValue()+1));
									tv_hf_nums.setText(item.getHf_nums());
									progressbar.dismiss();
								}else{
									ToastUtil.showToast(getApplicationContext(), description);
									progressbar.dismiss();
								}
							}else{
								ToastUtil.showToast(getApplicationContext(), "发布失败");
								progressbar.dismiss();
							}
						}
					});
		}
		/**
		 * Clears listitem right away but notifies the adapter only when the fetch ends in
		 * showview; pull-down, pinning and replying all come through here.
		 */
		@Override
		public void refresh() {
			page = 1;
			listitem.clear();
			getDate();
		}
		/**
		 * Asks for confirmation before deleting one reply; delposition is its index in listitem.
		 */
		public void delete(final String id, final int delposition) {
			new AlertDialog.Builder(this)
					.setTitle("温馨提示")
					.setMessage("你确定要删除吗？")
					.setPositiveButton(getResources().getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									excuedelete(id, delposition);
								}
							})
					.setNegativeButton(getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create().show();
		}
		/**
		 * On success it removes the reply at delposition, so that index must still point to the
		 * same reply. It then broadcasts "action.jianNum" with mid and lowers the local reply
		 * count, for example from "5" to "4". The HUD is dismissed on every path.
		 */
		private void excuedelete(String id, final int delposition) {
			progressbar.showWithStatus("正在删除...");
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("id", id);
			params.addQueryStringParameter("token", getToken());
	        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/picon/delReply",
	                        params, new RequestCallBack<String>() {
	                                @Override
	                                public void onFailure(HttpException error, String msg) {
	                                		ToastUtil.showToast(getApplicationContext(), "删除失败，请检测网络");
	    									progressbar.dismiss();
	                                }
	
	                                @Override
	                                public void onSuccess(ResponseInfo<String> responseInfo) {
	                                        String result = responseInfo.result;
	                                        LogUtil.showLog("BaseActivity","删除回复数据   *************************************"+result);
	                                        if(!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)){
	                                        	CommonC common = new Gson().fromJson(result, CommonC.class);
	                            				if(common != null && "0".equals(common.getCode())){
	                            					listitem.remove(delposition);
	                            					bbsReplyAdapter.notifyDataSetChanged();
	    											Intent intent = new Intent();
	    											intent.setAction("action.jianNum");
	    											intent.putExtra("mid", mid);
	    											sendBroadcast(intent);
	    											ToastUtil.showToast(getApplicationContext(), "删除成功");
	    											item.setHf_nums(""+(Integer.valueOf(item.getHf_nums()).intValue()-1));
	    											tv_hf_nums.setText(item.getHf_nums());
	    											progressbar.dismiss();
	                            				}else{
	                            					ToastUtil.showToast(getApplicationContext(), "删除失败");
	            									progressbar.dismiss();
	                            				}
	                                        }else{
	                                        	ToastUtil.showToast(getApplicationContext(), "删除失败");
		            							progressbar.dismiss();
	                                        }
	                                }
	                        });
		}
		@Override
		public void addNum(int position, boolean isAdd) {
			
		}
	}
