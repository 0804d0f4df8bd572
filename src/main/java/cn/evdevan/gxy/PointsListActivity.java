/*
 * Loads the signed-in user's points records from the server and lists them in a vertical
 * RecyclerView. onCreate binds the views with xUtils and sets the title, then calls getData, which
 * posts the stored "uid" as the "id" query parameter. On a reply, a "code" of "-1" hides the list.
 * Otherwise the "result" array is parsed by Gson into ResultBean items, appended to the list field
 * and handed to showview, which builds the adapter and layout manager. A failed request leaves the
 * screen unchanged.
 */
package cn.evdevan.gxy;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evdevan.gxy.adapter.PointslistAdapter;
import cn.evdevan.gxy.bean.PointslistBean;
import cn.evdevan.gxy.util.SPUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointsListActivity extends BaseActivity {

    @ViewInject(R.id.rv_pointslist)
    private RecyclerView rv_pointslist;
    @ViewInject(R.id.back_button)
    private ImageView back_button;
    @ViewInject(R.id.titleText)
    private TextView title;
    /**
     * Each successful reply appends to this list rather than replacing it, and the same instance
     * is what showview gives the adapter.
     */
    private List<PointslistBean.ResultBean> list=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content;
        // calling it later throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_points_list);
        // The @ViewInject fields stay null until this injection runs and the @OnClick method is
        // bound here, so the title can only be set after it.
        ViewUtils.inject(this);
        title.setText("积分列表");
        getData();
    }
    private void getData() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params=new RequestParams();
        String uid = SPUtil.getStringValue(getApplicationContext(), "uid");
        System.out.println("uuuuuuuid++++" + uid);
        params.addQueryStringParameter("id", uid);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:8080/online/pcweb/pro/method", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        System.out.println("++sign+++++" + result);
                        try {
                            JSONObject jsonObject=new JSONObject(result);
                            // A missing "code" key makes getString throw JSONException, which
                            // reaches the catch below and shows the parse-failure toast.
                            if(jsonObject.getString("code").equals("-1")){
                                        rv_pointslist.setVisibility(View.GONE);
                            }else {
                                JSONArray jsonArray = jsonObject.getJSONArray("result");
                                Type type = new TypeToken<ArrayList<PointslistBean.ResultBean>>() {
                                }.getType();
                                Gson gson = new Gson();
                                // String.valueOf renders the JSONArray as JSON text, which Gson
                                // then maps through the type token into ResultBean elements.
                                List jsonList = gson.fromJson(String.valueOf(jsonArray), type);
                                // With an empty or null array, showview is never called, so the
                                // RecyclerView keeps no adapter and shows nothing.
                                if (jsonList != null && jsonList.size() > 0) {
                                    list.addAll(jsonList);
                                    showview(list);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(PointsListActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
                        }

                    }
                    @Override
                    public void onFailure(HttpException e, String s) {
                    }
                });
    }

    private void showview(List<PointslistBean.ResultBean> list) {
        PointslistAdapter pointslistAdapter=new PointslistAdapter(getApplicationContext(),list);
        // Rows built without their own layout params take full width and wrap their height.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT);

            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_pointslist.setLayoutManager(linearLayoutManager);
        rv_pointslist.setAdapter(pointslistAdapter);
    }

    /**
     * The back arrow only closes this screen.
     */
    @OnClick(R.id.back_button)
    private void setBack_button(View view){
        finish();

    }
}
