/*
 * Shows one redeemable item and handles exchanging it. onCreate reads the item's id, name, image
 * and points from the intent, parses the id, and fetches details such as sales count, stock and an
 * HTML introduction for the WebView. The exchange button opens a bottom dialog for recipient name,
 * phone and address. Once these pass validation, getcommit posts the exchange with the stored uid
 * and, on code "0", returns to SignActivity.
 */
package cn.evdevan.gxy;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.SignActivity;
import cn.evdevan.gxy.bean.ChangeDetailBean;
import cn.evdevan.gxy.bean.CommitchangeBean;
import cn.evdevan.gxy.util.SPUtil;
import cn.evdevan.gxy.util.ToastUtil;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ChangeDetailActivity extends BaseActivity {
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.web_view)
	private WebView web_view;
	@ViewInject(R.id.iv_shoppicture)
	private ImageView iv_shoppicture;
	@ViewInject(R.id.tv_shopdetailname)
	private TextView tv_shopdetailname;
	@ViewInject(R.id.tv_duihuan_num)
	private TextView tv_duihuan_num;
	@ViewInject(R.id.tv_kucun_num)
	private TextView tv_kucun_num;
	@ViewInject(R.id.btn_change)
	private Button btn_change;
	@ViewInject(R.id.tv_shopjifen)
	private TextView tv_shopjifen;
	private String image;
	private String name;
	/**
	 * Goods id parsed from the "id" extra and sent by both requests; it stays 0 when the extra is
	 * missing or not a number.
	 */
	private int canshu;
	private Dialog bgSetDialog;
	private String address;
	private String addressname;
	private String addressphone;
	private Dialog dialog;
	private String integral;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_detail);
		ViewUtils.inject(this);
        String stringId = getIntent().getStringExtra("id");
        System.out.println("888888888888888"+stringId);
        name = getIntent().getStringExtra("name");
        image = getIntent().getStringExtra("image");
        System.out.println("~~~~~~~~~~999"+image);
        // The image is loaded here straight from the extra and again when the details arrive.
        Glide.with(getApplicationContext()).load(image).into(iv_shoppicture);
        integral = getIntent().getStringExtra("integral");
        
        // If the id is empty or fails to parse, getData is skipped, so only the image is filled
        // in.
        if (!TextUtils.isEmpty(stringId)) {
			try {
				canshu = Integer.parseInt(stringId);
				getData();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
        
    	back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		btn_change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showinfopop();
			}
		});
	}

	/**
	 * Builds a new dialog on every button press and replaces the dialog field; getcommit later
	 * dismisses whichever dialog is stored there.
	 */
	private void showinfopop() {
		dialog = new Dialog(this, R.style.BottomDialogStyle);
		View v = View.inflate(this, R.layout.pop_getaddress, null);	
		final EditText ed_getaddressname = (EditText) v.findViewById(R.id.ed_getaddressname);
		final EditText ed_getaddressphone = (EditText) v.findViewById(R.id.ed_getaddressphone);
		final EditText ed_getaddress = (EditText) v.findViewById(R.id.ed_getaddress);
		
		dialog.setContentView(v);
		
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		
		// Bottom gravity plus full width makes the dialog a sheet across the bottom edge.
		dialogWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.show();
		
		// The lookup goes through the dialog, so it must come after setContentView(v).
		dialog.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				addressname = ed_getaddressname.getText().toString();
				addressphone = ed_getaddressphone.getText().toString();
				address = ed_getaddress.getText().toString();	
			
				// Checks run in the order name, phone, address; the first empty one shows its
				// toast and stops, and the phone format is checked only after all three are
				// present.
				if (TextUtils.isEmpty(addressname)) {
					ToastUtil.showToast(getApplicationContext(), "请输入收件人姓名");
					return;
				}
				if (TextUtils.isEmpty(addressphone)) {
					ToastUtil.showToast(getApplicationContext(), "请输入收件人电话");
					return;
				}
				if (TextUtils.isEmpty(address)) {
					ToastUtil.showToast(getApplicationContext(), "请输入收货地址");
					return;
				}
	
				if (isMobileNO(addressphone)) {
					getcommit();
				} else {
					ToastUtil.showToast(getApplicationContext(), "请输入正确格式手机号");	
				}
				
			}
		});
	}
	
	/**
	 * Example: "13912345678" matches the first branch with "139" followed by eight digits and
	 * returns true; "12345678901" fails because its second digit, 2, starts no branch.
	 */
	private boolean isMobileNO(String mobiles) {
        if (TextUtils.isEmpty(mobiles)) return false;
        // 11-digit mobile number starting with 1
        String telRegex = "^((1[3,5,7,8][0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
        return mobiles.matches(telRegex);
	}
	
	/**
	 * Sends all fields as query parameters. The dialog is dismissed right after send is queued,
	 * before any reply arrives.
	 */
	private void getcommit() {
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		String stringUid = SPUtil.getStringValue(getApplicationContext(), "uid");
		
		params.addQueryStringParameter("address", address);
		params.addQueryStringParameter("name", addressname);
		params.addQueryStringParameter("phone", addressphone);
		params.addQueryStringParameter("goodsid", ""+canshu);
		params.addQueryStringParameter("userid", stringUid);
		
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:8080/online/pcweb/pro/exchange", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String jsonString = responseInfo.result;
				Gson gson=new Gson();	
				CommitchangeBean bean = gson.fromJson(jsonString, CommitchangeBean.class);
				if (bean != null) {
					String message = bean.getCode();
					// "0" is success and "1" means not enough points; any other code shows no
					// message.
					if (message.equals("0")) {
						ToastUtil.showToast(getApplicationContext(), "兑换成功");
						Intent intent = new Intent(getApplicationContext(),SignActivity.class);
		 				// CLEAR_TOP closes any activities above an existing SignActivity in the
		 				// task, so this screen and the list screens do not remain behind it.
		 				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 				startActivity(intent);
		 				finish();
					} else if (message.equals("1")) {
						ToastUtil.showToast(getApplicationContext(), "积分不足");
					}
				}
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtil.showToast(getApplicationContext(), "网络错误");
			}
		});
		dialog.dismiss();
	}

	private void getData() {
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		
		// The id is sent as a query parameter even though the method is POST.
		params.addQueryStringParameter("id", ""+canshu);
		System.out.println("99999999999999999999999999"+canshu);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:8080/online/pcweb/pro/getProByID", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String jsonString = responseInfo.result;
				Gson gson=new Gson();	
				ChangeDetailBean fromJson = gson.fromJson(jsonString, ChangeDetailBean.class);
				if (fromJson != null) {
					// The introduction is an HTML fragment; it is rendered in the WebView further
					// down.
					String jijie = fromJson.getBrief_introduction();
	 				Glide.with(getApplicationContext()).load(image).into(iv_shoppicture);	
					tv_shopdetailname.setText(name);
					tv_duihuan_num.setText(""+fromJson.getSales_count());
					tv_kucun_num.setText(""+fromJson.getAllocated_stock());
					web_view.getSettings().setDefaultTextEncodingName("UTF-8");
					web_view.getSettings().setJavaScriptEnabled(true);
					// Returning false lets the WebView itself load any link tapped inside the
					// introduction.
					web_view.setWebViewClient(new WebViewClient(){
						@Override
						public boolean shouldOverrideUrlLoading(WebView view,
								String url) {							
							return false;
						}					
					});
					web_view.setWebChromeClient(new WebChromeClient());
					// With a null base URL, relative links and images inside the HTML have nothing
					// to resolve against.
					web_view.loadDataWithBaseURL(null, jijie, "text/html", "utf-8", null);
					// Points come from the intent extra, not from the detail reply.
					tv_shopjifen.setText(""+integral);
				}
			}
			@Override
			public void onFailure(HttpException e, String s) {

			}
		});
	}
}
