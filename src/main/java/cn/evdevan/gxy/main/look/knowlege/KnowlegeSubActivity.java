/*
 * Lists knowledge entries in a pull-to-refresh grid, either for one category (the searchid from
 * the intent, sent as sort_id) or for a typed keyword. The refresh listeners, the send button and
 * getDate share page, iskeyword and listitem. Pull-down and search reset page to 1 and empty the
 * list, pull-up advances page, and each response appends its items and refreshes the grid through
 * showview. Tapping a cell opens KnowlegeDetailsActivity with that entry's id and title.
 */
package cn.evdevan.gxy.main.look.knowlege;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.BaseActivity;
import cn.evdevan.gxy.R;
import cn.evdevan.gxy.adapter.KnowlegeSubAdapter;
import cn.evdevan.gxy.bean.KnowlegeSub;
import cn.evdevan.gxy.bean.KnowlegeSubItem;
import cn.evdevan.gxy.bean.ModelC;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.LogUtil;
import cn.evdevan.gxy.util.ToastUtil;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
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

public class KnowlegeSubActivity extends BaseActivity {

    private static final String TAG = "KnowlegeSubActivity";
    private SVProgressHUD progressbar;

    /**
     * Null means the grid has no adapter yet, and showview builds one on the next non-empty
     * result. Pull-down and search set it back to null to force that rebuild.
     */
    private KnowlegeSubAdapter knowlegeSubAdapter = null;

    private List<KnowlegeSubItem> listitem = new ArrayList<KnowlegeSubItem>();

    private String searchid = "";
    private String keyword = "";
    /**
     * One-based page number sent as page_nums. Pull-up raises it before requesting, and a failed
     * request lowers it again, never below 1.
     */
    private int page = 1;
    /**
     * Picks the request mode: false, the default, queries by category, and true queries by
     * keyword. The value carries over to pull-ups, so paging continues in the current mode.
     */
    private boolean iskeyword;

    @ViewInject(R.id.gv_list)
    private PullToRefreshGridView gv_list;
    @ViewInject(R.id.titleText)
    private TextView title;
    @ViewInject(R.id.back_button)
    private ImageView back_button;
    @ViewInject(R.id.et_msg)
    private EditText et_msg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.knowlege_sub);
        ViewUtils.inject(this);

        title.setText(getResources().getString(
                R.string.knowlege_sub).toString());

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            searchid = bundle.getString("searchid");
        }

        progressbar = new SVProgressHUD(this);
        progressbar.showWithStatus("正在加载...");

        // iskeyword is still false here, so the first load is the category listing.
        getDate(iskeyword);
        initEvent();
    }

    protected void onDestroy() {
        super.onDestroy();
        progressbar.dismiss();
    }

    private void initEvent() {

        gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {

                String searchid = "", title = "";

                // Id and title are read from the cell's views, not from listitem, and are passed
                // under the extra names KnowlegeDetailsActivity reads.
                searchid = (String) ((TextView) v.findViewById(R.id.tv_id)).getText();
                title = (String) ((TextView) v.findViewById(R.id.tv_title)).getText();

                Intent itt = new Intent();

                itt.setClass(getApplicationContext(), KnowlegeDetailsActivity.class);
                itt.putExtra("searchid", searchid);
                itt.putExtra("title", title);

                KnowlegeSubActivity.this.startActivity(itt);


            }
        });

        initIndicator();


        gv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<GridView> refreshView) {
                // Pull-down always returns to the category listing, even after a keyword search,
                // and drops the loaded pages so results restart from page 1.
                iskeyword = false;
                page = 1;
                listitem.clear();
                knowlegeSubAdapter = null;
                // Detaching the adapter empties the grid at once, before the new response arrives.
                gv_list.setAdapter(knowlegeSubAdapter);
                getDate(iskeyword);

            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<GridView> refreshView) {
                // Example: with pages 1 and 2 loaded, page becomes 3. If that request fails,
                // onFailure sets it back to 2, so the next pull-up asks for page 3 again.
                page = page + 1;
                getDate(iskeyword);
            }

        });

    }

    private void initIndicator() {

        // The (true, false) proxy sets labels only for the top, pull-down indicator; the (false,
        // true) proxy below sets the bottom, pull-up ones.
        ILoadingLayout startLabels = gv_list.getLoadingLayoutProxy(true,
                false);
        startLabels.setPullLabel("下拉可以刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("松开刷新...");// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = gv_list.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载更多...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在加载...");// 刷新时
        endLabels.setReleaseLabel("松开加载更多...");// 上拉达到一定距离时，显示的提示
    }


    @OnClick(R.id.back_button)
    private void click_back_button(View v) {
        finish();
    }

    @OnClick(R.id.tv_send)
    private void tv_send(View v) {
        keyword = et_msg.getText().toString();
        // An empty field stops here and leaves the current list, page and mode unchanged.
        if (TextUtils.isEmpty(keyword)) {
            ToastUtil.showToast(getApplicationContext(), "输入内容不能为空！");
            return;
        }
        progressbar.showWithStatus("正在查询...");
        // Performs the same reset as pull-down, but switches to keyword mode, so later pull-ups
        // page through the search results.
        iskeyword = true;
        page = 1;
        listitem.clear();
        knowlegeSubAdapter = null;
        gv_list.setAdapter(knowlegeSubAdapter);
        getDate(iskeyword);
    }

    /**
     * The parameter shadows the field of the same name, so the callbacks below see the mode that
     * was passed when the request was sent.
     */
    private void getDate(boolean iskeyword) {

        HttpUtils http = new HttpUtils();

        RequestParams params = new RequestParams();

        params.addQueryStringParameter("token", getToken());
        // 关键字搜索时按关键字查询，否则按分类查询
        if (iskeyword) {
            // The keyword goes in the form-encoded body, while token, sort_id and page_nums stay
            // in the query string.
            params.addBodyParameter("keyword", keyword);
            params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
        } else {
            params.addQueryStringParameter("sort_id", searchid);
        }
        // Sent in both modes, so keyword results are paged the same way as category results.
        params.addQueryStringParameter("page_nums", page + "");

        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.11:8080/online/comm/showKnowledgeSecond", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // Undoes a pull-up's increment; page 1 stays as it is.
                        if (page > 1) {
                            page--;
                        }
                        ToastUtil.showToast(getApplicationContext(), "获取数据失败");
                        // Both callbacks end with onRefreshComplete and dismiss, so neither the
                        // pull indicator nor the HUD is left spinning.
                        gv_list.onRefreshComplete();
                        progressbar.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {

                        String result = arg0.result;

                        LogUtil.showLog(TAG, "进入登陆线程   获取数据成功      *************************************"
                                + result);
                        if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
                            ParameterizedType type = JsonUtils.getType(ModelC.class, KnowlegeSub.class);
                            ModelC model = new Gson().fromJson(result, type);

                            if (model != null && "0".equals(model.getCode())) {
                                KnowlegeSub knowlegeSub = (KnowlegeSub) model.getResult();
                                List<KnowlegeSubItem> tempList = knowlegeSub.getList();
                                // Results are appended, so each page's items follow those of
                                // earlier pages; a null list adds nothing.
                                if (tempList != null) {
                                    listitem.addAll(tempList);
                                }
                                // Tests the whole accumulated list, not just this page, so an
                                // empty later page leaves the grid as it was.
                                if (listitem != null && listitem.size() > 0) {
                                    showview();
                                } else {
                                    // Only a keyword search reports an empty result; an empty
                                    // category listing stays silent.
                                    if (iskeyword) {
                                        ToastUtil.showToast(getApplicationContext(), "没有查到数据，再试试吧！");
                                    }
                                }
                            } else {
                                ToastUtil.showToast(getApplicationContext(), "获取数据失败");
                            }
                        } else {
                            ToastUtil.showToast(getApplicationContext(), "获取数据失败");
                        }

                        gv_list.onRefreshComplete();
                        progressbar.dismiss();
                    }
                });
    }

    private void showview() {

        // After a reset the adapter is null and a new one is built over listitem. Otherwise the
        // existing adapter, built over that same list, is told to redraw with the appended items.
        if (knowlegeSubAdapter == null) {
            knowlegeSubAdapter = new KnowlegeSubAdapter(KnowlegeSubActivity.this, listitem);
            gv_list.setAdapter(knowlegeSubAdapter);
        } else {
            knowlegeSubAdapter.notifyDataSetChanged();
        }
    }
}
