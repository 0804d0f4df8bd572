/*
 * Shows one knowledge article. onCreate reads the article id and title from the launching intent's
 * extras, shows a loading HUD and calls getDate, which POSTs the token and id to the detail
 * endpoint. When the response code is "0", the callback fills the date and text views and passes
 * the same content to initView, which renders it as HTML in the WebView. Any other outcome shows a
 * failure toast instead.
 */
package cn.evdevan.gxy.main.look.knowlege;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.BaseActivity;
import cn.evdevan.gxy.R;
import cn.evdevan.gxy.bean.KnowlegeDetails;
import cn.evdevan.gxy.bean.ModelC;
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

public class KnowlegeDetailsActivity extends BaseActivity {
    /**
     * Created in onCreate before getDate runs, so both network callbacks and onDestroy can dismiss
     * it without a null check.
     */
    private SVProgressHUD progressbar;
    /**
     * Sent as the id query parameter. It stays empty when the intent has no extras, and becomes
     * null when the extras lack the key.
     */
    private String searchid = "";
    private String title_intent = "";

    @ViewInject(R.id.titleText)
    private TextView title;
    @ViewInject(R.id.back_button)
    private ImageView back_button;
    @ViewInject(R.id.tv_adddate)
    private TextView tv_adddate;
    @ViewInject(R.id.tv_content)
    private TextView tv_content;
    @ViewInject(R.id.webview)
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.knowlege_details);
        // Must follow setContentView so the annotated view fields resolve against the inflated
        // layout; the next lines use title at once.
        ViewUtils.inject(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            searchid = bundle.getString("searchid");
            title_intent = bundle.getString("title");
        }
        title.setText(title_intent);
        progressbar = new SVProgressHUD(this);
        progressbar.showWithStatus("正在加载...");

        System.out.println("webbbbbbbbbb+id"+searchid);

        getDate();
    }

    protected void onDestroy() {
        super.onDestroy();
        progressbar.dismiss();
    }


    private void getDate() {
        HttpUtils http = new HttpUtils();

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", getToken());
        params.addQueryStringParameter("id", searchid);
        // The request is asynchronous, so the views are filled in later by these callbacks while
        // the HUD is showing.
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.11:8080/online/comm/showKnowledgeSecondDetail", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        ToastUtil.showToast(getApplicationContext(), "获取数据失败");
                        progressbar.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        String result = arg0.result;
                        Log.i("BaseActivity", "*************************************" + "result=" + result);
                        if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
                            // Builds the generic type ModelC<KnowlegeDetails> so Gson deserializes
                            // the result field as a KnowlegeDetails, which the cast below depends
                            // on.
                            ParameterizedType type = JsonUtils.getType(ModelC.class, KnowlegeDetails.class);
                            ModelC model = new Gson().fromJson(result, type);
                            // Only code "0" counts as success; a null model or any other code
                            // falls to the failure toast.
                            if (model != null && "0".equals(model.getCode())) {
                                KnowlegeDetails knowlegedetails = (KnowlegeDetails) model.getResult();
                                tv_adddate.setText(knowlegedetails.getAdddate());
                                tv_content.setText(knowlegedetails.getContent());

                                // The content is shown twice: as plain text in tv_content and as
                                // rendered HTML in the WebView.
                                initView(knowlegedetails.getContent());

                            } else {
                                ToastUtil.showToast(getApplicationContext(), "获取数据失败");
                            }
                        } else {
                            ToastUtil.showToast(getApplicationContext(), "获取数据失败");
                        }
                        // Reached on every success-path outcome, so the HUD closes whether or not
                        // data was shown.
                        progressbar.dismiss();
                    }
                });
    }


    private void initView(String content) {

        WebSettings webSettings = webview.getSettings();
        // Scripts inside the content never run. Zoom is supported but without on-screen buttons,
        // and SINGLE_COLUMN fits text to the view width.
        webSettings.setJavaScriptEnabled(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAppCacheEnabled(true);
        // The content is then loaded with a null base URL, so relative paths inside it have no
        // page address to resolve against.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 图片宽度不超过屏幕
        webview.loadDataWithBaseURL(null,"<style>\n  " +
                "\nimg{\n" +
                " max-width:100%;\n" +
                " height:auto;\n" +
                "}\n  " +
                "\n</style>"+content,"text/html", "utf-8", null);
                System.out.println("uuuuuuuuurl"+content);


    }



    /**
     * Bound through ViewUtils.inject; closes this screen and returns to the grid that opened it.
     */
    @OnClick(R.id.back_button)
    private void click_back_button(View v) {
        finish();
    }
}
