/*
 * Shows the second step of a diagnosis flow for one case: it loads a treatment plan or saved
 * diagnosis from the server, fills a fixed set of label/content rows, and switches buttons and tip
 * banners by server codes and statuses. onCreateView reads the hosting activity's "status" extra
 * and picks getDate for a fresh diagnosis or getDates for an existing case. Click handlers save,
 * re-run, submit, accept or abandon the case. Each request runs through xUtils HttpUtils with a
 * progress indicator that the callback dismisses or turns into an error. The fields timestamp and
 * treat_id carry state from the loading responses into later requests, and chartData feeds an
 * embedded WebView that draws the blood pressure chart once its page has loaded.
 */
package cn.evdevan.gxy.fragment;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evdevan.gxy.R;
import cn.evdevan.gxy.bean.CommResult;
import cn.evdevan.gxy.bean.KeyValue;
import cn.evdevan.gxy.bean.OOKeyValue;
import cn.evdevan.gxy.bean.OkeyValue;
import cn.evdevan.gxy.bean.ResultBeanX;
import cn.evdevan.gxy.bean.SubmitCaseResult;
import cn.evdevan.gxy.bean.ValueBean;
import cn.evdevan.gxy.bean.WdResult;
import cn.evdevan.gxy.bean.WdResult2;
import cn.evdevan.gxy.util.CommTools;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.SPUtil;
import cn.evdevan.gxy.wdactivity.StepTwoActivity;
import cn.evdevan.gxy.wdactivity.StepWebViewActivity;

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

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StepTwo1Fragment extends BaseFragment {
    /**
     * Log tag constant; the shown log calls use the literal "BaseFragment" instead.
     */
    public static final String tag = "StepTwo1Fragment";

    /**
     * Host activity, set in onCreate; every request reads token, id and progress indicator from
     * it, so it must be set before onCreateView runs.
     */
    public StepTwoActivity activity;
    @ViewInject(R.id.tv_1)
    private TextView tv_1;
    @ViewInject(R.id.tv_1_content)
    private TextView tv_1_content;
    @ViewInject(R.id.tv_2)
    private TextView tv_2;
    @ViewInject(R.id.tv_2_content)
    private TextView tv_2_content;
    @ViewInject(R.id.tv_3)
    private TextView tv_3;
    @ViewInject(R.id.tv_3_content)
    private TextView tv_3_content;
    @ViewInject(R.id.tv_4)
    private TextView tv_4;
    @ViewInject(R.id.tv_4_content)
    private TextView tv_4_content;
    @ViewInject(R.id.tv_5)
    private TextView tv_5;
    @ViewInject(R.id.tv_5_content)
    private TextView tv_5_content;
    @ViewInject(R.id.tv_tips)
    private TextView tv_tips;
    @ViewInject(R.id.tv_tips_other)
    private TextView tv_tips_other;
    @ViewInject(R.id.tv_save)
    private TextView tv_save;
    @ViewInject(R.id.tv_repeat_count)
    private TextView tv_repeat_count;
    @ViewInject(R.id.tv_submit_aduit)
    private TextView tv_submit_aduit;

    @ViewInject(R.id.tv_get)
    private TextView tv_get;
    @ViewInject(R.id.tv_give_up)
    private TextView tv_give_up;
    @ViewInject(R.id.ll_blood_wave)
    private LinearLayout ll_blood_wave;
    @ViewInject(R.id.ll_btn)
    private LinearLayout ll_btn;
    @ViewInject(R.id.ll_Tips)
    private LinearLayout ll_Tips;

    @ViewInject(R.id.iv_last)
    private ImageView iv_last;
    @ViewInject(R.id.tv_title_name)
    private TextView tv_title_name;

    @ViewInject(R.id.tv_bc_week)
    private TextView tv_bc_week;
    @ViewInject(R.id.tv_rem_pils)
    private TextView tv_rem_pils;
    @ViewInject(R.id.tv_tv_bad)
    private TextView tv_tv_bad;
    @ViewInject(R.id.ll_blood_average)
    private RelativeLayout ll_blood_average;
    @ViewInject(R.id.tv_gy)
    private TextView tv_gy;
    @ViewInject(R.id.tv_dy)
    private TextView tv_dy;
    @ViewInject(R.id.tv_xl)
    private TextView tv_xl;
    @ViewInject(R.id.ll_bcgl)
    private LinearLayout ll_bcgl;
    @ViewInject(R.id.iv_tips_imgs)
    private ImageView iv_tips_imgs;

    /**
     * Timestamp from the last loading response; save and submit send it back, so it must be set by
     * a load before either button is used.
     */
    public String timestamp = "";
    /**
     * Case id used by submit, accept, abandon and the web pages; a fresh diagnosis clears it to
     * "", and only a successful save or getDates fills it.
     */
    public String treat_id = "";
    /**
     * Average systolic, diastolic and heart-rate values as strings, computed in setViewByOResult
     * and shown only by status "5" in setViewByStatus.
     */
    public String avGy = "";
    public String avDy = "";
    public String avXl = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        activity = (StepTwoActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wd_fragment_1, container, false);
        // Injection must happen before any view field is touched; the load started below fills
        // those fields from its callback.
        ViewUtils.inject(this, view);
        Intent intent = activity.getIntent();
        // Status "5" and "6" mean a case already exists and its stored result is fetched; any
        // other value, including null, runs a new diagnosis.
        String status = intent.getStringExtra("status");
        if ("5".equals(status) || status == "5") {
            activity.progressbar.showWithStatus("努力加载中...");
            getDates();
        } else if ("6".equals(status) || status == "6") {
            activity.progressbar.showWithStatus("努力加载中...");
            // Status "6" only swaps the step indicator image; the request is the same as for "5".
            iv_last.setImageResource(R.drawable.int_step_3_z);
            getDates();
        } else {
            activity.progressbar.showWithStatus("诊断中...");
            getDate();
        }
        return view;
    }

    /**
     * 开始页面取值方法
     */
    private void getDate() {
        // Runs a new diagnosis: posts token, user id and the stored mobile number and fills the
        // rows from the returned plan.
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", activity.getToken());
        params.addQueryStringParameter("id", activity.getUID());
        System.out.println("SBWRONG2222222uid"+activity.getUID());
        params.addQueryStringParameter("phone", SPUtil.getStringValue(activity,"mobile"));
        System.out.println("SBWRONG2222222moble"+SPUtil.getStringValue(activity,"mobile"));

        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:8080/online/hyp/getWesternTreat", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String msg) {

                activity.progressbar.showErrorWithStatus("获取数据失败，请检查网络!");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                Log.i("BaseFragment", "************************获取订单数据result=" + result);

                // An empty or malformed body stops here with the progress indicator still up as an
                // error, so no view is changed.
                if (TextUtils.isEmpty(result) || !JsonUtils.isGoodJson(result)) {
                    activity.progressbar.showErrorWithStatus("获取数据失败，数据格式有误!");
                    return;
                }
                // The progress indicator is dismissed before parsing, so an unknown code replaces
                // it with the server description.
                activity.progressbar.dismiss();

                // The same JSON is parsed into two shapes: WdResult holds a single titled block,
                // WdResult2 a list of blocks; which one is used depends on which parse yields an
                // object and on the code.
                WdResult wdResult = WdResult.parseToT(result, WdResult.class);
                WdResult2 wdResult2 = WdResult.parseToT(result, WdResult2.class);
                if (wdResult != null) {
                    // Code "0" renders the single-block shape through showView; code "5" renders
                    // the list shape through showView2.
                    if ("0".equals(wdResult.getCode()) || wdResult.getCode() == "0") {

                        showView(wdResult.getResult());
                        timestamp = wdResult.getTimestamp();
                        // A fresh diagnosis has no saved case yet, so treat_id is cleared until
                        // the save call returns one.
                        treat_id = "";

                    } else if ("5".equals(wdResult.getCode()) || wdResult.getCode() == "5") {

                        // Code "5" takes its data from the list-shaped parse even though the code
                        // was read from the single-block parse.
                        showView2(wdResult2.getResult());
                        timestamp = wdResult.getTimestamp();
                        treat_id = "";
                    } else {

                        activity.progressbar.showErrorWithStatus(wdResult.getDescription());
                    }
                } else {
                    // Reached only when the single-block parse returned null; both codes "0" and
                    // "5" then render the list shape.
                    if (wdResult2 != null) {

                        if ("0".equals(wdResult2.getCode()) || wdResult2.getCode() == "0") {
                            showView2(wdResult2.getResult());
                            timestamp = wdResult2.getTimestamp();
                            treat_id = "";


                        } else if ("5".equals(wdResult2.getCode()) || wdResult2.getCode() == "5") {

                           List<ResultBeanX> reasult = wdResult2.getResult();
                            showView2( reasult);
                            timestamp = wdResult2.getTimestamp();
                            treat_id = "";
                        } else {

                            activity.progressbar.showErrorWithStatus(wdResult2.getDescription());
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取诊断结果
     */
    private void getDates() {
        // Fetches the stored result of an existing case; unlike getDate it does not dismiss the
        // progress indicator on success, so it is closed later by setViewByOResult on empty chart
        // data or by the chart page's onPageFinished.
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", activity.getToken());
        params.addQueryStringParameter("id", activity.getUID());
        params.addQueryStringParameter("phone", SPUtil.getStringValue(activity,"mobile"));


        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:8080/online/hyp/getWesternTreat", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String msg) {

                activity.progressbar.showErrorWithStatus("加载失败，请检查网络!");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                Log.i("BaseFragment", "************************获取订单数据result=" + result);

                // Same guard as getDate: empty or malformed bodies end as an error message.
                if (TextUtils.isEmpty(result) || !JsonUtils.isGoodJson(result)) {
                    activity.progressbar.showErrorWithStatus("获取数据失败，数据格式有误!");
                    return;
                }

                SubmitCaseResult wdResult = SubmitCaseResult.parseToT(result, SubmitCaseResult.class);
                // Only code "5" is treated as success here; it also fills treat_id from the
                // response so accept, abandon and submit can refer to the case.
                if ("5".equals(wdResult.getCode()) || wdResult.getCode() == "5") {

                    showViews(wdResult);
                    timestamp = wdResult.getTimestamp();
                    treat_id = wdResult.getTreat_id();
                } else {

                    activity.progressbar.showErrorWithStatus(wdResult.getDescription());
                }

            }
        });
    }


    /**
     * Saves the current diagnosis with the timestamp from the last load; on success the save
     * button hides and the tip banner shows.
     */
    @OnClick(R.id.tv_save)
    private void tv_save(View v) {
        activity.progressbar.showWithStatus("加载中...");
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();

        params.addQueryStringParameter("token", activity.getToken());
        params.addQueryStringParameter("id", activity.getUID());
        params.addQueryStringParameter("timestamp", timestamp);
        params.addQueryStringParameter("phone", SPUtil.getStringValue(activity,"mobile"));

        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:8080/online/hyp/saveWesternTreat", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String msg) {

                activity.progressbar.showErrorWithStatus("获取数据失败，请检查网络!");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                Log.i("BaseFragment", "************************获取订单数据result=" + result);

                if (TextUtils.isEmpty(result) || !JsonUtils.isGoodJson(result)) {
                    activity.progressbar.showErrorWithStatus("获取数据失败，数据格式有误!");
                    return;
                }
                activity.progressbar.dismiss();

                CommResult wdResult = CommResult.parseToT(result, CommResult.class);
                if ("0".equals(wdResult.getCode()) || wdResult.getCode() == "0") {
                    // The server's result becomes the case id; when it is null the previous
                    // treat_id stays, which is "" after a fresh diagnosis.
                    if (wdResult.getResult() != null )treat_id = wdResult.getResult().toString();
                    tv_save.setVisibility(View.GONE);
                    ll_Tips.setVisibility(View.VISIBLE);

                } else {

                    activity.progressbar.showErrorWithStatus(wdResult.getDescription());
                }
            }
        });
    }

    /**
     * Re-runs the diagnosis with the extra parameter act=rb and resets the screen to the unsaved
     * state with save, rerun and submit buttons.
     */
    @OnClick(R.id.tv_repeat_count)
    private void tv_repeat_count(View v) {
        activity.progressbar.showWithStatus("加载中...");
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();

        params.addQueryStringParameter("token", activity.getToken());
        params.addQueryStringParameter("id", activity.getUID());
        params.addQueryStringParameter("act", "rb");
        params.addQueryStringParameter("phone", SPUtil.getStringValue(activity,"mobile"));


        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:8080/online/hyp/getWesternTreat", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String msg) {

                activity.progressbar.showErrorWithStatus("获取数据失败，请检查网络!");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                Log.i("BaseFragment", "************************获取订单数据result=" + result);

                if (TextUtils.isEmpty(result) || !JsonUtils.isGoodJson(result)) {
                    activity.progressbar.showErrorWithStatus("获取数据失败，数据格式有误!");
                    return;
                }
                activity.progressbar.dismiss();

                // Only the single-block shape is parsed here, so the response is rendered through
                // showView.
                WdResult wdResult = WdResult.parseToT(result, WdResult.class);
                if ("0".equals(wdResult.getCode()) || wdResult.getCode() == "0") {

                    showView(wdResult.getResult());
                    timestamp = wdResult.getTimestamp();
                    treat_id = "";
                    // Restores the three diagnosis buttons, hides the chart and tip banner, and
                    // hides the audit row and accept/abandon buttons that an audited case may have
                    // shown.
                    tv_save.setVisibility(View.VISIBLE);
                    tv_repeat_count.setVisibility(View.VISIBLE);
                    tv_submit_aduit.setVisibility(View.VISIBLE);
                    ll_blood_wave.setVisibility(View.GONE);

                    ll_Tips.setVisibility(View.GONE);
                    // The banner icon and text are changed while ll_Tips is hidden, so they appear
                    // only when a later save shows the banner again.
                    iv_tips_imgs.setImageResource(R.drawable.yes);
                    tv_tips.setText("该诊断报告已保存，请提交专家审核!");
                    tv_5.setVisibility(View.GONE);
                    tv_5_content.setVisibility(View.GONE);
                    tv_give_up.setVisibility(View.GONE);
                    tv_get.setVisibility(View.GONE);


                } else {
                    activity.progressbar.showErrorWithStatus(wdResult.getDescription());
                }

            }
        });
    }

    /**
     * Submits the saved case for expert audit, sending treat_id and timestamp; both come from
     * earlier calls, so submit depends on a prior load and save.
     */
    @OnClick(R.id.tv_submit_aduit)
    private void tv_submit_aduit(View v) {
        activity.progressbar.showWithStatus("加载中...");
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();

        params.addQueryStringParameter("token", activity.getToken());
        params.addQueryStringParameter("id", activity.getUID());
        params.addQueryStringParameter("treat_id", treat_id);
        params.addQueryStringParameter("timestamp", timestamp);

        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:8080/online/hyp/submitAudit", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String msg) {

                activity.progressbar.showErrorWithStatus("获取数据失败，请检查网络!");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                Log.i("BaseFragment", "************************获取订单数据result=" + result);

                if (TextUtils.isEmpty(result) || !JsonUtils.isGoodJson(result)) {
                    activity.progressbar.showErrorWithStatus("获取数据失败，数据格式有误!");
                    return;
                }
                activity.progressbar.dismiss();

                CommResult wdResult = CommResult.parseToT(result, CommResult.class);
                if ("0".equals(wdResult.getCode()) || wdResult.getCode() == "0") {
                    activity.progressbar.showSuccessWithStatus(wdResult.getDescription());
                    // On success all buttons hide and the banner switches to the submitted text
                    // with the secondary tip visible.
                    ll_btn.setVisibility(View.GONE);
                    tv_tips.setText("该诊断报告已提交审核!");
                    tv_tips_other.setVisibility(View.VISIBLE);
                    ll_Tips.setVisibility(View.VISIBLE);


                } else {

                    activity.progressbar.showErrorWithStatus(wdResult.getDescription());
                }
            }
        });
    }

    /**
     * Abandons the case; note this request sends the user id as "uid" rather than "id", and
     * success closes the whole activity.
     */
    @OnClick(R.id.tv_give_up)
    private void tv_give_up(View v) {
        activity.progressbar.showWithStatus("加载中...");
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();

        params.addQueryStringParameter("token", activity.getToken());
        params.addQueryStringParameter("uid", activity.getUID());
        params.addQueryStringParameter("treat_id", treat_id);

        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:8080/online/hyp/abandonTreatMent", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String msg) {

                activity.progressbar.showErrorWithStatus("获取数据失败，请检查网络!");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                Log.i("BaseFragment", "************************获取订单数据result=" + result);

                if (TextUtils.isEmpty(result) || !JsonUtils.isGoodJson(result)) {
                    activity.progressbar.showErrorWithStatus("获取数据失败，数据格式有误!");
                    return;
                }
                activity.progressbar.dismiss();

                CommResult wdResult = CommResult.parseToT(result, CommResult.class);
                if ("0".equals(wdResult.getCode()) || wdResult.getCode() == "0") {
                    activity.progressbar.showSuccessWithStatus(wdResult.getDescription());
                    activity.finish();


                } else {

                    activity.progressbar.showErrorWithStatus(wdResult.getDescription());
                }
            }
        });
    }

    /**
     * Accepts the audited plan; same parameters and finish-on-success behaviour as the abandon
     * handler, only the endpoint differs.
     */
    @OnClick(R.id.tv_get)
    private void tv_get(View v) {
        activity.progressbar.showWithStatus("加载中...");
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();

        params.addQueryStringParameter("token", activity.getToken());
        params.addQueryStringParameter("uid", activity.getUID());
        params.addQueryStringParameter("treat_id", treat_id);

        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:8080/online/hyp/acceptTeatMent", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String msg) {

                activity.progressbar.showErrorWithStatus("获取数据失败，请检查网络!");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                Log.i("BaseFragment", "************************获取订单数据result=" + result);

                if (TextUtils.isEmpty(result) || !JsonUtils.isGoodJson(result)) {
                    activity.progressbar.showErrorWithStatus("获取数据失败，数据格式有误!");
                    return;
                }
                activity.progressbar.dismiss();

                CommResult wdResult = CommResult.parseToT(result, CommResult.class);
                if ("0".equals(wdResult.getCode()) || wdResult.getCode() == "0") {
                    activity.progressbar.showSuccessWithStatus(wdResult.getDescription());
                    activity.finish();


                } else {

                    activity.progressbar.showErrorWithStatus(wdResult.getDescription());
                }
            }
        });
    }

    /**
     * Opens the shared web page activity for recording adverse reactions, passing a title, the
     * page file name and the current treat_id.
     */
    @OnClick(R.id.tv_tv_bad)
    private void tv_tv_bad(View v) {
        Intent intent = new Intent(activity, StepWebViewActivity.class);
        intent.putExtra("title", "记录不良反应");
        intent.putExtra("fileName", "untowardeffect.html");
        // treat_id is passed as it stands, so before a save or case load this is "".
        intent.putExtra("treat_id", treat_id);
        startActivity(intent);
    }

    /**
     * Same launch as the adverse-reaction handler, with the medication record page.
     */
    @OnClick(R.id.tv_rem_pils)
    private void tv_rem_pils(View v) {

        Intent intent = new Intent(activity, StepWebViewActivity.class);
        intent.putExtra("title", "记录用药");
        intent.putExtra("fileName", "marcalendar.html");
        intent.putExtra("treat_id", treat_id);
        startActivity(intent);
    }

    /**
     * Renders the list-shaped result: the first block's key becomes the title, and each block goes
     * through resumeView2.
     */
    private void showView2(List<ResultBeanX> reasult) {
        // An empty list makes get(0) throw IndexOutOfBoundsException before any row is filled.
        tv_title_name.setText(reasult.get(0).getKey());
        int num = 0;

        for (ResultBeanX data : reasult) {
            boolean b = resumeView2(data);
            if (b) {
                num++;
            }
        }
        // num counts blocks that resumeView2 accepted; with none, the button bar hides, otherwise
        // all three diagnosis buttons show.
        if (num == 0) {
            ll_btn.setVisibility(View.GONE);
        } else {
            ll_btn.setVisibility(View.VISIBLE);
            tv_save.setVisibility(View.VISIBLE);
            tv_repeat_count.setVisibility(View.VISIBLE);
            tv_submit_aduit.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Same as showView2 for the single-block shape: the block's key is the title and its OkeyValue
     * children fill the rows.
     */
    public void showView(OOKeyValue oOwdResult) {
        tv_title_name.setText(oOwdResult.getKey());
        int num = 0;

        for (OkeyValue data : oOwdResult.getValue()) {
            boolean b = resumeView(data);
            if (b) {
                num++;
            }
        }
        if (num == 0) {
            ll_btn.setVisibility(View.GONE);
        } else {
            ll_btn.setVisibility(View.VISIBLE);
            tv_save.setVisibility(View.VISIBLE);
            tv_repeat_count.setVisibility(View.VISIBLE);
            tv_submit_aduit.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Renders a stored case: each result block is applied first, then the status decides banners
     * and buttons.
     */
    public void showViews(SubmitCaseResult submitCaseResult) {
        for (OOKeyValue data : submitCaseResult.getResult()) {
            setViewByOResult(data);
        }

        // Must run after the loop, because status "5" shows avGy, avDy and avXl, which the loop
        // computes from the chart block.
        setViewByStatus(submitCaseResult);
    }


    /**
     * A block with order "0" carries chart series for the WebView; any other block is a titled set
     * of text rows for resumeView.
     */
    private void setViewByOResult(OOKeyValue oOkeyValue) {
        if ("0".equals(oOkeyValue.getOrder()) || oOkeyValue.getOrder() == "0") {
            // Only the first child of the chart block is read; its KeyValue list holds one
            // comma-separated series per key.
            List<KeyValue> value = oOkeyValue.getValue().get(0).getValue();
            // With no series the chart is not shown and this is where the progress indicator from
            // getDates is closed.
            if (value == null || value.size() <= 0) {

                if (activity.progressbar.isShowing())
                    activity.progressbar.dismiss();
                return;
            }
            for (KeyValue keyValue : value) {
                String key = keyValue.getKey();
                // Each value is a comma-separated list, for example "120,130,125" splits into
                // three strings; the strings, not numbers, are stored in chartData.
                String[] split = keyValue.getValue().split(",");
                // The "date" series holds the x-axis labels and is stored without averaging.
                if ("date".equals(key) || key == "date") {
                    chartData.put("date", split);
                } else {
                    // Every other series is summed as integers, so a non-numeric entry, including
                    // an empty string from a doubled comma, throws NumberFormatException.
                    int total = 0;
                    for (int t = 0, length = split.length; t < length; t++) {
                        total += Integer.valueOf(split[t]);

                    }
                    // The diastolic, systolic and heart-rate keys map to chart keys hypo, hyper
                    // and beat and set avDy, avGy and avXl; any other key is summed but neither
                    // stored nor shown.
                    if ("舒张压".equals(key) || key == "舒张压") {
                        chartData.put("hypo", split);
                        // Average uses integer division: "120,130,125" sums to 375, and 375 / 3
                        // gives "125"; a sum of 376 would still give "125".
                        avDy = String.valueOf(total / split.length);

                    }
                    if ("收缩压".equals(key) || key == "收缩压") {
                        chartData.put("hyper", split);
                        avGy = String.valueOf(total / split.length);
                    }
                    if ("心率".equals(key) || key == "心率") {
                        chartData.put("beat", split);
                        avXl = String.valueOf(total / split.length);
                    }


                }


            }


            // The WebView is set up only after all series are in chartData, since its
            // onPageFinished callback serializes the map at that moment.
            ll_blood_wave.setVisibility(View.VISIBLE);
            initWebView();
        } else {
            // For a text block the title is overwritten by this block's key, so with several text
            // blocks the last one wins.
            tv_title_name.setText(oOkeyValue.getKey());
            for (OkeyValue data : oOkeyValue.getValue()) {

                resumeView(data);
            }
        }

    }

    /**
     * 根据状态码显示界面
     *
     * @param submitCaseResult
     */

    private void setViewByStatus(SubmitCaseResult submitCaseResult) {
        // The checks are separate ifs, but the values are distinct, so at most one branch runs;
        // any other status leaves the views as the layout and earlier calls left them.
        String status = submitCaseResult.getStatus();

        // "0": submitted and awaiting audit, so buttons hide and the submitted banner shows.
        if ("0".equals(status) || status == "0") {

            ll_btn.setVisibility(View.GONE);
            ll_Tips.setVisibility(View.VISIBLE);
            tv_tips.setVisibility(View.VISIBLE);
            tv_tips.setText("该诊断报告已提交审核!");
            tv_tips_other.setVisibility(View.VISIBLE);
        }
        // "1": audit passed; the audit details fill the fifth row, the approval icon shows, and
        // the accept and abandon buttons appear.
        if ("1".equals(status) || status == "1") {
            tv_5.setVisibility(View.VISIBLE);
            tv_5_content.setVisibility(View.VISIBLE);
            tv_5.setText("审核结果");
            //审核内容显示
            tv_5_content.setText(getAuditContent(submitCaseResult));

            ll_Tips.setVisibility(View.VISIBLE);
            iv_tips_imgs.setImageResource(R.drawable.yes);
            tv_tips.setText("该诊断报告已通过专家审核!");
            tv_tips_other.setVisibility(View.GONE);
            ll_btn.setVisibility(View.VISIBLE);
            tv_give_up.setVisibility(View.VISIBLE);
            tv_get.setVisibility(View.VISIBLE);

        }
        // "2": audit failed; the rejection icon shows and the case can be abandoned or
        // re-diagnosed with the rerun button.
        if ("2".equals(status) || status == "2") {
            tv_5.setVisibility(View.VISIBLE);
            tv_5_content.setVisibility(View.VISIBLE);
            tv_5.setText("审核结果");
            //审核内容显示
            tv_5_content.setText(getAuditContent(submitCaseResult));
            ll_Tips.setVisibility(View.VISIBLE);
            iv_tips_imgs.setImageResource(R.drawable.no);
            tv_tips.setText("该诊断报告未通过专家审核!");
            tv_tips_other.setVisibility(View.GONE);
            ll_btn.setVisibility(View.VISIBLE);
            tv_give_up.setVisibility(View.VISIBLE);
            tv_repeat_count.setVisibility(View.VISIBLE);

        }
        // "3": saved but not yet submitted, so rerun and submit are offered.
        if ("3".equals(status) || status == "3") {

            ll_btn.setVisibility(View.VISIBLE);
            ll_Tips.setVisibility(View.VISIBLE);
            tv_repeat_count.setVisibility(View.VISIBLE);
            tv_submit_aduit.setVisibility(View.VISIBLE);
        }
        // "5": medication phase; shows the week counter, audit details, averages from the chart
        // block, and the medication record and abandon buttons.
        if ("5".equals(status) || status == "5") {
            ll_bcgl.setVisibility(View.VISIBLE);
            // The stored week count is shown one higher: weeks "2" displays week 3; a non-numeric
            // or null value throws from Integer.valueOf.
            Integer integer = Integer.valueOf(submitCaseResult.getWeeks());
            int finalWeek = integer+1;
            tv_bc_week.setText("服药第【" + finalWeek + "】周");


            tv_5.setVisibility(View.VISIBLE);
            tv_5_content.setVisibility(View.VISIBLE);
            tv_5.setText("审核结果");
            //审核内容显示
            tv_5_content.setText(getAuditContent(submitCaseResult));

            ll_blood_average.setVisibility(View.VISIBLE);
            tv_gy.setText(avGy);
            tv_dy.setText(avDy);
            tv_xl.setText(avXl);

            ll_btn.setVisibility(View.VISIBLE);
            tv_give_up.setVisibility(View.VISIBLE);
            tv_tv_bad.setVisibility(View.GONE);
            tv_rem_pils.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Builds the three-line audit summary of doctor name, audit time and remark for the fifth row.
     */
    private String getAuditContent(SubmitCaseResult submitCaseResult) {

        StringBuilder sb = new StringBuilder();
        sb.append("审核医生：" + submitCaseResult.getDoc_name() + "\n");
        sb.append("审核时间：" + submitCaseResult.getAudit_time() + "\n");
        sb.append("审核意见：" + submitCaseResult.getRemark());
        // Turns literal backslash-n sequences from the server into real line breaks, so a remark
        // with escaped breaks shows on several lines.
        String s = sb.toString().replace("\\n", "\n");
        return s;
    }

    /**
     * Writes one entry into one of the four fixed label/content rows chosen by its order, and
     * returns whether the entry counted as shown for the button logic.
     */
    private boolean resumeView(OkeyValue oOwdResult) {
        String order = oOwdResult.getOrder();
        // Order "-1" marks an entry to skip; it is not counted.
        if ("-1".equals(order) || order == "-1") return false;
        String key = oOwdResult.getKey();
        String content = getContent(oOwdResult.getValue());

        // Entries whose joined content is empty are not shown and not counted.
        if (CommTools.strIsEmpty(content)) return false;
        // Order "0" fills the first row; the following checks fill rows two to four.
        if ("0".equals(order) || order == "0") {
            tv_1.setVisibility(View.VISIBLE);
            tv_1_content.setVisibility(View.VISIBLE);
            tv_1.setText(key);
            tv_1_content.setText(content);
        }
        if ("1".equals(order) || order == "0") {
            tv_2.setVisibility(View.VISIBLE);
            tv_2_content.setVisibility(View.VISIBLE);
            tv_2.setText(key);
            tv_2_content.setText(content);

        }
        if ("2".equals(order) || order == "0") {
            tv_3.setVisibility(View.VISIBLE);
            tv_3_content.setVisibility(View.VISIBLE);
            tv_3.setText(key);
            tv_3_content.setText(content);

        }
        if ("3".equals(order) || order == "0") {
            tv_4.setVisibility(View.VISIBLE);
            tv_4_content.setVisibility(View.VISIBLE);
            tv_4.setText(key);
            tv_4_content.setText(content);

        }

        // Any entry that got past the two checks counts as shown, even if its order matched none
        // of the rows.
        return true;

    }

    /**
     * Same row logic as resumeView, for the list-shaped result whose values are ValueBean items.
     */
    private boolean resumeView2(ResultBeanX oOwdResult) {
        String order = oOwdResult.getOrder();
        if ("-1".equals(order) || order == "-1") return false;
        String key = oOwdResult.getKey();
        String content = getContent2(oOwdResult.getValue());

        // Same skip rule: entries with empty joined content are not counted.
        if (CommTools.strIsEmpty(content)) return false;
        if ("0".equals(order) || order == "0") {
            tv_1.setVisibility(View.VISIBLE);
            tv_1_content.setVisibility(View.VISIBLE);
            tv_1.setText(key);
            tv_1_content.setText(content);
        }
        if ("1".equals(order) || order == "0") {
            tv_2.setVisibility(View.VISIBLE);
            tv_2_content.setVisibility(View.VISIBLE);
            tv_2.setText(key);
            tv_2_content.setText(content);

        }
        if ("2".equals(order) || order == "0") {
            tv_3.setVisibility(View.VISIBLE);
            tv_3_content.setVisibility(View.VISIBLE);
            tv_3.setText(key);
            tv_3_content.setText(content);

        }
        if ("3".equals(order) || order == "0") {
            tv_4.setVisibility(View.VISIBLE);
            tv_4_content.setVisibility(View.VISIBLE);
            tv_4.setText(key);
            tv_4_content.setText(content);

        }

        return true;

    }

    /**
     * Joins all values of a list with line breaks, for example values "a" and "b" give "a\nb"; a
     * null or empty list returns null.
     */
    private String getContent(List<KeyValue> oOkeyValue) {
        if (oOkeyValue != null && oOkeyValue.size() >= 1) {
            String result = "";
            int count = 0;
            for (KeyValue vbData : oOkeyValue) {
                // The count check places a break between items only, never before the first or
                // after the last.
                if (count > 0) {
                    result += "\n";
                }
                result += vbData.getValue();

                count++;
            }
            // Escaped "\n" text inside single values also becomes a real break, after the join.
            result = result.replace("\\n", "\n");
            return result;
        }
        return null;
    }

    /**
     * Same join as getContent for ValueBean lists.
     */
    private String getContent2(List<ValueBean> oOkeyValue) {
        if (oOkeyValue != null && oOkeyValue.size() >= 1) {
            String result = "";
            int count = 0;
            for (ValueBean vbData : oOkeyValue) {
                if (count > 0) {
                    result += "\n";
                }
                result += vbData.getValue();

                count++;
            }
            // Same escape handling as getContent.
            result = result.replace("\\n", "\n");
            return result;
        }
        return null;
    }

    /**
     * Chart WebView, injected with the other views and configured only by initWebView.
     */
    @ViewInject(R.id.webview)
    private WebView webview;
    /**
     * Series for the chart, filled by setViewByOResult under keys date, hypo, hyper and beat, each
     * holding a String array; Gson sends them as JSON arrays of strings.
     */
    Map<String, Object> chartData = new HashMap<>();


    /**
     * Configures the WebView, installs the client that pushes chartData into the page, then loads
     * the bundled chart page from the app assets.
     */
    private void initWebView() {
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);//启用APPcache
        webSettings.setDomStorageEnabled(true);//启用DOMstorage
        webSettings.setAllowFileAccess(true);
        // JavaScript must be on, since the chart is drawn by calling initCharts in the page.
        webSettings.setJavaScriptEnabled(true);
        webview.requestFocus();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("utf-8");//编码设置
        webview.requestFocusFromTouch();
        webview.setLongClickable(false);//长按点击事件

        // From API 16 the setter exists directly; on older versions it is looked up by reflection,
        // and any lookup or call failure is only printed, leaving the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        } else {
            try {
                Method setAllowUniversalAccessFromFileURLs = webview.getSettings().getClass()
                        .getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                if (setAllowUniversalAccessFromFileURLs != null) {
                    setAllowUniversalAccessFromFileURLs.invoke(webview.getSettings(), false);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }


        // The client keeps link navigation inside this WebView, injects the data after load and
        // handles SSL errors.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL here keeps every navigation in this WebView
                // rather than an external browser.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // chartData is serialized when the page has finished loading, so initCharts
                // receives whatever series setViewByOResult stored before initWebView ran.
                String params = new Gson().toJson(chartData).toString();


                // The JSON object is passed as a literal argument to the page's initCharts
                // function through a javascript: URL.
                String s = "javascript:initCharts(" + params + ")";
                webview.loadUrl(s);
                // Closing the progress indicator here ends the loading started by getDates when a
                // chart is present.
                if (activity.progressbar.isShowing())
                activity.progressbar.dismiss();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load instead of proceeding.
                handler.cancel();
            }


        });
        // The load starts last, after the client is set, so onPageFinished is guaranteed to be the
        // installed callback.
        webview.loadUrl("file:///android_asset/blood_wave.html");


    }



}
