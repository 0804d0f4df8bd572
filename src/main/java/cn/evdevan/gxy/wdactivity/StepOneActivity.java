/*
 * Drives one step of a case-based diagnosis flow. The status code and description come from the
 * launching intent and are refreshed from the server in onRestart; together they set the submit
 * button's label and where it leads. For status "4" the screen also loads a list of case items and
 * shows the saved monthly cost range. Tapping an item opens a free-text, single-choice or
 * multi-choice dialog chosen by its edit type, and each answer goes through submitCaseData, whose
 * success reloads the list through getDate. The top-right action edits a min/max cost range that,
 * once the server accepts it, is kept in SPUtil under input_min and input_max for showStatus to
 * read.
 */
package cn.evdevan.gxy.wdactivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.evdevan.gxy.BaseActivity;
import cn.evdevan.gxy.MainActivity;
import cn.evdevan.gxy.R;
import cn.evdevan.gxy.adapter.CaseItemAdapter;
import cn.evdevan.gxy.adapter.SetSimpleCaseAdapter;
import cn.evdevan.gxy.bean.CaseItem;
import cn.evdevan.gxy.bean.CaseParamItem;
import cn.evdevan.gxy.bean.CaseParamItemUse;
import cn.evdevan.gxy.bean.CommonC;
import cn.evdevan.gxy.bean.ParamResult;
import cn.evdevan.gxy.bean.WdCaseList;
import cn.evdevan.gxy.bean.WdStatus;
import cn.evdevan.gxy.main.home.input.InputPatientBloodPreActivity;
import cn.evdevan.gxy.main.look.self.SelfCaseActivity;
import cn.evdevan.gxy.util.CommTools;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StepOneActivity extends BaseActivity {
	@ViewInject(R.id.tv_submit)
	private TextView tv_submit;
	@ViewInject(R.id.tv_msg)
	private TextView tv_msg;
	@ViewInject(R.id.tv_topright)
	private TextView tv_topright;

	@ViewInject(R.id.lv_list)
	private ListView lv_list;

	/**
	 * Status code that picks the submit label and target. It starts as the intent's "status" extra
	 * and is replaced by the getStatus reply in onRestart. Only "2", "3" and "4" have an effect;
	 * any other value leaves the layout's label and makes the submit click do nothing.
	 */
	public String s_status = "";
	/**
	 * Text shown in tv_msg. For status "4" it is also the start of the cost-plan message, built
	 * both in showStatus and after a successful submitData.
	 */
	public String des = "";

	private SVProgressHUD progressbar;
	/**
	 * Created on the first showList call and reused afterwards, so later loads only notify it of
	 * changes.
	 */
	private CaseItemAdapter caseItemAdapter = null;
	/**
	 * Holds the builder of the most recent multi-select dialog; a new one is assigned each time
	 * that dialog is built.
	 */
	private AlertDialog.Builder builder;

	/**
	 * Backing list shared with caseItemAdapter. getDate clears and refills this same instance, so
	 * the adapter keeps seeing it, and the item click listener indexes it by row position.
	 */
	private List<CaseItem> listitem = new ArrayList<CaseItem>();

	/**
	 * Replaced with a new adapter each time a multi-select dialog is built.
	 */
	public SetSimpleCaseAdapter setSimpleAdapter = null;

	/**
	 * Current selection of the multi-select dialog, keyed by option code. It is cleared on each
	 * showMulitSelectDialog call, seeded with the item's current codes, edited by row clicks, and
	 * only its keys are joined on confirm. The values serve only as markers.
	 */
	Map<String, String> rMap = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wd_in_step_1);
		// Injection has to follow setContentView so the @ViewInject fields and @OnClick handlers
		// bind to the inflated views. The tv_topright call just below depends on it.
		ViewUtils.inject(this);
		setCommonHeaderTitle("智慧诊疗");
		tv_topright.setText("月购药费用");
		progressbar = new SVProgressHUD(this);
		// Both extras are read once here; afterwards only the getStatus reply in onRestart changes
		// them.
		s_status = getIntent().getStringExtra("status");
		des = getIntent().getStringExtra("des");
		// Registered once. The listener reads listitem when the click happens, so it always sees
		// the latest loaded items.
		lv_list.setOnItemClickListener(new ListItemClickListener());
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so returning from a launched screen redraws the label and, for
		// status "4", reloads the case list.
		showStatus();
		super.onResume();
	}

	private void showStatus() {
		tv_msg.setText(des);
		// The three checks are independent, but only one can match because s_status holds a single
		// value.
		if ("2".equals(s_status) || s_status == "2") {
			tv_submit.setText("完善病例");
		}
		if ("3".equals(s_status) || s_status == "3") {
			tv_submit.setText("测量血压");
		}
		if ("4".equals(s_status) || s_status == "4") {
			tv_submit.setText("开始诊断");
			// Example: with des "A" and nothing stored, the text reads "A", a line break, the plan
			// wording, then "0.0~300.0". These defaults differ from the "0"/"300" that
			// createInputDialog prefills.
			String msg = des
					+ "\n您当前的月购药费用计划为"
					+ SPUtil.getStringValueWithDefault(
							getApplicationContext(), "input_min", "0.0")
					+ "~"
					+ SPUtil.getStringValueWithDefault(
							getApplicationContext(), "input_max", "300.0")
					+ "元";
			// Turns literal backslash-n sequences inside des into real line breaks; the break
			// added in the code above is already a real one.
			msg = msg.replace("\\n", "\n");
			tv_msg.setText(msg);
			// Only status "4" loads case items. Other statuses leave the list as it already is.
			getDate(true);
		}
	}

	/**
	 * The first call creates the adapter over listitem. Later calls only notify it, since getDate
	 * changed listitem in place.
	 */
	public void showList() {
		if (caseItemAdapter == null) {
			caseItemAdapter = new CaseItemAdapter(this, listitem);
			lv_list.setAdapter(caseItemAdapter);
		} else {
			caseItemAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onRestart() {
		// onRestart runs before onResume, so showStatus first runs with the old status. It runs
		// again from this callback once the fresh status arrives.
		progressbar.showWithStatus("加载中...");
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", getToken());
		params.addQueryStringParameter("uid", getUID());
		// The stored mobile number is sent as card_number next to the token and user id.
		params.addQueryStringParameter("card_number",
				SPUtil.getStringValue(getApplicationContext(), "mobile"));

		utils.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.11:8080/online/hyp/getStatus", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On failure the status and description keep their previous values.
						progressbar.showErrorWithStatus("请求失败，请检查网络!");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						progressbar.dismiss();
						String result = arg0.result;
						Log.i("BaseActivity", result);
						// An empty or non-JSON reply leaves the status unchanged and the HUD
						// already dismissed.
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {
							WdStatus wdStatus = WdStatus.parseToT(result,
									WdStatus.class);
							s_status = wdStatus.getResult();
							des = wdStatus.getDescription();
							// Redraws with the new status; for "4" this also calls getDate(true).
							showStatus();
						}
					}
				});
		super.onRestart();
	}

	/**
	 * 获取有效病例数据
	 * 
	 * @param show
	 *            是否显示加载提示
	 */
	public void getDate(boolean show) {
		// getDate(false) is called after a successful save, so the success message from
		// submitCaseData stays visible instead of being replaced by the loading indicator.
		if (show)
			progressbar.showWithStatus("加载中...");

		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", getToken());
		// The user id goes under "id" here, while the other requests use "uid" or "user_id".
		params.addQueryStringParameter("id", getUID());

		utils.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.11:8080/online/hyp/getCountInput_New", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						progressbar.showErrorWithStatus("获取有效病例信息失败!");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// Dismisses only when this call showed the HUD, so a success message
						// already on screen is left alone.
						if (show && progressbar.isShowing())
							progressbar.dismiss();
						String result = arg0.result;
						Log.i("BaseActivity", result);
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {

							WdCaseList caselist = WdCaseList.parseToT(result,
									WdCaseList.class);
							List<CaseItem> clist = caselist.getResult();
							// Clearing before adding keeps entries from earlier loads from piling
							// up. A null result list leaves the list empty but still refreshes it.
							listitem.clear();
							if (clist != null) {
								listitem.addAll(clist);
							}
							showList();
						}
					}
				});
	}

	@OnClick(R.id.lay_back)
	private void click_back_button(View v) {
		// Back starts MainActivity in a fresh task with the old task cleared, rather than popping
		// this screen off the stack.
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	@OnClick(R.id.tv_topright)
	private void tv_topright(View V) {
		createInputDialog();
	}

	@OnClick(R.id.tv_submit)
	private void tv_submit(View v) {
		// Routes by status: "3" to InputPatientBloodPreActivity, "2" to SelfCaseActivity, "4" to
		// StepTwoActivity. Any other value does nothing.
		if ("3".equals(s_status) || s_status == "3") {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(),
					InputPatientBloodPreActivity.class);
			startActivity(intent);
		} else if ("2".equals(s_status) || s_status == "2") {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), SelfCaseActivity.class);
			startActivity(intent);
		} else if ("4".equals(s_status) || s_status == "4") {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), StepTwoActivity.class);
			startActivity(intent);
		}
	}

	private void createInputDialog() {
		try {
			AlertDialog mDialog = null;
			// The dialog is shown before its window content is replaced. The fields are then
			// looked up through the dialog, so they come from the layout set on the window, not
			// from the view passed to setView.
			mDialog = new AlertDialog.Builder(this).create();
			final LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.set_pays_dialog, null);
			mDialog.setView(view);
			mDialog.show();
			mDialog.getWindow().setContentView(R.layout.set_pays_dialog);
			final TextView set_cancel = (TextView) mDialog
					.findViewById(R.id.set_cancel);
			final TextView set_ok = (TextView) mDialog.findViewById(R.id.set_ok);
			final TextView set_title = (TextView) mDialog
					.findViewById(R.id.set_title);
			final EditText set_input_min = (EditText) mDialog
					.findViewById(R.id.set_input_min);
			final EditText set_input_max = (EditText) mDialog
					.findViewById(R.id.set_input_max);
			set_title.setText("设置月购药费用");
			// Prefills the stored range, falling back to "0" and "300" when nothing has been
			// saved.
			set_input_min
					.setText(SPUtil.getStringValueWithDefault(
							getApplicationContext(), "input_min", "0"));
			set_input_max
					.setText(SPUtil.getStringValueWithDefault(
							getApplicationContext(), "input_max", "300"));
			// A final reference is needed so the anonymous click listeners can dismiss the dialog.
			final AlertDialog dialog = mDialog;
			set_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only emptiness is checked; the text is passed on as typed, with no number
					// parsing or min/max ordering check.
					String min = set_input_min.getText().toString();
					if (TextUtils.isEmpty(min)) {
						ToastUtil.showToast(getApplicationContext(), "输入最小值不能为空");
						return;
					}
					String max = set_input_max.getText().toString();
					if (TextUtils.isEmpty(max)) {
						ToastUtil.showToast(getApplicationContext(), "输入最大值不能为空");
						return;
					}
					// The dialog closes as soon as the request starts, and the HUD reports the
					// outcome.
					submitData(min, max);
					dialog.dismiss();
				}
			});
			set_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void submitData(final String min, final String max) {
		// The two bounds travel as one value under key "pays"; for example "0" and "300" become
		// "0,300".
		final String input_value = min + "," + max;
		progressbar.showWithStatus("正在提交数据...");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", getUID());
		params.addQueryStringParameter("key", "pays");
		params.addQueryStringParameter("value", input_value);
		params.addQueryStringParameter("token", getToken());

		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.11:8080/online/patients/updateUserInfo",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						progressbar.showErrorWithStatus("录入信息失败，请检测网络连接");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (progressbar.isShowing())
							progressbar.dismiss();
						String result = responseInfo.result;
						Log.i("BaseActivity", "**********************提交数据成功result="
								+ result);
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {
							Gson gson = new Gson();
							CommonC commonC = gson.fromJson(result,
									CommonC.class);
							// The server's description serves as the success or error message.
							String des = commonC.getDescription();
							if (commonC != null
									&& "0".equals(commonC.getCode())) {
								progressbar.showSuccessWithStatus(des);
								// The local copies are saved only after the server returns code
								// "0", so showStatus later shows a range the server accepted.
								SPUtil.setStringValue(getApplicationContext(),"input_min", min);
								SPUtil.setStringValue(getApplicationContext(),"input_max", max);
								// For status "4" the message is rebuilt right away from the values
								// just saved; other statuses do not show the range.
								if (s_status == "4" || "4".equals(s_status)){
									String msg = StepOneActivity.this.des
											+ "\n您当前的月购药费用计划为"
											+ min
											+ "~"+ max+"元";
									tv_msg.setText(msg.replace("\\n", "\n"));
								}
							} else {
								progressbar.showErrorWithStatus(des);
							}
						} else {
							// Also shown when the reply is empty or not valid JSON.
							progressbar.showErrorWithStatus("操作失败，请联系攻城狮和程序猿!");
						}
					}
				});
	}

	/**
	 * Free-text editor for edit type "1". It uses the same show-then-replace-content order as
	 * createInputDialog, so the views come from the window's layout.
	 */
	private void showEditDialog(final CaseItem caseItem) {

		AlertDialog mDialog = null;
		mDialog = new AlertDialog.Builder(this).create();
		final LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.alert_dialog, null);
		mDialog.setView(view);
		mDialog.show();
		mDialog.getWindow().setContentView(R.layout.alert_dialog);
		final TextView tv_cancel = (TextView) mDialog
				.findViewById(R.id.tv_cancel);
		final TextView tv_ok = (TextView) mDialog.findViewById(R.id.tv_ok);
		final TextView tv_title = (TextView) mDialog
				.findViewById(R.id.tv_title);
		final TextView tv_units = (TextView) mDialog
				.findViewById(R.id.tv_units);
		final TextView tv_remark = (TextView) mDialog
				.findViewById(R.id.tv_remark);
		tv_title.setText(caseItem.getItem_name());
		// An empty units value shows a blank unit. The remark is made visible only when it has
		// text; otherwise it keeps the layout's visibility.
		tv_units.setText(TextUtils.isEmpty(caseItem.getUnits()) ? "" : caseItem
				.getUnits());
		if (!TextUtils.isEmpty(caseItem.getRemark())) {
			tv_remark.setText(caseItem.getRemark());
			tv_remark.setVisibility(View.VISIBLE);
		}

		final EditText et_input = (EditText) mDialog
				.findViewById(R.id.et_input);

		// Captured before the listeners so the submit sends the clicked item's field name.
		final String paraFiled = caseItem.getPara_filed();

		final AlertDialog dialog = mDialog;

		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Empty input keeps the dialog open and shows a toast; any other text is sent
				// unchanged.
				String value = et_input.getText().toString();
				if (TextUtils.isEmpty(value)) {
					ToastUtil.showToast(getApplicationContext(), "输入内容不能为空");
					return;
				}
				submitCaseData(paraFiled, value);
				dialog.dismiss();
			}
		});

		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * 显示选择对话框
	 * 
	 * @param caseItem
	 */
	private void showSelectDialog(final CaseItem caseItem) {
		final String now_filed = caseItem.getPara_filed();
		final String title = caseItem.getItem_name();

		// When CommTools.strIsEmpty reports the field or table name empty, no request is made and
		// no dialog opens.
		if (CommTools.strIsEmpty(caseItem.getPara_filed(),
				caseItem.getPara_table_name())) {
			return;
		}
		// No loading HUD is shown before this request, yet onSuccess dismisses one if it is still
		// showing.
		HttpUtils utils = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter("uid", getUID());
		requestParams.addQueryStringParameter("para_name",
				caseItem.getPara_filed());
		requestParams.addQueryStringParameter("para_table_name",
				caseItem.getPara_table_name());
		requestParams.addQueryStringParameter("token", getToken());
		utils.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.11:8080/online/hyp/getParams", requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						progressbar.showErrorWithStatus("操作失败，请检测网络连接");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (progressbar.isShowing())
							progressbar.dismiss();
						String result = responseInfo.result;
						Log.i("BaseActivity", "**********************提交数据成功result="
								+ result);
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {

							CaseParamItem caseParamItem = CaseParamItem
									.parseToT(result, CaseParamItem.class);
							ParamResult paramResult = caseParamItem
									.getResult();
							// Codes and names come from the params through CommTools.getStrings
							// with indexes 0 and 1. The dialog lists names and submits the code at
							// the same position, so the two arrays must line up.
							final CaseParamItemUse cReturn = new CaseParamItemUse();
							cReturn.setNow_values(paramResult.getValues());
							cReturn.setCodes(CommTools.getStrings(
									paramResult.getParams(), 0));
							cReturn.setNames(CommTools.getStrings(
									paramResult.getParams(), 1));
							new AlertDialog.Builder(StepOneActivity.this)
									.setTitle(title)
									.setItems(cReturn.getNames(),
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Example: tapping the third name (which = 2)
													// submits codes[2] for this item's field. The item's
													// current values play no part in single choice.
													String code = cReturn
															.getCodes()[which];
													submitCaseData(now_filed,
															code);
												}
											}).show();
						} else {
							progressbar.showErrorWithStatus("操作失败，请联系攻城狮和程序猿!");
						}
					}
				});
	}

	/**
	 * 显示多选对话框
	 * 
	 * @param caseItem
	 */
	private void showMulitSelectDialog(CaseItem caseItem) {
		final String title = caseItem.getItem_name();
		final String now_filed = caseItem.getPara_filed();
		// Cleared before the early return, so a previous dialog's selection never carries into
		// this one.
		rMap.clear();
		if (CommTools.strIsEmpty(caseItem.getPara_filed(),
				caseItem.getPara_table_name())) {
			return;
		}
		HttpUtils utils = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter("uid", getUID());
		requestParams.addQueryStringParameter("para_name",
				caseItem.getPara_filed());
		requestParams.addQueryStringParameter("para_table_name",
				caseItem.getPara_table_name());
		requestParams.addQueryStringParameter("token", getToken());
		// These two calls discard their results.
		caseItem.getPara_filed();
		caseItem.getPara_table_name();
		utils.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.11:8080/online/hyp/getParams", requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						progressbar.showErrorWithStatus("操作失败，请检测网络连接");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (progressbar.isShowing())
							progressbar.dismiss();
						String result = responseInfo.result;
						Log.i("BaseActivity", "**********************提交数据成功result="
								+ result);
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {

							CaseParamItem caseParamItem = CaseParamItem
									.parseToT(result, CaseParamItem.class);
							ParamResult paramResult = caseParamItem
									.getResult();
							final CaseParamItemUse cReturn = new CaseParamItemUse();
							cReturn.setNow_values(paramResult.getValues());
							cReturn.setCodes(CommTools.getStrings(
									paramResult.getParams(), 0));
							cReturn.setNames(CommTools.getStrings(
									paramResult.getParams(), 1));

							LayoutInflater factory = LayoutInflater
									.from(StepOneActivity.this);
							final View textEntryView = factory.inflate(
									R.layout.listview, null);
							final ListView lv = (ListView) textEntryView
									.findViewById(R.id.X_listview);
							setSimpleAdapter = new SetSimpleCaseAdapter(
									StepOneActivity.this, cReturn);
							lv.setAdapter(setSimpleAdapter);
							lv.setItemsCanFocus(false);
							lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

							// Seeds the selection with the current codes. For example, "A,B" puts
							// keys A and B with the marker "temp", so confirming without changes
							// resends them.
							String tempCode = cReturn.getNow_values();
							if (!CommTools.strIsEmpty(tempCode)) {
								String tempCodes[] = tempCode.split(",");
								for (int i = 0; i < tempCodes.length; i++) {
									rMap.put(tempCodes[i], "temp");
								}
							}
							// Each row click toggles the row's checkbox and keeps rMap in step:
							// unchecking removes the code, checking adds the code with its name.
							lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									CheckBox cb = (CheckBox) view
											.findViewById(R.id.X_checkbox);
									if (cb.isChecked()) {

										cb.setChecked(false);
										rMap.remove(cReturn.getCodes()[position]);
									} else {

										cb.setChecked(true);
										rMap.put(cReturn.getCodes()[position],
												cReturn.getNames()[position]);
									}
								}

							});

							builder = new AlertDialog.Builder(
									StepOneActivity.this);
							builder.setTitle(title);
							builder.setView(textEntryView);
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											// 收集用户选择信息
											String now_values = "";
											// Every key is followed by a comma. Keys A and B give
											// "A,B," or "B,A," depending on HashMap order, and an
											// empty selection sends "".
											for (Iterator<String> iter = rMap
													.keySet().iterator(); iter
													.hasNext();) {
												Object key = iter.next();
												now_values += (key) + ",";
											}
											Log.i("BaseActivity", now_values);
											submitCaseData(now_filed,
													now_values);
										}
									});
							// Cancel only closes the dialog. rMap keeps its state until the next
							// open clears it.
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
										}
									});
							builder.create().show();

						} else {
							progressbar.showErrorWithStatus("操作失败，请联系攻城狮和程序猿!");
						}

					}
				});
	}

	/**
	 * Posts one field and value. On code "0" it shows the success message and reloads the list
	 * through getDate(false), so the edited item reflects the saved value.
	 */
	private void submitCaseData(String key, String value) {
		progressbar.showWithStatus("正在提交数据...");
		HttpUtils utils = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter("uid", getUID());
		requestParams.addQueryStringParameter("para_filed", key);
		requestParams.addQueryStringParameter("p_value", value);
		requestParams.addQueryStringParameter("token", getToken());
		utils.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.11:8080/online/hyp/saveParams", requestParams,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						progressbar.showErrorWithStatus("操作失败，请检测网络连接");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (progressbar.isShowing())
							progressbar.dismiss();
						String result = responseInfo.result;
						Log.i("BaseActivity", "**********************提交数据成功result="
								+ result);
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {
							Gson gson = new Gson();
							CommonC commonC = gson.fromJson(result,
									CommonC.class);
							String des = commonC.getDescription();
							// Any code other than "0" shows the server's description as an error
							// and leaves the list as it is.
							if (commonC != null
									&& "0".equals(commonC.getCode())) {
								progressbar.showSuccessWithStatus(des);
								getDate(false);

							} else {
								progressbar.showErrorWithStatus(des);
							}
						} else {
							progressbar.showErrorWithStatus("操作失败，请联系攻城狮和程序猿!");
						}
					}
				});
	}

	/**
	 * Picks a dialog by the tapped item's edit type: "1" free text, "2" single choice, "3"
	 * multiple choice. Type "0" and any other value do nothing.
	 */
	class ListItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.i("BaseActivity", position + "");
			// The row position indexes listitem directly, so the list's rows must match listitem
			// one to one.
			CaseItem caseItem = listitem.get(position);
			if ("0".equals(caseItem.getEdit_type())
					|| "0" == caseItem.getEdit_type()) {
			} else if ("1".equals(caseItem.getEdit_type())
					|| "1" == caseItem.getEdit_type()) {
				showEditDialog(caseItem);
			} else if ("2".equals(caseItem.getEdit_type())
					|| "2" == caseItem.getEdit_type()) {
				showSelectDialog(caseItem);
			} else if ("3".equals(caseItem.getEdit_type())
					|| "3" == caseItem.getEdit_type()) {
				showMulitSelectDialog(caseItem);
			}
		}
	}

}
