/*
 * Shows one bound device, passed in through the intent extra "shebei", and lets the user release
 * it. onCreate injects the views and fills them through showView, which also stores the device
 * number in device_imei. The unbind button opens a confirmation dialog, and its confirm button
 * calls unbindexe, which reads that stored number, so showView must have run first. unbindexe
 * sends the release request with the user id, token and type "0". On reply code "0" it shows the
 * server's description and closes the screen.
 */
package cn.evdevan.gxy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.bean.CommonC;
import cn.evdevan.gxy.bean.Shebei;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.ToastUtil;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class LanyaShebeiActivity extends BaseActivity{
    @ViewInject(R.id.back_button)
    private ImageView back_button;
    @ViewInject(R.id.titleText)
    private TextView title;
    @ViewInject(R.id.iv_d_img)
    private ImageView iv_d_img;//设备IMG
    @ViewInject(R.id.tv_device_name)
    private TextView tv_device_name;//设备名称
    @ViewInject(R.id.tv_device_imei)
    private TextView tv_device_imei;//设备编号
    /**
     * Progress overlay shown while the release request runs; hidden on failure, on a bad reply or
     * on a non-zero code.
     */
    private SVProgressHUD progressbar;
    /**
     * Set by showView and sent by unbindexe as the device_imei request parameter.
     */
    private String device_imei;
    private BitmapUtils bitmapUtils;
    private boolean ismoren = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lanya_shebei);
        ViewUtils.inject(this);
        bitmapUtils = new BitmapUtils(this);
        title.setText("设备详情");
        progressbar = new SVProgressHUD(this);
        // The extra is cast straight to Shebei, and showView dereferences it without a null check,
        // so the starting intent must carry it.
        Shebei shebei = (Shebei) getIntent().getSerializableExtra("shebei");
        showView(shebei);
    }

    private void showView(Shebei shebei) {
        device_imei = shebei.getDevice_imei();
        String d_img = shebei.getD_img();
        // The large picture URL replaces every ".png" with "_big.png", e.g. "d/p1.png" becomes
        // "d/p1_big.png"; a name without ".png" is used unchanged.
        String big_d_img = d_img == null ? null : d_img.replace(".png","_big.png");
        // A null or empty picture name leaves the image view as the layout set it.
        if(!TextUtils.isEmpty(big_d_img)){
            bitmapUtils.display(iv_d_img,big_d_img);
        }
        tv_device_name.setText(shebei.getDevice_name());
        tv_device_imei.setText(shebei.getDevice_imei());
    }
    @OnClick(R.id.tv_jiechu)
    private void tv_jiechu(View view){
        unbind();
    }
    private void unbind(){
        // Only the positive button starts the network call; cancel just closes the dialog.
        AlertDialog.Builder dialog=new AlertDialog.Builder(this);
        dialog.setTitle("温馨提示");
        dialog.setMessage("您确定要解除绑定血压计吗？");
        dialog.setPositiveButton(getResources().getString(R.string.confirm).toString(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                unbindexe();
            }
        });
        dialog.setNegativeButton(getResources().getString(R.string.cancel).toString(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // 显示
        dialog.create().show();
    }
    private void unbindexe(){
        progressbar.showWithStatus("正在处理...");
        HttpUtils httpUtils = new HttpUtils();
        // 设置参数
        RequestParams params = new RequestParams();
        // Parameters go in the query string even though the request is sent as POST.
        params.addQueryStringParameter("uid", getUID());
        params.addQueryStringParameter("device_imei", device_imei);
        params.addQueryStringParameter("type", "0");
        params.addQueryStringParameter("token", getToken());
        String url = "http://203.0.113.10:8080/online/kang/releaseDevice";
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String msg) {
                progressbar.dismiss();
                ToastUtil.showToast(getApplicationContext(),"处理失败，请重试！");
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                // Only a non-empty body that JsonUtils accepts as JSON is parsed; anything else
                // just hides the overlay, with no message.
                if((!TextUtils.isEmpty(result)) && JsonUtils.isGoodJson(result)){
                    Gson json=new Gson();
                    CommonC c = json.fromJson(result,CommonC.class);
                    String description = c.getDescription();
                    if(c!=null){
                        String code = c.getCode();
                        // Code "0" counts as success: the server description is toasted and the
                        // activity finishes. Any other code keeps the screen open and toasts the
                        // description.
                        if("0".equals(code)){
                            ToastUtil.showToast(getApplicationContext(),description);
                            finish();
                        }else{
                            progressbar.dismiss();
                            ToastUtil.showToast(getApplicationContext(),description);
                        }
                    }
                }else{
                    progressbar.dismiss();
                }

            }

        });
    }
    @OnClick(R.id.back_button)
    private void click_back_button(View view) {
        finish();
    }
}
