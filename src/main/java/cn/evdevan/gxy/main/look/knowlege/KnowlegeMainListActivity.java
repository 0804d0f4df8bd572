/*
 * Shows the knowledge category tree as one flat list. onCreate sets the title, shows a loading
 * HUD, starts getDate and registers the row click handler. getDate POSTs the token to the tree
 * endpoint. On success it flattens each top-level category and its children into listitem, with
 * each parent followed by its own children, and showview binds that list to the ListView. Tapping
 * any row opens KnowlegeSubActivity with the id text shown in that row.
 */
package cn.evdevan.gxy.main.look.knowlege;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.evdevan.gxy.BaseActivity;
import cn.evdevan.gxy.R;
import cn.evdevan.gxy.adapter.KnowlegeLibMainAdapter;
import cn.evdevan.gxy.bean.KnowlegeItem;
import cn.evdevan.gxy.bean.KnowlegeLibMain;
import cn.evdevan.gxy.bean.KnowlegeLibMainSub;
import cn.evdevan.gxy.bean.ModelListC;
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
import java.util.ArrayList;
import java.util.List;

public class KnowlegeMainListActivity extends BaseActivity {

    private SVProgressHUD progressbar;
    /**
     * Filled only by the success callback and never cleared. getDate runs once per activity
     * instance, so rows are not duplicated.
     */
    private List<KnowlegeItem> listitem = new ArrayList<KnowlegeItem>();
    @ViewInject(R.id.titleText)
    private TextView title;
    @ViewInject(R.id.back_button)
    private ImageView back_button;
    @ViewInject(R.id.lv_main)
    private ListView lv_main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.knowlege_main);
        // Must come after setContentView so the annotated fields resolve against the knowlege_main
        // layout; title is used on the next line.
        ViewUtils.inject(this);

        title.setText(getResources().getString(
                R.string.knowlege_main).toString());
        progressbar = new SVProgressHUD(this);
        progressbar.showWithStatus("正在加载...");

        // getDate only starts the request. initEvent then attaches the click listener to the
        // still-empty list, and rows appear when the response arrives.
        getDate();
        initEvent();
    }

    protected void onDestroy() {
        super.onDestroy();
        progressbar.dismiss();
    }

    private void initEvent() {
        lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position,
                                    long id) {
                String searchid = "";

                // The id comes from the row's tv_id view, not from listitem by position, so it is
                // whatever the adapter wrote there. Parent and child rows are treated alike, and
                // both open the sub list.
                searchid = ((TextView) v.findViewById(R.id.tv_id)).getText()
                        .toString();


                Intent itt = new Intent();

                itt.setClass(getApplicationContext(),
                        KnowlegeSubActivity.class);
                // KnowlegeSubActivity sends this value as its sort_id filter.
                itt.putExtra("searchid", searchid);

                startActivity(itt);

            }

        });
    }

    private void getDate() {
        HttpUtils http = new HttpUtils();

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", getToken());
        // Asynchronous; the callbacks below run after onCreate has returned.
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.11:8080/online/comm/showKnowledgeTree", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        progressbar.dismiss();
                        ToastUtil.showToast(getApplicationContext(), "获取数据失败");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        String result = arg0.result;
                        Log.i("BaseActivity", "进入登陆线程   获取数据成功      *************************************"
                                + result);
                        // Only non-empty text that JsonUtils accepts as JSON is parsed; anything
                        // else gets the failure toast.
                        if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
                            // Builds ModelListC<KnowlegeLibMain> so getResult returns a typed list
                            // of top-level categories.
                            ParameterizedType type = JsonUtils.getType(ModelListC.class, KnowlegeLibMain.class);
                            ModelListC model = new Gson().fromJson(result, type);
                            if (model != null && "0".equals(model.getCode())) {
                                List<KnowlegeLibMain> knowlegeLibMainList = model.getResult();
                                // An empty or missing tree leaves the ListView without an adapter
                                // and shows no toast; the HUD still closes below.
                                if (knowlegeLibMainList != null && knowlegeLibMainList.size() > 0) {

                                    // 一级分类后面跟着它的二级分类
                                    for (int i = 0; i < knowlegeLibMainList.size(); i++) {
                                        KnowlegeLibMain klm = knowlegeLibMainList.get(i);

                                        KnowlegeItem kitem = new KnowlegeItem();
                                        // Parent rows take the category's parent_id as their id,
                                        // while the child rows built below take their own sort_id.
                                        kitem.type = KnowlegeItem.PARENT;
                                        kitem.name = klm.getName();
                                        kitem.id = klm.getParent_id();
                                        listitem.add(kitem);
                                        // Example: category A with children B and C, then D with
                                        // none, gives listitem A(PARENT), B(CHILD), C(CHILD),
                                        // D(PARENT).
                                        List<KnowlegeLibMainSub> klms = klm.getChildren();
                                        if (klms != null && klms.size() > 0) {

                                            for (int j = 0; j < klms.size(); j++) {
                                                KnowlegeLibMainSub kubs = klms.get(j);
                                                KnowlegeItem kitemsub = new KnowlegeItem();
                                                kitemsub.type = KnowlegeItem.CHILD;
                                                kitemsub.name = kubs.getName();
                                                kitemsub.id = kubs.getSort_id();
                                                listitem.add(kitemsub);
                                            }
                                        }
                                    }
                                    // Runs once after the whole tree is flattened, so the adapter
                                    // receives the complete list.
                                    showview();
                                }


                            } else {
                                ToastUtil.showToast(getApplicationContext(), "获取数据失败");
                            }
                        } else {
                            ToastUtil.showToast(getApplicationContext(), "获取数据失败");
                        }
                        // Closes the HUD on every success-path outcome; onFailure dismisses it
                        // separately.
                        progressbar.dismiss();
                    }
                });
    }

    private void showview() {
        // Each call builds a new adapter over listitem and replaces whatever the ListView had.
        KnowlegeLibMainAdapter knowlegeLibMainAdapter = new KnowlegeLibMainAdapter(
                KnowlegeMainListActivity.this, listitem);
        lv_main.setAdapter(knowlegeLibMainAdapter);

    }

    /**
     * Bound through ViewUtils.inject; closes this screen.
     */
    @OnClick(R.id.back_button)
    private void click_back_button(View v) {
        finish();
    }
}
