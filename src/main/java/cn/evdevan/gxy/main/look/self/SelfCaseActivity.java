/*
 * Shows the signed-in user's case record as an expandable list and lets the user edit one entry at
 * a time. getDate posts the token and user id. On a success code, showview builds the group names
 * and per-group items through CaseDataService, fills the adapter, expands every group and only
 * then wires the click handlers. Tapping a child opens a dialog chosen by the entry's type: a
 * single-choice list, a multi-choice list with checkboxes, or a text input with units. The chosen
 * value goes to submitData, and a successful reply writes the new status into the tapped item. The
 * tapped positions, option arrays and selection flags live in fields, because the dialog and
 * network callbacks read them later.
 */
package cn.evdevan.gxy.main.look.self;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.evdevan.gxy.BaseActivity;
import cn.evdevan.gxy.R;
import cn.evdevan.gxy.application.MyApplication;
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
 * 我的疾病
 */
public class SelfCaseActivity extends BaseActivity {
	@ViewInject(R.id.titleText)
	private TextView title;    //标题显示
	@ViewInject(R.id.back_button)
	private ImageView back_button;   //标题返回按钮
	@ViewInject(R.id.expandablelist)
	private PinnedHeaderExpandableListView expandablelist; 
	@ViewInject(R.id.ll_hint_hint)
	private LinearLayout ll_hint_hint;

	private CaseMyexpandableListAdapter adapter = null; 
	/**
	 * Replaced by the server result in getDate; CaseDataService looks entries up in it by their
	 * displayed name.
	 */
	private List<CaseDetails> listcasedtail = new ArrayList<CaseDetails>();       //所有大项目对象列表
	private List<KeyValue> listgrounpObject = new ArrayList<KeyValue>();   //大项目选项列表
	private List<String>listGroupName = new ArrayList<String>();      //大项目名称列表
	private Map<String,List<BingliItem>>detailsmap = new HashMap<String, List<BingliItem>>(); //内容的集合
	/**
	 * Handed to CaseDataService.getDetailsDataAndsetSubmitData in showview.
	 */
	private Map<String,String>submitMapData = new HashMap<String, String>();   //提交的数据名称和值的集合
	private String sicknessEnglishName = null;
	private SetSimpleAdapter setSimpleAdapter;
	/**
	 * Parallel to arrkey: index i holds the text shown for the option whose server key is
	 * arrkey[i]; both are reloaded on each tap of a choice entry.
	 */
	private String[]items = null;         //多选时滚动条选项内容的数据
	/**
	 * Set on each child tap and read by refreshView when a submit succeeds.
	 */
	private int groupPosition;
	private int childPosition;
	private String[]arrkey = null;        //多选时滚动条选项对应的key值
	private SVProgressHUD progressbar;   //进度显示器
	/**
	 * Kept so the multi-choice button listener, which has no other access to it, can pass the
	 * entry's title to submitData.
	 */
	private String sicknessnamemulti = "";   //包含多选的病例名称
	/**
	 * One flag per option in items, reset on each multi-choice tap; index 0 is handled as an
	 * option that excludes all others.
	 */
	private List<Boolean>multiSelectList = new ArrayList<Boolean>();

	private AlertDialog.Builder builder;
	private AlertDialog builder2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_case_step2);
		ViewUtils.inject(this);
		title.setText("我的病历");
		ll_hint_hint.setVisibility(View.VISIBLE);
		getIntent().getExtras();
		progressbar = new SVProgressHUD(this);
		progressbar.showWithStatus("正在加载...");
		// The loading indicator shown above is dismissed in each branch of the request callback.
		getDate();
	}
	
	//设置悬停的组标题和子项点击事件
	private void initEvent() {
		// Called from showview only after the adapter is set, because updatePinnedHeader reads
		// group names through it.
		expandablelist.setOnHeaderUpdateListener(new PinnedHeaderExpandableListView.OnHeaderUpdateListener() {
			
			@Override
			public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
				String groupData = (String) adapter.getGroup(firstVisibleGroupPos);
				TextView tv = (TextView) headerView.findViewById(R.id.tv_group);
				tv.setText(groupData);
			}
			
			@Override
			public View getPinnedHeader() {
				// Uses the same group layout as the list rows, so the tv_group lookup in
				// updatePinnedHeader finds its view.
				View headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.group, null);
				headerView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				return headerView;
			}
		});
		//点击子项弹框填写个人病历信息
		expandablelist.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
				TextView tv_sicknessname = (TextView) v.findViewById(R.id.tv_sicknessname);
				// The displayed name serves as the lookup key into listcasedtail, so the row text
				// must match the name held in the server data.
				String string = (String) tv_sicknessname.getText();
				Log.i("BaseActivity", "********************组位置groupPosition="+groupPosition +"子位置"+childPosition);
				showSelectedDialogListView(string,groupPosition,childPosition);
				// Returning false leaves the click not consumed, so the list's default child-click
				// handling still runs.
				return false;
			}
		});
	}

	/**
	 * 弹出对话框，显示可选的选项或输入框
	 */
	private void showSelectedDialogListView(String sicknessname,int groupPosition,int childPosition){
		this.groupPosition = groupPosition;
		this.childPosition = childPosition;
		// The English name is the field name sent to the server; the displayed name is only for
		// lookup and titles.
		sicknessEnglishName = CaseDataService.getSelectedEnglishName(listcasedtail, sicknessname);
		String type = CaseDataService.getType(listcasedtail, sicknessname);            //获取输入标识类型
		// Type "1" offers options, type "0" asks for typed input, and any other type opens
		// nothing.
		if(type.equals("1")){
			boolean ismulti = CaseDataService.isMulti(listcasedtail, sicknessname); //获取是否是多选
			items = CaseDataService.getSelectedArr(listcasedtail, sicknessname);   //获取所有选项内容数据
			arrkey = CaseDataService.getkeyArr(listcasedtail, sicknessname);       //获取所有选项key值
			if(items != null && items.length > 0) {
				if(ismulti){
					// The flags are rebuilt to match the option count so that SetSimpleAdapter and
					// ItemOnClick index within range; for example, 4 options give 4 false flags.
					multiSelectList.clear();
					for (int i = 0; i < items.length; i++) {
						multiSelectList.add(false);
					}
					sicknessnamemulti = sicknessname;
					createDialog(sicknessname, items);
				}else{
					new AlertDialog.Builder(SelfCaseActivity.this).setTitle(sicknessname).setItems(items,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,final int which) {
									// A single choice sends the option's key and shows its text;
									// for example, which = 2 sends arrkey[2] and shows items[2].
									if(!TextUtils.isEmpty(sicknessEnglishName)){
										submitData(sicknessEnglishName,arrkey[which],sicknessname,items[which]);
									}
								}
							}).show();
				}	
			}else {
				ToastUtil.showToast(getApplicationContext(), "没有可选的数据");
			}
		}else if(type.equals("0")){
			String units = CaseDataService.getUnits(listcasedtail, sicknessname);
			createInputDialog(sicknessname,units);
		}
	}
	/**
	 * 构造弹出Inputdialog
	 */
	private void createInputDialog(final String sterm,final String units) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();  
		View view = LayoutInflater.from(SelfCaseActivity.this).inflate(R.layout.alert_dialog, null);
        dialog.setView(view);
        dialog.show();
        //注意此处要放在show之后
        dialog.getWindow().setContentView(R.layout.alert_dialog);
        // The views are looked up on the dialog after its content has been set from the layout.
        TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView tv_ok = (TextView) dialog.findViewById(R.id.tv_ok);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tv_units = (TextView) dialog.findViewById(R.id.tv_units);
        tv_title.setText(sterm);
        tv_units.setText(units);
        final EditText et_input = (EditText) dialog.findViewById(R.id.et_input);  //输入框
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	String  intput = et_input.getText().toString();
            	// Empty input leaves the dialog open and only shows a toast.
            	if(TextUtils.isEmpty(intput)){
            		ToastUtil.showToast(getApplicationContext(), "输入内容不能为空");
            	}else{
            		// The server gets the bare input, and the row shows it with the units
            		// attached; for example, input "70" with units "kg" sends "70" and shows
            		// "70kg".
            		String value = intput+units;
            		submitData(sicknessEnglishName,intput,sterm,value);
            		dialog.dismiss();
            	}
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dialog.dismiss();
            }
        });
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	    // Dismisses the loading indicator so it does not outlive the activity.
	    progressbar.dismiss();
	}  
	/**
	 * 获取病例大项信息详情数据
	 */
	private void getDate() {
		HttpUtils utils = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		// Both values go as query-string parameters even though the request method is POST.
		requestParams.addQueryStringParameter("token", getToken());
		requestParams.addQueryStringParameter("id", getUID());
		Log.i("BaseActivity", "**********************获取数据url=http://203.0.113.10:8080/online/user/getUserPatient_New?id="+getUID());
		utils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/user/getUserPatient_New",requestParams,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				progressbar.dismiss();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String json = arg0.result;	
				Log.i("BaseActivity", "**********************获取数据result="+json);
				// A blank or malformed reply stops here with a toast, and the list stays empty.
				if(TextUtils.isEmpty(json) || !JsonUtils.isGoodJson(json)){   //判断字符串是否为空和是否为json规范
					ToastUtil.showToast(getApplicationContext(), "获取数据失败");
					progressbar.dismiss();
					return;
				}
				Gson gson = new Gson();
				CaseDetailsC caseDetailsc = gson.fromJson(json,CaseDetailsC.class);
				String description = caseDetailsc.getDescription();           //服务器返回的信息描述
				// Only code "0" counts as success; any other code shows the server's description.
				if (caseDetailsc != null && "0".equals(caseDetailsc.getCode())){
					listcasedtail = caseDetailsc.getResult();     //大Listview数据
					listgrounpObject = caseDetailsc.getSubInfos();    //该病的所有包含的小项集合
					// An empty result list leaves the list without an adapter, so the click
					// handlers are never attached.
					if(listcasedtail != null && listcasedtail.size() > 0) {
						showview();
					}					
				}else{
					ToastUtil.showToast(getApplicationContext(), description);
				}
				progressbar.dismiss();
			}
		});
	}

	private void showview() {
		// The group names come from the sub-info list, and the details map is built with those
		// same names as keys, which the adapter's lookups depend on.
		listGroupName = CaseDataService.getkey(listgrounpObject);
		detailsmap = CaseDataService.getDetailsDataAndsetSubmitData(listGroupName,listcasedtail,submitMapData);
		adapter = new CaseMyexpandableListAdapter(SelfCaseActivity.this, listGroupName,detailsmap);
		expandablelist.setAdapter(adapter);
		// Right after setAdapter every group is collapsed, so the visible row count equals the
		// group count and this loop expands each group once.
		int groupCount = expandablelist.getCount();
        for (int i = 0; i < groupCount; i++) {
            expandablelist.expandGroup(i);
        }
		initEvent();
	}

	/**
	 * 刷新页面，使选择的值可以显示在externListiview中
	 * @param groupPosition
	 * @param childPosition
	 * @param sicknessname
	 * @param sicknessstatus
	 */
	private void refreshView(int groupPosition,int childPosition,String sicknessname,String sicknessstatus) {
		// The item is edited in the same map the adapter holds, so notifyDataSetChanged is enough
		// to redraw the new status.
		String key = listGroupName.get(groupPosition);
		List<BingliItem>listitem = detailsmap.get(key);
		BingliItem bingliItem = listitem.get(childPosition);
		bingliItem.setSicknessstatus(sicknessstatus);
		if(adapter != null)adapter.notifyDataSetChanged();
	}
	//上级页面跳转
	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		SelfCaseActivity.this.finish();
	}
	/**
	 * 构造对话框中的多选列表视图的适配器
	 */
	class SetSimpleAdapter extends BaseAdapter {
		/**
		 * Shows option texts with checkboxes whose state is read from multiSelectList, so that
		 * list must be at least as long as this array.
		 */
		private String[] items = null;
		public SetSimpleAdapter(String[] items) {
			this.items = items;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder = null;
			// A new row is inflated only when there is no view to reuse; otherwise its cached
			// holder is taken from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(SelfCaseActivity.this).inflate(R.layout.listitem, null);
				holder.X_item_text = (TextView) view.findViewById(R.id.X_item_text);
				holder.ckBox = (CheckBox) view.findViewById(R.id.X_checkbox);
				view.setTag(holder);   //绑定ViewHolder对象
			} else {
				//取出ViewHolder对象
				holder = (ViewHolder) view.getTag();
			}
			//设置TextView的显示内容
			holder.X_item_text.setText(items[position]);
			//取得checkBox状态值，true或false
			boolean selection = multiSelectList.get(position);   
			//设置checkBox选框状态
			holder.ckBox.setChecked(selection);
			return view;
		}
		//获取数据集中的个数
		public int getCount() {
			return items.length;
		}
		//获取索引为i的数据项
		public Object getItem(int i) {
			return items[i];
		}
		//获取索引为i的数据项id
		public long getItemId(int i) {
			return i;
		}
		//自定义控件集合
		class ViewHolder {
			TextView X_item_text;
			CheckBox ckBox;
		}
	}   
	//对话框中多选列表项的监听器类
	class ItemOnClick implements AdapterView.OnItemClickListener{
		/*parent--发生点击动作的AdapterView，其实就是listView
		view--在AdapterView中被点击的视图（它是由adapter提供的一个视图）。
		position--视图在adapter中的位置。
		id--被点击元素的行id。*/
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			//为选定目标的选项框选定或取消打勾标记
			CheckBox ckBox = (CheckBox)view.findViewById(R.id.X_checkbox);
			// Option 0 is exclusive: ticking it clears every other flag, and ticking any other
			// option clears it. For example, flags [F,T,T] become [T,F,F] after tapping 0, and
			// then [F,F,T] after tapping 2. Tapping 0 while it is already ticked falls to the else
			// branch and unticks it.
			if((position == 0)&&(!ckBox.isChecked())){
				multiSelectList.set(0, true);
				for (int i = 1; i < multiSelectList.size(); i++) {
					multiSelectList.set(i, false);
				}
				ckBox.setChecked(true);	
			}else{
				if(ckBox.isChecked()){
					ckBox.setChecked(false);
					//取消打勾，设置对应位置值为false
					multiSelectList.set(position, false);
				}else{
					//打上勾，设置对应位置值为true
					multiSelectList.set(position, true);
					ckBox.setChecked(true);
					multiSelectList.set(0, false);
				}
			}
			// The checkbox list is redrawn so rows cleared through the flags show as unticked, not
			// only the row that was tapped.
			adapter.notifyDataSetChanged();
			setSimpleAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * 对话框按钮监听器：接口类OnClickListener
	 */
	class DialogOnClick implements DialogInterface.OnClickListener {

		@Override
		//dialog是对话框，which是对话框按钮
		public void onClick(DialogInterface dialog, int which) {
	        // Both buttons share this listener; only the positive button builds and submits the
	        // selection.
	        if (which == AlertDialog.BUTTON_POSITIVE) { 
	            String sicknessname_values = "";
	            String sicknessname_keys = "";
	            for(int i=0;i<multiSelectList.size();i++){
	                if(multiSelectList.get(i)){
	                	// The ticked keys and texts are joined in order, each followed by a comma;
	                	// for example, flags [F,T,T] with keys [a,b,c] give "b,c,". With nothing
	                	// ticked both strings are empty and are still submitted.
	                	sicknessname_keys=sicknessname_keys+arrkey[i]+",";
	                	sicknessname_values=sicknessname_values+items[i]+",";
	                }
	            }
	            submitData(sicknessEnglishName,sicknessname_keys,sicknessnamemulti,sicknessname_values);
	        } 
		}
	}
	/**
	 * The new adapter is stored in a field so ItemOnClick can redraw the checkbox rows after each
	 * tap.
	 */
	private void createDialog(final String title,String[] items) {
		View view = LayoutInflater.from(SelfCaseActivity.this).inflate(R.layout.listview, null);
		ListView listview = (ListView) view.findViewById(R.id.X_listview);  
		setSimpleAdapter = new SetSimpleAdapter(items);
		listview.setAdapter(setSimpleAdapter);	//为listView设置适配器：数据与视图之间的绑定器
		// Keeps focus off the row's children so that taps reach the list's item click listener.
		listview.setItemsCanFocus(false);    
		listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);   //复选框的多项选择模式
		listview.setOnItemClickListener(new ItemOnClick());    //为listView设置项目点击监听器
		//使用AlertDialog.Builder构造对话框视图，包括标题、内容和按钮
		builder = new android.app.AlertDialog.Builder(SelfCaseActivity.this);   //使用了AlertDialog构造器创建对话框
		builder.setTitle(title);   //设置对话框标题
		builder.setView(view);
		//设置对话框按钮
		builder.setPositiveButton("确定",new DialogOnClick()); 
		builder.setNegativeButton("取消",new DialogOnClick()); 
		//根据AlertDialog.Builder对象构造AlertDialog对象：
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	/**
	 * term and v are what the server stores, as field name and value; Titleterm and Titlev are
	 * used only to update the displayed row.
	 */
	private void submitData(final String term,final String v,final String Titleterm,final String Titlev) {
		progressbar.showWithStatus("正在提交数据...");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", getUID());
		params.addQueryStringParameter("name", term);
		params.addQueryStringParameter("values", v);
		params.addQueryStringParameter("token",getToken());
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/user/savePatientsPara", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtil.showToast(getApplicationContext(), "录入信息失败，请检测网络连接");
				progressbar.dismiss();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;	
				Log.i("BaseActivity", "**********************提交数据成功result="+result);
				if(TextUtils.isEmpty(result) || !JsonUtils.isGoodJson(result)){
					ToastUtil.showToast(getApplicationContext(), "录入信息失败，请检测网络连接");
					progressbar.dismiss();
					return;
				}
				Gson gson = new Gson();
				CommonC commonc = gson.fromJson(result, CommonC.class);
				String description = commonc.getDescription();           //服务器返回的信息描述
				// On success, refreshView uses the positions held in fields when the response
				// arrives, not the ones passed into this call.
				if(commonc != null && "0".equals(commonc.getCode())){
					refreshView(groupPosition,childPosition,Titleterm,Titlev);    //显示刷新数据
				}else{
					ToastUtil.showToast(getApplicationContext(), description);
				}
				progressbar.dismiss();
			}
		});
	}
	@Override
	protected void onPause() {
		// Runs on every pause, whether or not anything was submitted.
		super.onPause();
		//完善病例信息后进行加分
		MyApplication.getApplication().setScore(10);
	}

}
