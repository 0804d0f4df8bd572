/*
 * Loads the signed-in user's case record from the server, shows it grouped in a pinned-header
 * expandable list, and lets the user edit one item at a time. getDate posts the token and user id;
 * on a success code showview builds the group names and the per-group item map through
 * CaseDataService, then wires the list listeners. Tapping a child looks up that item's type: "1"
 * opens a single- or multi-choice dialog built from the item's option labels and keys, and "0"
 * opens a text input showing units. Every choice goes through submitData, and refreshView updates
 * the item only after the server answers with code "0". The edited positions, field name, option
 * arrays and multi-select flags are activity fields shared by the dialog callbacks, so each new
 * tap overwrites the previous edit's state.
 */
package cn.evdevan.gxy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.evdevan.gxy.adapter.CaseMyexpandableListAdapter;
import cn.evdevan.gxy.bean.BingliItem;
import cn.evdevan.gxy.bean.CaseDetails;
import cn.evdevan.gxy.bean.CaseDetailsC;
import cn.evdevan.gxy.bean.CommonC;
import cn.evdevan.gxy.bean.KeyValue;
import cn.evdevan.gxy.myview.PinnedHeaderExpandableListView;
import cn.evdevan.gxy.service.CaseDataService;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 完善病历步骤2
 * 左手数据，右手添加、修改、显示
 */
public class SelfCaseActivity extends BaseActivity
{
	@ViewInject(R.id.back_button)
	private ImageView back_button;

	/** 进度条控件 **/
	private SVProgressHUD progressbar;

	/**
	 * Stays null until showview runs; refreshView checks it, and the pinned-header callback reads
	 * group names from it.
	 */
	private CaseMyexpandableListAdapter adapter = null;

	/**
	 * Replaced by the server's result list in getDate; CaseDataService looks up each item's type,
	 * options and units in it by the Chinese name.
	 */
	private List<CaseDetails> listcasedtail = new ArrayList<CaseDetails>();
	private List<KeyValue> listgrounpObject = new ArrayList<KeyValue>();
	/**
	 * Group names derived from listgrounpObject in showview; a group position indexes this list to
	 * find the group's key in detailsmap.
	 */
	private List<String> listGroupName = new ArrayList<String>();
	/**
	 * Maps each group name to its child items; refreshView changes these items in place, so the
	 * adapter sees the change.
	 */
	private Map<String, List<BingliItem>> detailsmap = new HashMap<String, List<BingliItem>>();

	@ViewInject(R.id.expandablelist)
	private PinnedHeaderExpandableListView expandablelist;

	@ViewInject(R.id.titleText)
	private TextView title;

	/**
	 * Passed to CaseDataService together with the group names and details when showview builds
	 * detailsmap.
	 */
	private Map<String, String> submitMapData = new HashMap<String, String>();

	/**
	 * 临时变量,相关病症的英文名称
	 */
	private String sicknessEnglishName = null;
	/**
	 * Option labels for the item being edited; arrkey holds the keys at the same indexes, so index
	 * i sends arrkey[i] and displays items[i].
	 */
	private String[] items = null;
	private String[] arrkey = null;
	/**
	 * 健康字段中的多选，根据拼音名称，获取中文名称,临时变量
	 */
	private String sicknessnamemulti = "";

	/**
	 * 要更新组的位置
	 */
	private int groupPosition;
	/**
	 * 要更新子的位置
	 */
	private int childPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_case_step2);
		/** xutils声明 **/
		ViewUtils.inject(this);
		title.setText("我的病历");
		back_button.setImageResource(R.drawable.icon_back);

		/** 上个页面传递过来的参数 **/
		getIntent().getExtras();
		progressbar = new SVProgressHUD(this);
		/** 调用进度条 **/
		progressbar.showWithStatus("正在加载...");
		// Asynchronous request; the list has no adapter until the response arrives, and the
		// progress shown just before is dismissed in its callbacks.
		getDate();
	}

	/**
	 * 初始化ExpandableListView
	 */
	private void initEvent()
	{
		// The pinned header is inflated from the group row layout, and its text is reset to the
		// first visible group's name as the list scrolls.
		expandablelist.setOnHeaderUpdateListener(new PinnedHeaderExpandableListView.OnHeaderUpdateListener()
		{
			@Override
			public View getPinnedHeader()
			{
				// Inflated with no parent, so it has no layout params until they are set
				// explicitly below.
				ViewGroup headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.group, null);
				// 一定要进行赋值操作
				headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT));

				return headerView;
			}

			@Override
			public void updatePinnedHeader(View headerView, int firstVisibleGroupPos)
			{
				// The adapter was built from listGroupName, so the group object is the group's
				// name string.
				String groupname = (String) adapter.getGroup(firstVisibleGroupPos);
				TextView textView = (TextView) headerView.findViewById(R.id.tv_group);
				textView.setText(groupname);
			}
		});

		expandablelist.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{

			@Override
			public boolean onChildClick(ExpandableListView parent, View view, int groupPosition,
					int childPosition, long id)
			{

				// The row's displayed name is the key for every CaseDataService lookup that
				// follows.
				TextView tv_sicknessname = (TextView) view.findViewById(R.id.tv_sicknessname);
				String sicknessname = (String) tv_sicknessname.getText();
				Log.i("BaseActivity", "********************组位置groupPosition=" + groupPosition
						+ "子位置" + childPosition);
				showSelectedDialogListView(sicknessname, groupPosition, childPosition);
				// Returning false leaves the click unconsumed.
				return false;
			}
		});
	}

	/**
	 * 根据下拉框选择的值，弹出选择对话框或者弹出文本输入框对话框
	 * 
	 * @param sicknessname
	 *            相关病症中文名称
	 * @param groupPosition1
	 *            要更新的分组位置
	 * @param childPosition1
	 *            要更新的分组中的子的位置
	 */
	private void showSelectedDialogListView(String sicknessname, int groupPosition1,
			int childPosition1)
	{
		// Stored in fields because the server reply arrives later; submitData's success handler
		// reads these positions to update the right row.
		this.groupPosition = groupPosition1;
		this.childPosition = childPosition1;
		sicknessEnglishName = CaseDataService.getSelectedEnglishName(listcasedtail, sicknessname);
		// 根据中文名称，查询该页面是单选（下拉框弹出）还是文本输入（弹出文本输入窗口）
		String type = CaseDataService.getType(listcasedtail, sicknessname);
		// A type other than "1" or "0" opens no dialog.
		if (type.equals("1"))
		{
			boolean isMulti = CaseDataService.isMulti(listcasedtail, sicknessname);
			items = CaseDataService.getSelectedArr(listcasedtail, sicknessname);
			arrkey = CaseDataService.getkeyArr(listcasedtail, sicknessname);
			if (items != null && items.length > 0)
			{

				// Multi-select: one false flag per option, so the checkbox dialog opens with
				// nothing ticked, and the name is kept for the positive button.
				if (isMulti)
				{
					// 每个选项对应一个选中状态
					multiSelectList.clear();
					for (int i = 0; i < items.length; i++)
					{
						multiSelectList.add(false);
					}
					sicknessnamemulti = sicknessname;
					createDialog(sicknessname, items);
					return;
				}
				new AlertDialog.Builder(SelfCaseActivity.this)
						.setTitle(sicknessname)
						.setItems(items, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								// With no English field name, picking an option sends nothing.
								if (!TextUtils.isEmpty(sicknessEnglishName))
								{
									submitData(sicknessEnglishName, arrkey[which], sicknessname,
											items[which]);
								}
							}
						}).show();
			}
			else
			{
				ToastUtil.showToast(getApplicationContext(), "没有可选的数据");
			}
		}
		else if (type.equals("0"))
		{
			String units = CaseDataService.getUnits(listcasedtail, sicknessname);
			// The typed text is sent as-is and shown with the units appended, e.g. input "60" and
			// units "kg" send "60" and display "60kg".
			createInputDialog(sicknessname, units);
		}
	}

	/**
	 * 输入文本对话框
	 * 
	 * @param sicknessname
	 *            疾病名称
	 * @param units
	 *            单位名称
	 */
	private void createInputDialog(String sicknessname, String units)
	{
		// The dialog is shown before its window content is replaced with alert_dialog, so the
		// findViewById calls below find views in that layout.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// 拿到View进行加载
		dialog.setView(LayoutInflater.from(this).inflate(R.layout.alert_dialog, null));
		// 显示
		dialog.show();
		// 设置布局
		dialog.getWindow().setContentView(R.layout.alert_dialog);
		// 取消按钮
		TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
		// 确定按钮
		TextView tv_ok = (TextView) dialog.findViewById(R.id.tv_ok);
		// 标题
		TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
		// 单位
		TextView tv_units = (TextView) dialog.findViewById(R.id.tv_units);
		tv_title.setText(sicknessname);
		tv_units.setText(units);
		final EditText et_input = (EditText) dialog.findViewById(R.id.et_input);
		// 确定点击事件
		tv_ok.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				String input = et_input.getText().toString();
				// Empty input keeps the dialog open; otherwise it closes right after the request
				// is sent, without waiting for the reply.
				if (TextUtils.isEmpty(input))
				{
					ToastUtil.showToast(getApplicationContext(), "输入内容不能为空");
					return;
				}
				submitData(sicknessEnglishName, input, sicknessname, input + units);
				dialog.dismiss();
			}
		});
		// 取消按钮点击事件
		tv_cancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
	}

	protected void onDestroy()
	{
		super.onDestroy();
		// Closes the progress overlay if it is still showing when the activity goes away.
		progressbar.dismiss();
	}

	/**
	 * 获取页面数据并显示
	 */
	private void getDate()
	{

		// Token and user id go as query parameters on a POST; the page is filled only if the body
		// is non-empty JSON with code "0".
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", getToken());
		params.addQueryStringParameter("id", getUID());
		Log.i("BaseActivity", "**********************获取数据url=http://203.0.113.10:8080/online/user/getUserPatient_New?id="
				+ getUID());
		String url = "http://203.0.113.10:8080/online/user/getUserPatient_New";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>()
		{
			@Override
			public void onFailure(HttpException exception, String msg)
			{
				ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				String result = responseInfo.result;
				Log.i("BaseActivity", "**********************获取数据result=" + result);
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) // 判断是否是json结构
				{
					// 解析json
					CaseDetailsC caseDetailsC = new Gson().fromJson(result, CaseDetailsC.class);
					// 拿到解析后数据
					String description = caseDetailsC.getDescription();
					// A non-"0" code shows the server's description instead of filling the list.
					if (caseDetailsC == null || !"0".equals(caseDetailsC.getCode()))
					{
						ToastUtil.showToast(getApplicationContext(), description);
					}
					else
					{
						listcasedtail = caseDetailsC.getResult();
						listgrounpObject = caseDetailsC.getSubInfos();
						// An empty result leaves the list without an adapter; the progress is
						// still dismissed below.
						if (listcasedtail != null && listcasedtail.size() > 0)
						{
							showview();
						}
					}
				}
				else
				{
					ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				}
				progressbar.dismiss();
			}
		});
	}

	/**
	 * 左手数据，右手添加
	 */
	private void showview()
	{
		// Group order follows the server's sub-info list; each group's items are collected from
		// the full details list.
		listGroupName = CaseDataService.getkey(listgrounpObject);
		detailsmap = CaseDataService.getDetailsDataAndsetSubmitData(listGroupName,
				listcasedtail, submitMapData);
		adapter = new CaseMyexpandableListAdapter(this, listGroupName, detailsmap);
		expandablelist.setAdapter(adapter);
		// 默认是所有控件都打开的
		int count = expandablelist.getCount();
		for (int i = 0; i < count; i++)
		{
			expandablelist.expandGroup(i);
		}
		// Listeners are attached only after the adapter exists, since the header callback reads
		// from it.
		initEvent();
	}

	/**
	 * 刷新病例项目数据
	 * 
	 * @param groupPosition
	 *            父控件下标
	 * @param childPosition
	 *            要修改项的子控件下标
	 * @param itemCaseName
	 *            要修改项的名称
	 * @param selectedValue
	 *            要修改项的选择的值
	 */
	private void refreshView(int groupPosition, int childPosition, String itemCaseName,
			String selectedValue)
	{
		// Finds the group's key by position, then the child by position in that group's list, and
		// overwrites its shown status with the display value.
		String groupName = listGroupName.get(groupPosition);
		BingliItem oneGroupitem = detailsmap.get(groupName).get(childPosition);
		oneGroupitem.setSicknessstatus(selectedValue);
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v)
	{
		// Closes this screen; no edit state is kept.
		finish();
	}

	private SetSimpleAdapter setSimpleAdapter;
	/**
	 * A fresh builder and adapter are created for each multi-select dialog; ItemOnClick uses
	 * setSimpleAdapter to redraw.
	 */
	private AlertDialog.Builder builder;
	/**
	 * 判断是否多选的项，用于对话框后的显示
	 */
	private List<Boolean> multiSelectList = new ArrayList<Boolean>();

	/** 创建Dialog **/
	private void createDialog(String title, String[] items)
	{
		// Both buttons share DialogOnClick, which acts only on the positive button, so cancelling
		// leaves the item unchanged.
		View Xlayout = LayoutInflater.from(this).inflate(R.layout.listview, null);
		ListView X_listview = (ListView) Xlayout.findViewById(R.id.X_listview);
		setSimpleAdapter = new SetSimpleAdapter(items);
		X_listview.setAdapter(setSimpleAdapter);
		X_listview.setItemsCanFocus(false);
		X_listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		X_listview.setOnItemClickListener(new ItemOnClick());
		builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setView(Xlayout);
		builder.setPositiveButton("确定", new DialogOnClick());
		builder.setNegativeButton("取消", new DialogOnClick());
		builder.create().show();
	}

	/** 定义Adapter继承BaseAdapter **/
	class SetSimpleAdapter extends BaseAdapter
	{
		/**
		 * The same labels as the activity's items field, passed in when the dialog is built.
		 */
		private String[] items = null;

		public SetSimpleAdapter(String[] items)
		{
			this.items = items;
		}

		class ViewHolder
		{
			TextView X_item_text;
			CheckBox ckBox;
		}

		/**
		 * Reuses rows through ViewHolder; the checkbox is set from multiSelectList on every bind,
		 * so recycled rows never keep another option's tick.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{

			ViewHolder childHolder;
			if (convertView == null)
			{
				childHolder = new ViewHolder();
				convertView = LayoutInflater.from(SelfCaseActivity.this).inflate(R.layout.listitem,
						null);
				childHolder.X_item_text = (TextView) convertView.findViewById(R.id.X_item_text);
				childHolder.ckBox = (CheckBox) convertView.findViewById(R.id.X_checkbox);
				convertView.setTag(childHolder);
			}
			else
			{
				childHolder = (ViewHolder) convertView.getTag();
			}
			String itemText = items[position];
			childHolder.X_item_text.setText(itemText);
			// multiSelectList needs at least as many entries as items; showSelectedDialogListView
			// fills one per option before the dialog opens.
			boolean flag = multiSelectList.get(position);
			childHolder.ckBox.setChecked(flag);
			return convertView;
		}

		@Override
		public int getCount()
		{
			return items.length;
		}

		@Override
		public Object getItem(int position)
		{
			return items[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

	}

	/**
	 * Option 0 is exclusive: with flags [F,T,T], tapping 0 gives [T,F,F]; tapping 2 afterwards
	 * gives [F,F,T]; tapping a ticked option only unticks it.
	 */
	class ItemOnClick implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The row's checkbox reflects multiSelectList as of the last redraw, so its state
			// decides which branch applies.
			CheckBox cBox = (CheckBox) view.findViewById(R.id.X_checkbox);

			// 选中第一项时清除其他选项，选中其他项时取消第一项
			if (position == 0 && cBox.isChecked() == false)
			{
				multiSelectList.set(0, true);
				for (int i = 1; i < multiSelectList.size(); i++)
				{
					multiSelectList.set(i, false);
				}
				cBox.setChecked(true);

			}
			else if (cBox.isChecked() == true)
			{

				cBox.setChecked(false);
				multiSelectList.set(position, false);

			}
			else
			{
				multiSelectList.set(position, true);
				cBox.setChecked(true);
				multiSelectList.set(0, false);
			}
			// Redraws every row so boxes cleared through the flags, not their own views, are
			// unticked too.
			setSimpleAdapter.notifyDataSetChanged();
		}

	}

	class DialogOnClick implements android.content.DialogInterface.OnClickListener
	{

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			switch (which)
			{
			// -1 is DialogInterface.BUTTON_POSITIVE; the negative button falls to default and does
			// nothing.
			case -1:
				String strArrkey = "";
				String strItems = "";
				// Joins ticked keys and labels with a trailing comma, e.g. flags [T,F,T] give
				// "k0,k2,"; with nothing ticked, empty strings are still submitted.
				for (int i = 0; i < multiSelectList.size(); i++)
				{
					boolean flag = multiSelectList.get(i);
					if (flag)
					{
						strArrkey += arrkey[i] + ",";
						strItems += items[i] + ",";
					}
				}
				submitData(sicknessEnglishName, strArrkey, sicknessnamemulti,
						strItems);
				break;

			default:
				break;
			}
		}

	}

	/**
	 * 提交数据
	 * 
	 * @param name
	 *            字段名称
	 * @param values
	 *            字段 值
	 * @param displayName
	 *            字段中文名称
	 * @param displayValue
	 *            字段中文值
	 */
	private void submitData(String name, String values, String displayName, String displayValue)
	{
		// Only name and values go to the server; the display pair is kept for refreshView, which
		// runs on success using the stored group and child positions.
		progressbar.showWithStatus("正在提交数据...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", getUID());
		// 输入字段名称
		params.addQueryStringParameter("name", name);
		// 输入字段值
		params.addQueryStringParameter("values", values);
		params.addQueryStringParameter("token", getToken());
		String url = "http://203.0.113.10:8080/online/user/savePatientsPara";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>()
		{
			@Override
			public void onFailure(HttpException exception, String msg)
			{
				ToastUtil.showToast(getApplicationContext(), "录入信息失败，请检测网络连接");
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				String result = responseInfo.result;
				Log.i("BaseActivity", "**********************提交数据成功result=" + result);
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) // 判断是否是json结构
				{
					// 解析json
					CommonC commonC = new Gson().fromJson(result, CommonC.class);
					// 拿到解析后数据
					String description = commonC.getDescription();
					// Code "0" means saved; any other code shows the server's description and
					// leaves the row unchanged.
					if (commonC == null || !"0".equals(commonC.getCode()))
					{
						ToastUtil.showToast(getApplicationContext(), description);
					}
					else
					{
						refreshView(groupPosition, childPosition, displayName, displayValue);
					}
				}
				else
				{
					ToastUtil.showToast(getApplicationContext(), "录入信息失败，请检测网络连接");
				}
				// The progress overlay is dismissed on every path, including failure above.
				progressbar.dismiss();
			}
		});
	}

}
