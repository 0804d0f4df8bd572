/*
 * Shows one news item. onCreate takes the item id from the intent extras, sets the title and calls
 * getData, which posts the id and session token. On a reply with code "0" and a result, getData
 * passes the parsed InformationDetail to showview. showview fills the title and body and loads the
 * image through xUtils BitmapUtils, using the display config built in onCreate. Every failure path
 * shows the same toast and dismisses the HUD.
 */
package cn.evdevan.gxy;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.bean.InformationDetail;
import cn.evdevan.gxy.bean.ModelC;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.ToastUtil;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.ParameterizedType;

public class InfomationDetailsActivity extends BaseActivity {
	private SVProgressHUD progressbar;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_content)
	private TextView tv_content;
	@ViewInject(R.id.iv_imagename)
	private ImageView iv_imagename;
	private BitmapDisplayConfig config;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.information_details);
		ViewUtils.inject(this);
		
		progressbar = new SVProgressHUD(this);
		Bundle bundle = getIntent().getExtras();
		// Without extras, the title stays at its layout text and no request is sent.
		if (bundle != null) {
			String id = bundle.getString("id");
			title.setText("详情");
			getData(id);
		}
		// Loading and failure both show empty_photo, so a broken image URL looks the same as one
		// still loading.
		config = new BitmapDisplayConfig();
		config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.empty_photo));
		config.setLoadingDrawable(getResources().getDrawable(R.drawable.empty_photo));
	}
	
	@OnClick(R.id.back_button)
	private void click_back_button(View view) {
		finish();
	}

	private void getData(String infoId) {
		progressbar.showWithStatus("正在加载...");
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", infoId);
		params.addQueryStringParameter("token", getToken());
		utils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:8080/online/sky/getNewsInfoById", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i("BaseActivity", "获取数据成功      *************************************"+result);
				if (!TextUtils.isEmpty(result)) {
					boolean goodJson = JsonUtils.isGoodJson(result);
					if (goodJson) {
						// The parameterized ModelC<InformationDetail> type lets Gson build the
						// result as an InformationDetail.
						ParameterizedType type = JsonUtils.getType(ModelC.class, InformationDetail.class);
						Gson gson = new Gson();
						ModelC<InformationDetail> d = gson.fromJson(result, type);
						if (d != null && "0".equals(d.getCode())) {
							InformationDetail obj = d.getResult();
							// Unlike the hospital detail screen, a code "0" reply without a result
							// also shows the failure toast.
							if (obj != null) {
								showview(obj);
							}else{
								ToastUtil.showToast(getApplicationContext(), "获取数据失败");
							}
						}else{
							ToastUtil.showToast(getApplicationContext(), "获取数据失败");
						}
					}else{
						ToastUtil.showToast(getApplicationContext(), "获取数据失败");
					}
				}else{
					ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				}
				progressbar.dismiss();
			}
		});
	}

	private void showview(InformationDetail obj) {
		tv_title.setText(obj.getTitle());
		tv_content.setText(obj.getContent());
		
		BitmapUtils bitmap = new BitmapUtils(this);
		String img = obj.getImagename();
		// An empty or null image name leaves the ImageView with its layout content; otherwise img
		// is passed to display as the image URI.
		if(!TextUtils.isEmpty(img)){
			bitmap.display(iv_imagename, img, config);
		}
		
	}
}
