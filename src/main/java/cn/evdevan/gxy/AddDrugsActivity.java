/*
 * Collects a medication plan and posts it to a server: the user builds a list of drugs, picks a
 * start date, enters systolic and diastolic pressure and sets two yes/no choices. The Recipe
 * objects live in listrecipeObject, and showRecipes mirrors them into display strings in
 * listrecipe, followed by one trailing add row. Tapping a list row opens AddRecipeActivity with
 * request code 10 to add a drug or 11 to edit one, and onActivityResult merges the returned fields
 * back. Date picking runs from a Handler through the managed-dialog callbacks, and tv_submit
 * validates the form and encodes the drugs before submit sends them.
 */
package cn.evdevan.gxy;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.evdevan.gxy.adapter.DoctorRecipeAdapter;
import cn.evdevan.gxy.bean.CommonC;
import cn.evdevan.gxy.bean.Recipe;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.SPUtil;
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
import java.util.Calendar;
import java.util.List;

public class AddDrugsActivity extends BaseActivity {
	@ViewInject(R.id.lv_treatment)
	private ListView lv_treatment;
	private SVProgressHUD progressbar ;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.et_remark)
	private EditText et_remark;
	@ViewInject(R.id.et_high)
	private EditText et_high;
	@ViewInject(R.id.et_low)
	private EditText et_low;
	
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	/**
	 * Display rows for the list; the last entry is always the add row, and each earlier index i
	 * shows listrecipeObject at index i.
	 */
	private List<String> listrecipe = new ArrayList<String>();
	private List<Recipe> listrecipeObject = new ArrayList<Recipe>();
	
	private DoctorRecipeAdapter adapter = null;
	/**
	 * Position of the row being edited; it is set before request 11 is launched and read in
	 * onActivityResult to replace or remove that recipe.
	 */
	private int changeIndex = 0;
	
	private String remark = "";
	private String high = "";
	private String low = "";
	
	@ViewInject(R.id.msg_no)
	private TextView msg_no;
	@ViewInject(R.id.msg_yes)
	private TextView msg_yes;
	@ViewInject(R.id.rt_no)
	private TextView rt_no;
	@ViewInject(R.id.rt_yes)
	private TextView rt_yes;
	@ViewInject(R.id.tv_date)
	private TextView tv_date;
	
	/**
	 * Stays empty until the user picks a date in the dialog, and tv_submit refuses to submit while
	 * it is empty.
	 */
	private String begin_date = "";
	/**
	 * is_current and msg_alert are sent to the server as the text "0" or "1"; "0" is the state the
	 * yes button shows as selected.
	 */
	private String is_current = "0";
	private String msg_alert = "0";
	
	/**
	 * SHOW_DATAPICK is the Message.what the handler reacts to, and DATE_DIALOG_ID is the managed
	 * dialog id used by onCreateDialog and onPrepareDialog.
	 */
	private static final int SHOW_DATAPICK = 0;
	
	private static final int DATE_DIALOG_ID = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题
		setContentView(R.layout.add_drugs);
		ViewUtils.inject(this);
		progressbar = new SVProgressHUD(this);
		title.setText("录入用药");
		initEvent();
		// The add row is appended before the adapter is built so the first list already ends with
		// it, which the click handler relies on.
		listrecipe.add("连续添加");
		initView();
		// Seeds the picker fields with today's date so the dialog opens there; it does not fill
		// begin_date, so the user still has to confirm a date.
		setDateTime();
	}

	//获取当前时间
	private void setDateTime(){
		// 获取当前的年、月、日
		final Calendar c = Calendar.getInstance();
		// Calendar.MONTH is zero-based, the same convention DatePickerDialog uses, so the value is
		// stored unchanged and only updateDateDisplay adds one.
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}
	
	// 日期控件的日期对话框
		private DatePickerDialog.OnDateSetListener mDateSetListener =
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int month,int day) {
						mYear = year;
						mMonth = month;
						mDay = day;
						updateDateDisplay();
					}
				};
	private int mYear;
	private int mMonth;
	private int mDay;
	private void updateDateDisplay() {
		// Builds year-month-day with two-digit month and day; for example month index 2 and day 5
		// give the suffix "-03-05".
		begin_date = new StringBuilder()
				.append(mYear).append("-")
				.append(((mMonth + 1) < 10) ? "0" + (mMonth + 1) :(mMonth + 1)).append("-")
				.append((mDay < 10) ? "0" + mDay : mDay).toString();
		tv_date.setText(begin_date); //更新日期
	}
	
	private void initEvent() {
		lv_treatment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The last position is the add row; any other position is a recipe at the same
				// index, because showRecipes writes rows in list order.
				if (position == (listrecipe.size() - 1)) {
					Intent it = new Intent();
					it.setClass(getApplicationContext(),
							AddRecipeActivity.class);
					it.putExtra("isChange", "0");
					startActivityForResult(it, 10);
				} else {
					Intent it = new Intent();
					it.setClass(getApplicationContext(),
							AddRecipeActivity.class);
					it.putExtra("isChange", "1");
					changeIndex = position;
					Recipe recipe = (Recipe) listrecipeObject.get(position);
					it.putExtra("medicinename", recipe.getName());
					it.putExtra("medicinesubmitvalue", recipe.getSubmitValue());
					it.putExtra("medicineQuantity", recipe.getMedicineQuantity());
					it.putExtra("medicineFrequency",
							recipe.getMedicineFrequency());
					startActivityForResult(it, 11);
				}
			}
		});
		tv_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new Message has what equal to zero, which matches SHOW_DATAPICK, and the
				// handler then opens the date dialog.
				Message msg = new Message();
				if(tv_date.equals((TextView)v)){
					msg.what = SHOW_DATAPICK;
				}
				dateandtimeHandler.sendMessage(msg);
			}
		});
	}
	
	@OnClick(R.id.rt_yes)  
	private void rt_yes(View view){
		// "0" marks the yes choice; switcCurren then repaints both buttons to match.
		is_current = "0";
		switcCurren();
    }
	
	@OnClick(R.id.rt_no)  
	private void rt_no(View view){
		is_current = "1";
		switcCurren();
    }
	
	@OnClick(R.id.msg_yes)  
	private void msg_yes(View view){
		msg_alert = "0";
		switchMsg();
    }
	
	@OnClick(R.id.msg_no)  
	private void msg_no(View view){
		msg_alert = "1";
		switchMsg();
    }
	
	/**
	 * Gives the selected button the main background with white text and the other the grey
	 * background with grey text, based on msg_alert.
	 */
	private void switchMsg(){
		if("1".equals(msg_alert)){
			msg_yes.setTextColor(Color.parseColor("#999999"));  
			msg_yes.setBackgroundResource(R.drawable.input_bg_hui);
			msg_no.setTextColor(Color.parseColor("#ffffff"));  
			msg_no.setBackgroundResource(R.drawable.input_bg_main);
		}else{
			msg_yes.setTextColor(Color.parseColor("#ffffff")); 
			msg_yes.setBackgroundResource(R.drawable.input_bg_main);
			msg_no.setTextColor(Color.parseColor("#999999"));  
			msg_no.setBackgroundResource(R.drawable.input_bg_hui);
		}
	}
	
	private void switcCurren(){
		if("1".equals(is_current)){
			rt_yes.setTextColor(Color.parseColor("#999999"));  
			rt_yes.setBackgroundResource(R.drawable.input_bg_hui);
			rt_no.setTextColor(Color.parseColor("#ffffff"));  
			rt_no.setBackgroundResource(R.drawable.input_bg_main);
		}else{
			rt_yes.setTextColor(Color.parseColor("#ffffff"));  
			rt_yes.setBackgroundResource(R.drawable.input_bg_main);
			rt_no.setTextColor(Color.parseColor("#999999"));  
			rt_no.setBackgroundResource(R.drawable.input_bg_hui);
		}
	}
	
	Handler dateandtimeHandler = new Handler() {
		  
		   @Override  
		   public void handleMessage(Message msg) {  
		    switch (msg.what) {
		     case SHOW_DATAPICK:  
		      // showDialog builds the dialog through onCreateDialog only the first time, and calls
		      // onPrepareDialog on every show.
		      showDialog(DATE_DIALOG_ID);  
		      break;
		    }  
		   }  
	};
	
	@Override  
	protected void onPrepareDialog(int id, Dialog dialog) {  
	  switch (id) {  
	  case DATE_DIALOG_ID:  
	   ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);  
	   break;  
	  }  
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {  
	  switch (id) {  
	  case DATE_DIALOG_ID:  
	   return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);  
	  }  
	  return null;  
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK carries the drug fields back for both request codes; result code 444 on an
		// edit request removes the recipe at changeIndex.
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == 10) {
				Bundle b = data.getExtras(); // 获得来自第二个Activity的数据
				String medicinename = b.getString("medicinename");
				String medicinesubmitvalue = b.getString("medicinesubmitvalue");
				String medicineQuantity = b.getString("medicineQuantity");
				String medicineFrequency = b.getString("medicineFrequency");
				Recipe recipe = new Recipe(medicinename, medicinesubmitvalue,
						medicineQuantity, medicineFrequency);
				listrecipeObject.add(recipe);
				showRecipes(listrecipeObject);
			} else if (requestCode == 11) {// 获得来自第二个Activity的数据
				// Removing and then inserting at the same index keeps the recipe order, so row
				// positions still match listrecipeObject.
				listrecipeObject.remove(changeIndex);
				Bundle b = data.getExtras();
				String medicinename = b.getString("medicinename");
				String medicinesubmitvalue = b.getString("medicinesubmitvalue");
				String medicineQuantity = b.getString("medicineQuantity");
				String medicineFrequency = b.getString("medicineFrequency");
				Recipe recipe = new Recipe(medicinename, medicinesubmitvalue,
						medicineQuantity, medicineFrequency);
				listrecipeObject.add(changeIndex, recipe);
				showRecipes(listrecipeObject);
			}
			break;
		case 444:
			if (requestCode == 11) {
				listrecipeObject.remove(changeIndex);
				showRecipes(listrecipeObject);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilds every display row from the recipes, showing name, single dose and frequency, then
	 * appends the add row again.
	 */
	private void showRecipes(List<Recipe> list) {
		listrecipe.clear();
		for (int i = 0; i < list.size(); i++) {
			Recipe recipe = (Recipe) list.get(i);
			String item = recipe.getName() + "\n单次剂量："
					+ recipe.getMedicineQuantity() + "，用药频次："
					+ recipe.getMedicineFrequency();
			listrecipe.add(item);
		}
		listrecipe.add("连续添加");
		// listrecipe is cleared and refilled in place rather than reassigned, so the list object
		// handed to the adapter is the one that changed.
		initView();
	}

	private void initView() {
		if (adapter == null) {
			adapter = new DoctorRecipeAdapter(this, listrecipe);
			lv_treatment.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	@OnClick(R.id.back_button)  
	private void click_back_button(View view){
		finish();
    }
	
	@OnClick(R.id.tv_submit)  
	private void tv_submit(View view){
		remark = et_remark.getText().toString();
		// Checks run in this order: at least one drug, a start date, systolic, diastolic, and then
		// the pressure range; each failure shows a toast and stops.
		if (listrecipeObject != null && listrecipeObject.size() > 0) {
			if (TextUtils.isEmpty(begin_date)) {
				ToastUtil.showToast(getApplicationContext(), "请设置开始用药时间！");
				return;
			}
			high = et_high.getText().toString();
			low = et_low.getText().toString();
			if(TextUtils.isEmpty(high)){
				ToastUtil.showToast(getApplicationContext(), "请输入收缩压！");
				return;
			}
			if(TextUtils.isEmpty(low)){
				ToastUtil.showToast(getApplicationContext(), "请输入舒张压！");
				return;
			}
			String pres = "";
			for (int i = 0; i < listrecipeObject.size(); i++) {
				Recipe recipe = (Recipe) listrecipeObject.get(i);
				String frequency = recipe.getMedicineFrequency();
				// Maps the frequency label to the code the server expects, 0, 4 or 3; any other
				// label keeps the default "0".
				String opCode = "0";
				if (frequency.equals("早")) {
					opCode = "0";
				} else if (frequency.equals("早晚")) {
					opCode = "4";
				} else if (frequency.equals("早中晚")) {
					opCode = "3";
				}
				String medicineQuantity = recipe.getMedicineQuantity();
				// Converts the dose label to a numeric string; a label outside the five listed
				// keeps "0".
				String number = "0";
				if (medicineQuantity.equals("0.5粒（片）")) {
					number = "0.5";
				} else if (medicineQuantity.equals("1粒（片）")) {
					number = "1";
				} else if (medicineQuantity.equals("1.5粒（片）")) {
					number = "1.5";
				} else if (medicineQuantity.equals("2粒（片）")) {
					number = "2";
				} else if (medicineQuantity.equals("2.5粒（片）")) {
					number = "2.5";
				}
				// Each entry is submitValue|name|opCode|number, and entries are joined with " $ ",
				// for example "A|X|0|1 $ B|Y|4|0.5" for two drugs.
				if (i == 0) {
					pres = recipe.getSubmitValue() + "|" + recipe.getName()
							+ "|" + opCode + "|" + number;
				} else {
					pres += " $ " + recipe.getSubmitValue() + "|"
							+ recipe.getName() + "|" + opCode + "|" + number;
				}
			}
			// A value of 240 or more in either pressure field blocks the submit with a toast.
			if(Integer.parseInt(high)>=240 || Integer.parseInt(low)>=240){ 
				ToastUtil.showToast(getApplicationContext(), "请您输入正确血压!");
			}else{
				submit(pres);
			}
			
		} else {
			ToastUtil.showToast(getApplicationContext(), "请添加用药！");
		}
	}
	
	/**
	 * 提交
	 * @param result
	 */
	private void submit(String result) {
		progressbar.showWithStatus("正在提交...");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// uid comes from SPUtil and token from getToken; remark and pres go in the form body,
		// while the other fields go in the query string.
		params.addQueryStringParameter("uid", SPUtil.getStringValue(getApplicationContext(), "uid"));
		params.addBodyParameter("remark",remark);
		params.addQueryStringParameter("is_current", is_current);
		params.addQueryStringParameter("high",high);
		params.addQueryStringParameter("low",low);
		params.addQueryStringParameter("msg_alert", msg_alert);
		params.addQueryStringParameter("begin_date", begin_date);
		params.addBodyParameter("pres", result);
		params.addQueryStringParameter("token", getToken());
		params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		
		String url = "http://203.0.113.10:8080/online/drugs/addMyDrugs";
		httpUtils.send(HttpRequest.HttpMethod.POST,url,params, 
				new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException exception, String msg) {
				ToastUtil.showToast(getApplicationContext(), "添加失败，请检查网络连接！");
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				String res = result.result;
				Log.i("BaseActivity", "***********************获取提交结果result="+res);
				// The reply is parsed as CommonC only when it is non-empty and valid JSON; code
				// "0" closes the screen, and any other code shows the server's description.
				if(!TextUtils.isEmpty(res) && JsonUtils.isGoodJson(res)){
					Gson gson = new Gson();
					CommonC c = gson.fromJson(res, CommonC.class);
					String description = c.getDescription();
					if(c!=null && "0".equals(c.getCode())){
						finish();
						ToastUtil.showToast(getApplicationContext(), "添加成功");
					}else{
						ToastUtil.showToast(getApplicationContext(), description);
					}
				}else{
					ToastUtil.showToast(getApplicationContext(), "添加失败");
				}
				// The progress indicator is dismissed on every success path, as it is in
				// onFailure.
				progressbar.dismiss();
			}

		});
	}
}
