/*
 * Shows the help question tree as a flat list. One POST fetches parent groups with their children,
 * and each group and child becomes a KnowlegeItem row tagged PARENT or CHILD, kept in server
 * order. Rows accumulate in listitem. showview hands that list to a new KnowlegeLibMainAdapter and
 * hides the progress bar, on both the failure and the success path. Tapping a row reads id, name
 * and type back from the row's TextViews; type "0" adds a HelpDetailsFragment onto the R.id.view
 * container with a back-stack entry. The back button finishes the whole activity.
 */
package cn.evdevan.gxy.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.evdevan.gxy.HelpActivity;
import cn.evdevan.gxy.R;
import cn.evdevan.gxy.adapter.KnowlegeLibMainAdapter;
import cn.evdevan.gxy.bean.KnowlegeItem;
import cn.evdevan.gxy.bean.KnowlegeLibMain;
import cn.evdevan.gxy.bean.KnowlegeLibMainSub;
import cn.evdevan.gxy.bean.ModelListC;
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
import java.util.ArrayList;
import java.util.List;

/**
 * 常见问题
 */
public class HelpListFragment extends BaseFragment {

	@ViewInject(R.id.lv_main)
	private ListView lv_main;

	/**
	 * Lives as long as the fragment instance and is only ever appended to. A second getDate call
	 * on the same instance adds the whole tree again after the existing rows.
	 */
	private List<KnowlegeItem> listitem = new ArrayList<KnowlegeItem>();

	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.back_button)
	private ImageView back_button;

	private HelpActivity activity;

	public static final String tag = "HelpListFragment";

	/**
	 * 初始化相关数据
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a HelpActivity; its token and progress bar are used later from the
		// callbacks.
		activity = (HelpActivity) this.getActivity();
	}

	/**
	 * 初始化View
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.knowlege_main, container, false);
		ViewUtils.inject(this, view);
		title.setText("问题列表");
		// The click listener is set before any data arrives; rows appear only once showview
		// attaches the adapter.
		initEvent();
		activity.progressbar.showWithStatus("正在加载...");
		getDate();
		return view;
	}

	private void getDate() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", activity.getToken());
		// This request always sends type "0".
		params.addQueryStringParameter("type", "0");
		http.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10:8080/online/reall/showQuestionTree", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtil
								.showToast(activity.getApplicationContext(),
										"获取数据失败");
						showview();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						Log.i("BaseFragment", "********************问题列表result="
								+ result);
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {

							// Builds the generic type ModelListC<KnowlegeLibMain> so that Gson
							// fills result with a list of typed groups.
							ParameterizedType type = JsonUtils.getType(ModelListC.class,
									KnowlegeLibMain.class);
							Gson gson = new Gson();
							ModelListC<KnowlegeLibMain> modellist = gson
									.fromJson(result, type);
							// Only code "0" adds rows. Any other code shows a toast, yet showview
							// still runs over whatever listitem already holds.
							if (modellist != null
									&& "0".equals(modellist.getCode())) {
								List<KnowlegeLibMain> list = modellist
										.getResult();
								if (list != null && list.size() > 0) {
									// Each group adds its own row and then its children's rows
									// directly after it. For example, group A with children a1 and
									// a2, then group B with none, gives the rows A, a1, a2, B.
									for (int i = 0; i < list.size(); i++) {
										KnowlegeLibMain detail = list.get(i);
										KnowlegeItem itemdata = new KnowlegeItem();
										itemdata.type = KnowlegeItem.PARENT;
										itemdata.name = detail.getName();
										// Parent rows carry the group's parent_id, while child
										// rows carry their sort_id, so the id's meaning depends on
										// the row type.
										itemdata.id = detail.getParent_id();
										listitem.add(itemdata);
										List<KnowlegeLibMainSub> list_sub = detail
												.getChildren();

										if (list_sub != null && list_sub.size() > 0) {
											for (int j = 0; j < list_sub.size(); j++) {
												KnowlegeLibMainSub detail_sub = list_sub
														.get(j);
												KnowlegeItem itemdata_sub = new KnowlegeItem();
												itemdata_sub.type = KnowlegeItem.CHILD;
												itemdata_sub.name = detail_sub
														.getName();
												itemdata_sub.id = detail_sub
														.getSort_id();
												listitem.add(itemdata_sub);
											}
										}
									}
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
						// Runs after every success-callback branch, including the error toasts, so
						// the list is always attached and the progress bar hidden, even when the
						// list is empty.
						showview();
					}

				});

	}

	private void showview() {
		// Replaces any earlier adapter with a new one over the same listitem.
		lv_main.setAdapter(new KnowlegeLibMainAdapter(activity, listitem));
		activity.progressbar.dismiss();
	}

	/**
	 * 单击事件
	 * 
	 * @param v
	 */
	@OnClick(value = { R.id.back_button })
	private void click_back_button(View v) {
		// Closes the host activity, not just this fragment.
		getActivity().finish();
	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {
		lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				// Reads the row's data from the tv_id, tv_name and tv_type TextViews inside the
				// tapped row view, not from listitem.
				String id = (String) ((TextView) view.findViewById(R.id.tv_id))
						.getText();
				String name = (String) ((TextView) view.findViewById(R.id.tv_name))
						.getText();
				String type = (String) ((TextView) view.findViewById(R.id.tv_type))
						.getText();
				// Only rows whose tv_type text equals "0" open the detail screen; taps on other
				// rows do nothing.
				if (type.equals("0")) {
					Fragment subfragment = new HelpDetailsFragment();
					FragmentTransaction ftran = getTransAction();
					Bundle bundle1 = new Bundle();
					bundle1.putString("title", name);
					bundle1.putString("searchid", id);

					subfragment.setArguments(bundle1);
					// add, not replace, keeps this list beneath the detail. addToBackStack lets
					// the detail's back button or the system back key remove it again.
					ftran.add(R.id.view, subfragment);
					ftran.addToBackStack(null);
					ftran.commit();
				}
			}

		});
	}
}
