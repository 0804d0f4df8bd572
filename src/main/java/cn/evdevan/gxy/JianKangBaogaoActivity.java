/*
 * Fetches a diagnosis report for the logged-in user and lays it out in up to five pairs of title
 * and content text views. getDates posts the token, user id and stored mobile number. A reply with
 * code "5" is parsed into a JiankangResult and passed to showViews, which walks its groups and
 * their entries through setViewByOResult and resumeView. resumeView joins each entry's values into
 * display text. For the entry with order "-1", it also stores a comma-joined list in y_content,
 * which the shop button later passes to RecipeCartActivity.
 */
package cn.evdevan.gxy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.bean.JiankangResult;
import cn.evdevan.gxy.bean.KeyValue;
import cn.evdevan.gxy.bean.OOKeyValue;
import cn.evdevan.gxy.bean.OkeyValue;
import cn.evdevan.gxy.util.CommTools;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.SPUtil;
import cn.evdevan.gxy.util.ToastUtil;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

/**
 * 健康报告，诊断报告
 */
public class JianKangBaogaoActivity extends BaseActivity {
	private SVProgressHUD progressbar;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.tv_1)
	private TextView tv_1;
	@ViewInject(R.id.tv_2)
	private TextView tv_2;
	@ViewInject(R.id.tv_3)
	private TextView tv_3;
	@ViewInject(R.id.tv_4)
	private TextView tv_4;
	@ViewInject(R.id.tv_5)
	private TextView tv_5;
	@ViewInject(R.id.tv_6)
	private TextView tv_6;
	@ViewInject(R.id.tv_1_content)
	private TextView tv_1_content;
	@ViewInject(R.id.tv_2_content)
	private TextView tv_2_content;
	@ViewInject(R.id.tv_3_content)
	private TextView tv_3_content;
	@ViewInject(R.id.tv_4_content)
	private TextView tv_4_content;
	@ViewInject(R.id.tv_5_content)
	private TextView tv_5_content;
	@ViewInject(R.id.tv_6_content)
	private TextView tv_6_content;
	@ViewInject(R.id.bt_goshop)
	private Button bt_goshop;
	
	/**
	 * Starts empty, so the shop button shows the no-prescription toast until a report with an
	 * order "-1" entry has loaded.
	 */
	private String y_content = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiankangtixing);
		ViewUtils.inject(this);
		
		progressbar = new SVProgressHUD(this);
		progressbar.showWithStatus("正在加载...");
		title.setText("智能诊断");
		getDates();
	}
	
	/**
	 * 从网络获取数据
	 */
	private void getDates() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", getToken());
		params.addQueryStringParameter("id", getUID());
		// The phone number is read through SPUtil under the key mobile, not taken from the server.
		params.addQueryStringParameter("phone", SPUtil.getStringValue(getApplicationContext(), "mobile"));
		utils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:8080/online/hyp/getWesternTreatNew", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On failure the HUD switches to an error status instead of being dismissed.
				progressbar.showErrorWithStatus("加载失败，请检查网络!");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i("BaseActivity", "************************获取健康报告result="+result);
				if(!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)){
					JiankangResult d = JiankangResult.parseToT(result, JiankangResult.class);
					if(d != null){
						// Here code "5" marks a usable report; any other code shows the server's
						// description in the HUD.
						if("5".equals(d.getCode()) || d.getCode() == "5"){
							progressbar.dismiss();
							showViews(d);
						}else{
							progressbar.showErrorWithStatus(d.getDescription());
						}
					}else{
						progressbar.showErrorWithStatus("获取数据失败，数据格式有误!");
					}
				}else{
					progressbar.showErrorWithStatus("获取数据失败，数据格式有误!");
				}
			}
		});
	}

	/**
	 * 显示界面
	 */
	public void showViews(JiankangResult da) {
		List<OOKeyValue> ookv = da.getResult();
		for(OOKeyValue o: ookv){
			setViewByOResult(o);
		}
	}
	
	private void setViewByOResult(final OOKeyValue o) {
		// Groups with order "0" are skipped whole, so none of their entries reach resumeView.
		if("0".equals(o.getOrder()) || o.getOrder() == "0"){
			return;
		}
		List<OkeyValue> va = o.getValue();
		for(OkeyValue okv: va){
			resumeView(okv);
		}
	}

	/**
	 * 里面的每个元素
	 */
	private boolean resumeView(OkeyValue okv) {
		String orderid = okv.getOrder();
		// The order "-1" entry sets y_content here and then goes on through the checks below;
		// since none of them match "-1", it fills no view.
		if("-1".equals(orderid) || orderid == "-1"){
			List<KeyValue> values = okv.getValue();
			y_content = getYContent(values);
		}
		String tv_name = okv.getKey();
		String tv_content = getContent(okv.getValue());
		// An entry whose content CommTools.strIsEmpty judges empty returns false and changes no
		// view.
		if(CommTools.strIsEmpty(tv_content)){
			return false;
		}
		// Orders "0" to "4" map to the pairs tv_1 to tv_4 and then tv_6; each match makes its pair
		// visible and sets the entry key as heading and the joined values as content.
		if("0".equals(orderid) || orderid == "0"){
			tv_1.setVisibility(View.VISIBLE);
			tv_1_content.setVisibility(View.VISIBLE);
			
			tv_1.setText(tv_name);
			tv_1_content.setText(tv_content);
		}
		if("1".equals(orderid) || orderid == "0"){
			tv_2.setVisibility(View.VISIBLE);
			tv_2_content.setVisibility(View.VISIBLE);
			
			tv_2.setText(tv_name);
			tv_2_content.setText(tv_content);
		}
		if("2".equals(orderid) || orderid == "0"){
			tv_3.setVisibility(View.VISIBLE);
			tv_3_content.setVisibility(View.VISIBLE);
			
			tv_3.setText(tv_name);
			tv_3_content.setText(tv_content);
		}
		if("3".equals(orderid) || orderid == "0"){
			tv_4.setVisibility(View.VISIBLE);
			tv_4_content.setVisibility(View.VISIBLE);
			
			tv_4.setText(tv_name);
			tv_4_content.setText(tv_content);
		}
		if("4".equals(orderid) || orderid == "0"){
			tv_6.setVisibility(View.VISIBLE);
			tv_6_content.setVisibility(View.VISIBLE);
			
			tv_6.setText(tv_name);
			tv_6_content.setText(tv_content);
		}
		
		return true;
	}

	private String getContent(List<KeyValue> list) {
		String content = "";
		// Null or empty lists give null, not an empty string.
		if(list == null || !(list.size()>=1) ){
			return null;
		}
		int i = 0;
		for(KeyValue kv: list){
			// Values are joined by newlines, and any backslash followed by n inside a value
			// becomes a real line break; for example, the values a and b\nc (backslash and n as
			// two characters) become three lines a, b and c.
			if(i>0){
				content += "\n";
			}
			content += kv.getValue();
			i++;
		}
		content = content.replace("\\n", "\n");
		return content;
	}
	
	/**
	 * Joins the values with commas, so x, y and z become x,y,z; null or empty lists give null.
	 */
	private String getYContent(List<KeyValue> list) {
		if(list == null || !(list.size()>=1) ){
			return null;
		}
		String content = "";
		int i = 0;
		for(KeyValue kv: list){
			if(i>0){
				content += ",";//每个商品之间间隔一个逗号
			}
			content += kv.getValue();
			i++;
		}
		return content;
	}

	
	@OnClick(R.id.back_button)
	private void click_back_button(View view) {
		finish();
	}

	@OnClick(R.id.bt_goshop)
	private void click_bt_goshop(View view) {
		Intent i = new Intent();
		i.setClass(getApplicationContext(), RecipeCartActivity.class);
		i.putExtra("isSelectMedicine", "0");
		i.putExtra("y_content", y_content);
		// The intent carries isSelectMedicine "0" and y_content, but is only started when
		// y_content is non-empty.
		if(TextUtils.isEmpty(y_content)){
			ToastUtil.showToast(getApplicationContext(), "暂无推荐处方");
		}else{
			startActivity(i);
		}
		
		
	}
}
