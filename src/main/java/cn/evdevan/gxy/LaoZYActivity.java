/*
 * Searches by free text and shows the server's answer. tv_search copies the input into
 * search_content, rejects empty input with a toast, shows the progress overlay and calls getDate.
 * getDate posts search_content as the form field "complaint". A non-empty reply that passes the
 * JSON check is written as received into et_show. The overlay is hidden after any reply or
 * failure, and onDestroy hides it too.
 */
package cn.evdevan.gxy;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.bean.ModelListC;
import cn.evdevan.gxy.bean.PatientJiaoliu;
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

import java.lang.reflect.ParameterizedType;

public class LaoZYActivity extends BaseActivity{
    @ViewInject(R.id.back_button)
    private ImageView back_button;
    @ViewInject(R.id.titleText)
    private TextView title;
    @ViewInject(R.id.et_msg)
    private EditText et_msg;
    @ViewInject(R.id.et_show)
    private EditText et_show;
    private SVProgressHUD progressbar;
    /**
     * Written by tv_search just before getDate runs; getDate reads this field rather than the edit
     * box, so it holds the last accepted search text.
     */
    String search_content = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_lao_zy);
        ViewUtils.inject(this);
        progressbar = new SVProgressHUD(this);
        title.setText("老中医经验搜索");
    }
    @OnClick(R.id.tv_search)
    private void tv_search(View view){
        search_content = et_msg.getText().toString();
        // Empty text stops here, so no request is sent and the overlay never appears.
        if(TextUtils.isEmpty(search_content)){
            ToastUtil.showToast(getApplicationContext(),"输入内容不能为空！");
            return;
        }
        progressbar.showWithStatus("正在查询...");
        getDate();
    }
    /** 按输入内容查询并显示返回结果 */
    private void getDate() {
        HttpUtils httpUtils = new HttpUtils();
        // 设置参数
        RequestParams params = new RequestParams();
        // Sent as a form body field, not in the query string.
        params.addBodyParameter("complaint",search_content);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.20:8006/add", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String msg) {
                        // Both log lines use the "BaseActivity" tag, so filter on that tag to
                        // trace this screen's requests.
                        Log.i("BaseActivity", "进入登陆线程   " + "获取数据失败    *************************************" + msg);
                        ToastUtil.showToast(getApplicationContext(), "获取数据失败" + msg);
                        progressbar.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        Log.i("BaseActivity", "进入登陆线程   " + "获取数据成功      *************************************" + result);
                        if((!TextUtils.isEmpty(result)) && JsonUtils.isGoodJson(result)){
                            // The reply is also deserialized into a ModelListC of PatientJiaoliu
                            // items, while et_show receives the raw JSON text.
                            ParameterizedType listType = JsonUtils.getType(ModelListC.class, PatientJiaoliu.class);
                            Gson gson=new Gson();
                            ModelListC<PatientJiaoliu> c = gson.fromJson(result,listType);
                            et_show.setText(result);
                        }
                        // Runs for every reply, so the overlay also goes away when the body is
                        // empty or not JSON, and et_show stays unchanged.
                        progressbar.dismiss();
                    }
                });
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the overlay if the screen is destroyed while a search is still running.
        progressbar.dismiss();
    }
}
