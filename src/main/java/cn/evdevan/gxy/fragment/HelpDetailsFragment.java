/*
 * Shows one help question's detail: its add date and HTML body, fetched by the id passed in the
 * arguments. onCreate caches the host, which must be a HelpActivity because its token and progress
 * bar are used. onCreateView binds the views, sets the title from the arguments and then starts a
 * POST request. On code "0" the callback fills the date text and the WebView; any other outcome
 * shows a failure toast. Both callbacks end by hiding the progress bar, and the back button pops
 * this fragment off the back stack.
 */
package cn.evdevan.gxy.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.HelpActivity;
import cn.evdevan.gxy.R;
import cn.evdevan.gxy.bean.ModelC;
import cn.evdevan.gxy.bean.Question;
import cn.evdevan.gxy.bean.QuestionDetails;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.ToastUtil;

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

/**
 * 常见问题详情
 */
public class HelpDetailsFragment extends BaseFragment {

	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.tv_adddate)
	private TextView tv_adddate;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.wb_content)
	private WebView wb_content;

	private HelpActivity activity;

	/**
	 * Set from the "searchid" argument and sent as sort_id; stays null when the fragment has no
	 * arguments.
	 */
	private String searchid;

	/**
	 * 初始化相关数据
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException under any other activity type. The field is read
		// later inside the network callbacks.
		activity = (HelpActivity) this.getActivity();
	}

	/**
	 * 初始化View
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.help_details, container, false);
		ViewUtils.inject(this, view);
		// Used only when there is no arguments bundle. A bundle without "title" makes getString
		// return null, so the title text ends up empty.
		String title_txt = "详情";
		if (getArguments() != null) {
			title_txt = getArguments().getString("title");
			searchid = getArguments().getString("searchid");
		}
		title.setText(title_txt);

		// The request starts only after injection, so the callbacks find tv_adddate and wb_content
		// already bound.
		getDate();
		return view;
	}

	/**
	 * 获取数据
	 */
	private void getDate() {
		// Shown before the request; it is dismissed at the end of onFailure and onSuccess.
		activity.progressbar.showWithStatus("正在加载...");

		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", activity.getToken());
		params.addQueryStringParameter("sort_id", searchid);
		http.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10:8080/online/reall/getQuestionDetail", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtil.showToast(
								activity.getApplicationContext(), "获取数据失败");
						activity.progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {

							// Builds the generic type ModelC<Question> so that Gson fills the
							// result field with a Question instead of a map.
							ParameterizedType type = JsonUtils.getType(ModelC.class,
									Question.class);
							Gson gson = new Gson();
							ModelC<Question> modelc = gson.fromJson(result,
									type);
							// Success is the string code "0"; a null model or any other code,
							// including null, falls through to the failure toast.
							if (modelc != null
									&& "0".equals(modelc.getCode())) {
								Question question = modelc.getResult();
								QuestionDetails detail = question.getQuestion();
								tv_adddate.setText(detail.getAdd_date());
								if (!TextUtils.isEmpty(detail.getContent())) {
									// Renders the HTML string as UTF-8 text/html with about:blank
									// as the base URL and no history URL. Empty content leaves the
									// WebView unchanged.
									wb_content
											.loadDataWithBaseURL(
													"about:blank",
													detail.getContent(),
													"text/html",
													"utf-8",
													null);
								}
							} else {
								ToastUtil.showToast(
										activity.getApplicationContext(),
										"获取数据失败");
							}

						} else {
							ToastUtil.showToast(
									activity.getApplicationContext(), "获取数据失败");
						}

						activity.progressbar.dismiss();
					}

				});
	}

	/**
	 * 单击事件
	 * 
	 * @param v
	 */
	@OnClick(value = { R.id.back_button })
	private void click_back_button(View v) {
		// Pops the entry that HelpListFragment pushed with addToBackStack, which returns to the
		// question list.
		getFragmentManager().popBackStack();
	}
}
