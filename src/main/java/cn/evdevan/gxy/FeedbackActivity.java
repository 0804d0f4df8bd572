/*
 * Lets the user pick a feedback type from a server-supplied list and send free-text feedback.
 * onCreate shows a loading HUD, wires the spinner listener and requests the type list; on a reply
 * code of "0" the types fill the spinner behind a leading "请选择" placeholder. Choosing an entry
 * stores its id in type_id, which tv_submit requires together with non-empty content before submit
 * posts both with the stored user id and a token. A reply code of "0" on submission closes the
 * screen; any other code shows the server's description.
 */
package cn.evdevan.gxy;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.evdevan.gxy.bean.CommonC;
import cn.evdevan.gxy.bean.Feedback;
import cn.evdevan.gxy.bean.ModelListC;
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

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {

    /**
     * One HUD serves both requests: shown while the type list loads and again while a submission
     * is in flight, and each request callback dismisses it.
     */
    private SVProgressHUD progressbar;

    //标题
    @ViewInject(R.id.titleText)
    private TextView title;

    @ViewInject(R.id.back_button)
    private ImageView back_button;
    @ViewInject(R.id.sp_feedback_type)
    private Spinner sp_feedback_type;
    @ViewInject(R.id.et_feedback_content)
    private EditText et_feedback_content;

    //意见类型
    private List<Feedback> listFeedbackType = new ArrayList<Feedback>();
    /**
     * Empty means no type chosen; the placeholder at position 0 resets it to empty, and tv_submit
     * refuses to submit while it stays empty.
     */
    private String type_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
        setContentView(R.layout.mine_feedback);
        ViewUtils.inject(this);
        title.setText(getResources().getString(R.string.feedback).toString());
        progressbar = new SVProgressHUD(this);
        progressbar.showWithStatus("正在加载...");
        // The listener is attached before the data arrives; until showFeedbackType sets an adapter
        // the spinner has no entries to select.
        initEvent();
        getFeedbackTypeDate();
    }

    private void initEvent() {
        //反馈类型事件监听
        sp_feedback_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions are shifted by one because of the placeholder: position 2 maps to
                // listFeedbackType index 1, and position 0 clears the selection.
                if (position == 0)
                    type_id = "";
                else
                    type_id = listFeedbackType.get(position - 1).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * 获取反馈数据类型
     * 参数: 默认
     */
    private void getFeedbackTypeDate() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.11:8080/online/comm/getSuggestionsType", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtil.showToast(getApplicationContext(), "获取意见类型数据失败，请检测网络连接");
                progressbar.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                Log.i("BaseActivity", "***********************获取反馈数据类型result=" + result);
                // Empty or malformed replies skip parsing and show no message; only the HUD is
                // dismissed below.
                if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
                    // The ParameterizedType tells Gson the element type of the result list, so it
                    // can build ModelListC<Feedback> from the reply.
                    ParameterizedType type = JsonUtils.getType(ModelListC.class, Feedback.class);
                    ModelListC<Feedback> modelListC = new Gson().fromJson(result, type);
                    String description = modelListC.getDescription();
                    // Code "0" marks success; any other code shows the server's description as a
                    // toast.
                    if (modelListC != null && "0".equals(modelListC.getCode())) {
                        // The field is replaced with the server list; a null or empty list leaves
                        // the spinner without entries.
                        listFeedbackType = modelListC.getResult();
                        if (null != listFeedbackType && listFeedbackType.size() > 0) {
                            showFeedbackType();
                        }
                    } else {
                        ToastUtil.showToast(getApplicationContext(), description);
                    }
                }
                progressbar.dismiss();
            }
        });
    }

    /**
     * 显示反馈类型数据
     */
    protected void showFeedbackType() {
        // Index 0 is the placeholder, so type i sits at spinner position i + 1, which
        // onItemSelected undoes.
        List<String> list = new ArrayList<String>();
        list.add("请选择");//默认数据
        for (int i = 0; i < listFeedbackType.size(); i++) {
            list.add(listFeedbackType.get(i).getType_name());
        }
        if (list.size() > 0) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(FeedbackActivity.this, android.R.layout.simple_spinner_item, list);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp_feedback_type.setAdapter(adapter);
        }
    }

    /**
     * 提交
     */
    @OnClick(R.id.tv_submit)
    private void tv_submit(View v) {
        // Checks run in order, type first and then content, so only the first missing field is
        // reported.
        String content = et_feedback_content.getText().toString();
        if (TextUtils.isEmpty(type_id)) {
            ToastUtil.showToast(getApplicationContext(), "请选择反馈类型");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast(getApplicationContext(), "请输入反馈内容");
            return;
        }
        submit(content);
    }

    private void submit(String content) {
        // Reuses the same HUD with a new status; both callbacks below dismiss it.
        progressbar.showWithStatus("正在提交...");
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        //问题类型
        params.addQueryStringParameter("type_id", type_id);
        //提交意见的用户id
        params.addQueryStringParameter("user_id", SPUtil.getStringValue(getApplicationContext(), "uid"));
        //反馈意见内容
        params.addBodyParameter("content", content);
        //用户类型
        params.addQueryStringParameter("u_type", "0");
        //令牌
        params.addQueryStringParameter("token", getToken());
        // Form-encoded content type for the body parameter; the other fields travel in the query
        // string of the same POST.
        params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.11:8080/online/comm/responseSuggestions", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtil.showToast(getApplicationContext(), "提交失败，请检测网络连接");
                progressbar.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                // A blank or malformed reply counts as failure and shows the retry toast, unlike
                // the type-list request, which stays silent.
                if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
                    CommonC commonC = new Gson().fromJson(result, CommonC.class);
                    String description = commonC.getDescription();
                    // finish runs only on code "0", so a rejected submission keeps the screen and
                    // the typed content for another try.
                    if (commonC != null && "0".equals(commonC.getCode())) {
                        ToastUtil.showToast(getApplicationContext(), "提交成功");
                        finish();
                    } else {
                        ToastUtil.showToast(getApplicationContext(), description);
                    }
                } else {
                    ToastUtil.showToast(getApplicationContext(), "提交失败，请重试");
                }
                // Dismissed after every branch of the reply, including after finish has been
                // called.
                progressbar.dismiss();
            }
        });
    }

    //返回
    @OnClick(R.id.back_button)
    private void click_back_button(View v) {
        finish();
    }
}
