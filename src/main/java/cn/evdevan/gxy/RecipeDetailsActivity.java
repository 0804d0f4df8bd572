/*
 * Shows the full record of one prescription, selected by the "presid" extra from the launching
 * intent, and lets the user accept it. onCreate injects the views, sets up the image loader and
 * reads the extras, then calls getData. getData posts presid and the token to the detail endpoint
 * and passes the parsed RecipeDetail to showView. showView fills each text view and loads the
 * attachment image. Tapping the top-right label opens a confirm dialog; confirming calls caina,
 * which posts the same presid and token to the accept endpoint.
 */
package cn.evdevan.gxy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.bean.CommonC;
import cn.evdevan.gxy.bean.Drug;
import cn.evdevan.gxy.bean.ModelC;
import cn.evdevan.gxy.bean.RecipeDetail;
import cn.evdevan.gxy.bean.UseDrugsC;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.ToastUtil;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.ParameterizedType;
import java.util.List;

public class RecipeDetailsActivity extends BaseActivity {
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	
	@ViewInject(R.id.titleText)
	private TextView title;
	
	@ViewInject(R.id.tv_topright)
	private TextView tv_topright;
	
	/**
	 * 诊断结果
	 */
	@ViewInject(R.id.tv_pres_result)
	private TextView tv_pres_result;
	
	@ViewInject(R.id.tv_drugs)
	private TextView tv_drugs;
	@ViewInject(R.id.tv_pres_hand)
	private TextView tv_pres_hand;
	@ViewInject(R.id.tv_remark)
	private TextView tv_remark;
	@ViewInject(R.id.tv_attachment)
	private TextView tv_attachment;
	@ViewInject(R.id.iv_attachment)
	private ImageView iv_attachment;
	/**
	 * Both titlename and presid come from the intent extras and stay null when the intent has
	 * none; presid is the query parameter for both requests.
	 */
	private String titlename;
	private SVProgressHUD progressbar;
	private String presid;
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig config;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recipe_details);
		ViewUtils.inject(this);
		bitmapUtils = new BitmapUtils(this);
		config = new BitmapDisplayConfig();
		// The same placeholder drawable is shown while the attachment loads and when loading
		// fails.
		config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.empty_photo));
    	config.setLoadingDrawable(getResources().getDrawable(R.drawable.empty_photo));
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			titlename = bundle.getString("titlename");
			presid = bundle.getString("presid");
		}
		progressbar = new SVProgressHUD(this);
		title.setText(titlename);
		
		// Runs last because the request callbacks touch the injected views and the progress HUD
		// created above.
		getData();
	}
	
	/**
	 * 获取历史诊疗数据
	 */
	private void getData() {
		// A new HttpUtils is built per request; the callbacks run later, after the server answers.
		HttpUtils utils = new HttpUtils();
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		params.addQueryStringParameter("presid", presid);
		params.addQueryStringParameter("token", getToken());
		utils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/drugs/getPresDetail", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						progressbar.dismiss();
						ToastUtil.showToast(getApplicationContext(),
								"获取历史诊疗信息失败，请检查网络连接");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						Log.i("BaseActivity",
								"签约请求列表数据*************************************result="
										+ result);
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {
							// The ParameterizedType from JsonUtils.getType is handed to Gson so
							// that the generic result is read as a RecipeDetail, which the cast on
							// getResult relies on.
							ParameterizedType type = JsonUtils.getType(ModelC.class,
									RecipeDetail.class);
							ModelC common = (ModelC) new Gson().fromJson(result,
									type);
							String description = common.getDescription();
							// Code "0" means success; any other code shows the server's
							// description as a toast.
							if (common != null
									&& "0".equals(common.getCode())) {
								RecipeDetail care = (RecipeDetail) common.getResult();
								showView(care);
							} else {
								ToastUtil.showToast(getApplicationContext(),
										description);
							}
						}
						// Dismissed on every success path, including an empty or non-JSON body,
						// which shows nothing to the user.
						progressbar.dismiss();
					}
				});
	}
	
	
	/**
	 * Copies one RecipeDetail into the views, replacing each empty or null text field with the "no
	 * content" placeholder.
	 */
	protected void showView(RecipeDetail result) {
		String pres_result = result.getPres_result();
		if (TextUtils.isEmpty(pres_result)) {
			pres_result = "暂无内容";
		}
		tv_pres_result.setText(pres_result);
		
		String str = convertDrugsToString(result.getDrugs());
		tv_drugs.setText(str);
		
		String pres_hand = result.getPres_hand();
		if (TextUtils.isEmpty(pres_hand)) {
			pres_hand = "暂无内容";
		}
		tv_pres_hand.setText(pres_hand);
		
		String attachment = result.getAttachment();
		// With no attachment, only the text label is made visible and the image view keeps its
		// layout state.
		if (TextUtils.isEmpty(attachment)) {
			tv_attachment.setText("暂无内容");
			tv_attachment.setVisibility(View.VISIBLE);
		} else {
			// One trailing '|' is removed before loading, e.g. "a.jpg|" becomes "a.jpg"; the rest
			// is passed to BitmapUtils as the image location.
			char[] AsciiArr = attachment.toCharArray();
			if (AsciiArr[AsciiArr.length-1] == '|') {
				attachment = attachment.substring(0, AsciiArr.length-1);
			}
			bitmapUtils.display(iv_attachment, attachment, config);
			iv_attachment.setVisibility(View.VISIBLE);
		}
		
		String remark = result.getRemark();
		if (TextUtils.isEmpty(remark)) {
			remark = "暂无内容";
		}
		tv_remark.setText(remark);
		
		// When is_accept is "0" the top-right label reads "accept"; any other value leaves the
		// layout's text.
		if (result.getIs_accept().equals("0")) {
			tv_topright.setText("采纳");
		}
	}

	
	/**
	 * Joins each drug as name/frequency/dose followed by the unit and a ';', e.g. one drug "A"
	 * with frequency 3 and dose 2 gives "A/3/2粒（片）;"; an empty list gives "".
	 */
	private String convertDrugsToString(List<Drug> drugs) {
		StringBuilder drugStr = new StringBuilder();
		for (int i = 0; i < drugs.size(); i++) {
			Drug drug = drugs.get(i);
			drugStr.append(drug.getDrugs_name()+"/"+drug.getDrugs_frequent()+"/"+ drug.getDrugs_does()+"粒（片）;");
		}
		return drugStr.toString();
	}

	@OnClick(R.id.tv_topright)
	 private void tv_topright (View modelbutton) {
			showCaiNaDialog();
		}

	private void showCaiNaDialog() {
		// The positive button runs caina; the negative button only closes the dialog.
		new AlertDialog.Builder(RecipeDetailsActivity.this).setTitle("温馨提示").setMessage("您确定要采纳此处方吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				caina();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	 
	/**
	 * The HUD is shown before sending and is dismissed in both callbacks.
	 */
	private void caina() {
		progressbar.showWithStatus("正在处理...");
		HttpUtils utils = new HttpUtils();
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		params.addQueryStringParameter("presid", presid);
		params.addQueryStringParameter("token", getToken());
		utils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/drugs/accept", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						progressbar.dismiss();
						ToastUtil.showToast(getApplicationContext(),
								"删除失败，请检查网络连接");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						Log.i("BaseActivity",
								"患者用药记录数据*************************************result="
										+ result);
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {
							JsonUtils.getType(ModelC.class,
									UseDrugsC.class);
							// Read as plain CommonC because only the code and the description are
							// used.
							CommonC common = new Gson().fromJson(result,
									CommonC.class);
							String description = common.getDescription();
							if (common != null
									&& "0".equals(common.getCode())) {
								// On success the label is cleared, so it no longer offers
								// acceptance.
								tv_topright.setText("");
							} else {
								ToastUtil.showToast(getApplicationContext(),
										description);
							}
						}
						progressbar.dismiss();
					}
				});
	}
	
	@OnClick(R.id.back_button)
	private void click_back_button (View modelbutton) {
		finish();
	}
}
