/*
 * Shows the replies to one board message and lets the user post or delete replies, each through an
 * asynchronous POST that carries the host's token. Replies load page by page into the shared
 * listitem list: a pull up appends the next page, and a pull down clears the list and starts again
 * at page 1. The host must implement RefreshListener and be a BBSActivity. Its progress bar is
 * shown before each request and dismissed in every callback, and addNum reports each successful
 * post or delete for the item at addposition. onCreateView reads mid and position from the
 * arguments before the first load, so each request targets that message.
 */
package cn.evdevan.gxy.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evdevan.gxy.BBSActivity;
import cn.evdevan.gxy.R;
import cn.evdevan.gxy.main.bbs.BbsReplyAdapter;
import cn.evdevan.gxy.bean.BBSReply;
import cn.evdevan.gxy.bean.BBSReplyListCC;
import cn.evdevan.gxy.bean.CommonC;
import cn.evdevan.gxy.bean.ModelC;
import cn.evdevan.gxy.inter.RefreshListener;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 回复
 */
@SuppressLint("NewApi")
public class BBSReplyFragment extends BaseFragment {
	/**
	 * Host activity, cast in onCreate; it supplies the token and the progress bar that every
	 * request uses.
	 */
	private BBSActivity activity;
	@ViewInject(R.id.gv_list)
	private PullToRefreshGridView gv_list;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.et_content)
	private EditText et_content;
	private BbsReplyAdapter bbsReplyAdapter = null;
	/**
	 * Rows gathered from every page loaded so far; getDate appends to it, and refresh and
	 * excuedelete are the only code that shrinks it.
	 */
	private List<BBSReply> listitem = new ArrayList<BBSReply>();
	/**
	 * Page number sent as page_nums; starts at 1, rises by one per pull up and returns to 1 on
	 * refresh.
	 */
	private int page = 1;

	private RefreshListener mCallback;
	/**
	 * Id of the message whose replies are shown; sent as id when loading and as mid when posting,
	 * and stays empty if no arguments were given.
	 */
	private String mid = "";
	/**
	 * Position passed in by the caller and handed back unchanged through addNum; -1 when no
	 * arguments were given.
	 */
	private int addposition = -1;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			mCallback = (RefreshListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement RefreshListener");
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onAttach runs before onCreate, so this second cast targets the same host that was
		// already checked for RefreshListener.
		activity = (BBSActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.bbs_reply, container, false);
		// Must run before the injected views are touched below, or title, back_button and gv_list
		// would still be null; it also binds the @OnClick methods.
		ViewUtils.inject(this, view);
		if (getArguments() != null) {
			mid = getArguments().getString("mid");
			addposition = getArguments().getInt("position");
		}
		title.setText("留言列表");
		back_button.setImageResource(R.drawable.icon_back);
		initEvent();

		// Shown before the first load; showview dismisses it on both success and failure.
		this.activity.progressbar.showWithStatus("正在加载...");
		getDate();
		return view;
	}

	/**
	 * Fetches the current page and appends it rather than replacing, so restarting from page 1
	 * needs the list cleared first, as refresh does. An empty page adds nothing, but page keeps
	 * its raised value.
	 */
	private void getDate() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", mid);
		params.addQueryStringParameter("page_nums", page + "");
		params.addQueryStringParameter("token", activity.getToken());

		String url = "http://203.0.113.10:8080/online/picon/getReplyById";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String message) {
				ToastUtil.showToast(activity.getApplicationContext(), "获取数据失败");
				showview();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
					// Builds the generic type ModelC<BBSReplyListCC> so Gson can fill the wrapper
					// and its nested result.
					Type objectType = JsonUtils.getType(ModelC.class, BBSReplyListCC.class);
					ModelC<BBSReplyListCC> bbsReplyListC = new Gson().fromJson(result, objectType);
					// Code "0" marks success; a null parse or any other code shows the failure
					// toast, and showview still runs afterwards.
					if (bbsReplyListC != null && "0".equals(bbsReplyListC.getCode())) {
						List<BBSReply> tempListItem = bbsReplyListC.getResult().getReply().getList();
						if (tempListItem != null && tempListItem.size() > 0) {
							listitem.addAll(tempListItem);
						}

					} else {
						ToastUtil.showToast(activity.getApplicationContext(), "获取数据失败");
					}
				} else {

					ToastUtil.showToast(activity.getApplicationContext(), "获取数据失败");
				}

				showview();

			}
		});
	}

	/**
	 * Ends both the pull-to-refresh animation and the progress bar, so every load path must reach
	 * this method.
	 */
	private void showview() {
		if (bbsReplyAdapter == null) {
			gv_list.setAdapter(bbsReplyAdapter);
		} else {
			bbsReplyAdapter.notifyDataSetChanged();
		}
		gv_list.onRefreshComplete();
		this.activity.progressbar.dismiss();
	}

	/**
	 * 返回上一页
	 * 
	 * @param view
	 */
	@OnClick(R.id.back_button)
	private void click_back_button(View view) {
		FragmentManager fm = this.getFragmentManager();
		fm.popBackStack();
	}

	private void initEvent() {
		gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});

		initIndicator();
		// OnRefreshListener2 gives separate callbacks for each end. For example, with pages 1 and
		// 2 loaded, a pull up requests page 3 and appends it, while a pull down resets to page 1
		// and reloads from an empty list.
		gv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				refresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				page++;
				getDate();
			}

		});

	}

	/**
	 * Page and list are reset before the request is sent, so the page-1 response is not appended
	 * after the old rows.
	 */
	private void refresh() {
		page = 1;
		listitem.clear();
		getDate();
	}

	private void initIndicator() {

		ILoadingLayout startLabels = gv_list.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉可以刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("松开刷新...");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = gv_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载...");// 加载时
		endLabels.setReleaseLabel("松开加载更多...");// 上拉达到一定距离时，显示的提示
	}

	@OnClick(R.id.tv_send)
	private void tv_send(View view) {
		// TextUtils.isEmpty rejects only null or zero-length text, so whitespace-only content is
		// still sent.
		String content = et_content.getText().toString();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(activity.getApplicationContext(), "发送内容不能为空", Toast.LENGTH_SHORT).show();
		} else {

			reply(content);
		}

	}

	private void reply(String content) {
		this.activity.progressbar.showWithStatus("正在提交");
		HttpUtils http = new HttpUtils();
		String uid = SPUtil.getStringValue(activity.getApplicationContext(), "uid");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("mid", mid);
		params.addQueryStringParameter("uid", uid);
		// Only the content goes in the form-encoded UTF-8 body; mid, uid and token travel in the
		// query string.
		params.addBodyParameter("content", content);
		params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		params.addQueryStringParameter("token", activity.getToken());

		String url = "http://203.0.113.10:8080/online/picon/addReply";
		// Sets a cache expiry of 1000 ms on this HttpUtils instance before the post is sent.
		http.configCurrentHttpCacheExpiry(1000);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String message) {
				ToastUtil.showToast(activity.getApplicationContext(), "发布失败");
				activity.progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
					CommonC commonC = new Gson().fromJson(result, CommonC.class);

					String description = commonC.getDescription();
					// On code "0" the input is cleared, the list reloads from page 1 and the host
					// is told to add one. Any other code shows the server's description instead.
					if (commonC != null && "0".equals(commonC.getCode())) {
						et_content.setText("");
						refresh();
						// true marks an added reply, the counterpart of the false sent after a
						// delete.
						mCallback.addNum(addposition, true);// 刷新留言数量
						ToastUtil.showToast(activity.getApplicationContext(), "发布成功");
					} else {

						ToastUtil.showToast(activity.getApplicationContext(), description);
					}
				} else {

					ToastUtil.showToast(activity.getApplicationContext(), "发布失败");
				}
				activity.progressbar.dismiss();
			}
		});

	}

	/**
	 * 显示弹出对话框
	 */
	public void delete(final String id, final int delposition) {
		// Nothing is sent until the positive button runs excuedelete with the same id and
		// position; the negative button only closes the dialog.
		Dialog dialog = new AlertDialog.Builder(activity).setTitle("温馨提示").setMessage("你确定要删除吗？")
				.setPositiveButton(getResources().getString(R.string.confirm).toString(), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						excuedelete(id, delposition);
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
	 * 执行删除
	 * 
	 * @param id
	 * @param delposition
	 */
	private void excuedelete(String id, final int delposition) {
		// The progress bar stays up until one of the callbacks below dismisses it.
		this.activity.progressbar.showWithStatus("正在删除...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("token", activity.getToken());

		String url = "http://203.0.113.10:8080/online/picon/delReply";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String message) {
				ToastUtil.showToast(activity.getApplicationContext(), "删除失败，请检测网络");
				activity.progressbar.dismiss();

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// Logs the raw server response under the BaseFragment tag.
				Log.i("BaseFragment", "删除回复数据   *************************************" + result);
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
					CommonC commonC = new Gson().fromJson(result, CommonC.class);
					if (commonC != null && "0".equals(commonC.getCode())) {
						// Removes by index, so delposition must still point at the same row when
						// the response arrives. A refresh or new page in between shifts which row
						// is removed.
						listitem.remove(delposition);
						bbsReplyAdapter.notifyDataSetChanged();
						// false tells the host to lower the reply count of the item at
						// addposition.
						mCallback.addNum(addposition, false);// 刷新留言数量
						ToastUtil.showToast(activity.getApplicationContext(), "删除成功");
						activity.progressbar.dismiss();
					} else {
						ToastUtil.showToast(activity.getApplicationContext(), "删除失败");
						activity.progressbar.dismiss();
					}
				} else {

					ToastUtil.showToast(activity.getApplicationContext(), "删除失败");
					activity.progressbar.dismiss();
				}
			}
		});

	}
}
