/*
 * Shows the user's wallet balance and links to the transaction list. The loading HUD is shown once
 * in onCreate, while the balance is fetched in every onResume, so it is re-requested each time the
 * screen returns to the foreground. The response is parsed as a CommonC whose result is displayed
 * as text, with "0.0" when that result is null or empty.
 */
package cn.evdevan.gxy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.bean.CommonC;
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

/**
 * 描述:钱包界面
 */

public class MyWalletActivity extends BaseActivity {

  @ViewInject(R.id.back_button) private ImageView back_button;
  @ViewInject(R.id.tv_topright) private TextView tv_topright;
  @ViewInject(R.id.tv_balance) private TextView tv_balance;
  @ViewInject(R.id.titleText) private TextView title;

  private SVProgressHUD progressbar = null;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 去除标题  必须放在setcontentview上面
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.my_wallet);
    // xUtils 注解注入
    ViewUtils.inject(this);
    title.setText("我的钱包");
    tv_topright.setText("明细");

    progressbar=new SVProgressHUD(this);
    progressbar.showWithStatus("正在加载...");
  }

  /**
   * Runs after onCreate and again whenever the screen comes back, for example from the details
   * list; the HUD is not shown again on these later fetches.
   */
  @Override protected void onResume() {
    super.onResume();
    getBalanceData();
  }

  /**
   * Posts uid and token as query-string parameters; each callback dismisses the HUD.
   */
  private void getBalanceData() {
    HttpUtils http = new HttpUtils();
    String mUrl = "http://203.0.113.10:8080/online/patients/getUserBalance";
    RequestParams params = new RequestParams();
    params.addQueryStringParameter("uid",
      SPUtil.getStringValue(getApplicationContext(), "uid"));
    params.addQueryStringParameter("token", getToken());
    http.send(HttpRequest.HttpMethod.POST, mUrl, params,
      new RequestCallBack<String>() {

        String result;

        @Override public void onFailure(HttpException error, String msg) {
          progressbar.dismiss();
          ToastUtil.showToast(getApplicationContext(), "获取余额信息失败，请检测网络连接");
        }

        @Override public void onSuccess(ResponseInfo<String> responseInfo) {
          result = responseInfo.result;
          Log.i("BaseActivity", "************************获取余额数据result=" + result);
          // When the body is empty or not valid JSON, no toast appears and the balance text is
          // left as it was.
          if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {

            Gson gson = new Gson();
            CommonC cc = gson.fromJson(result, CommonC.class);
            String message = cc.getDescription();
            // Code "0" is success; any other code shows the server's description as the toast
            // text.
            if (cc != null && "0".equals(cc.getCode())) {
              // The balance text is the toString of whatever object Gson produced for result; null
              // is treated like empty text.
              String moneymessage=cc.getResult()==null ? "" : cc.getResult().toString();
              if (TextUtils.isEmpty(moneymessage)){
                tv_balance.setText("0.0");
              }else{
                tv_balance.setText(moneymessage);
              }
            } else {
              ToastUtil.showToast(getApplicationContext(), message);
            }
          }
          progressbar.dismiss();
        }
      });
  }

  /**
   * Opens the transaction list for this wallet.
   */
  @OnClick(R.id.tv_topright)
  private void tv_topright(View b){
    Intent intent = new Intent();
    intent.setClass(getApplicationContext(), MyWalletDetailsActivity.class);
    startActivity(intent);
  }

  @OnClick(R.id.tv_recharge)
  private void tv_recharge(View b){
    // Recharge is not wired to any request; it only shows a placeholder toast.
    ToastUtil.showToast(getApplicationContext(),"敬请期待");
  }

  @OnClick(R.id.back_button) private void click_back_button(View b) {
    finish();
  }
}
