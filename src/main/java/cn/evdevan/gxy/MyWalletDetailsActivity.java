/*
 * Lists the user's wallet transactions in a pull-to-refresh grid, loaded page by page. Resuming or
 * pulling down resets page to 1 and clears the shared listitem, while pulling up increments page;
 * each path then calls getMoneyDetailsData. Its callback appends the returned WalletDetails to
 * listitem and calls showview. showview gives that same list to the adapter once and afterwards
 * only calls notifyDataSetChanged. A failed later page rolls page back, so the next pull-up asks
 * for the same page again.
 */
package cn.evdevan.gxy;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.adapter.WalletDetailsAdapter;
import cn.evdevan.gxy.bean.ModelConsulListC;
import cn.evdevan.gxy.bean.WalletDetails;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.SPUtil;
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

/**
 * 描述:钱包详情界面
 */
public class MyWalletDetailsActivity extends BaseActivity {

  @ViewInject(R.id.back_button) private ImageView back_button;
  @ViewInject(R.id.titleText) private TextView title;
  @ViewInject(R.id.gv_list) private PullToRefreshGridView gv_list;

  private SVProgressHUD progressbar;

  private WalletDetailsAdapter walletDetailsAdapter = null;
  /**
   * Holds every page loaded since the last reset; it is cleared on resume, on pull-down, and again
   * when a page 1 response arrives.
   */
  private List<WalletDetails> listitem = new ArrayList<WalletDetails>();

  /**
   * Next page to request, starting at 1; it is incremented before a pull-up request and
   * decremented when that request fails.
   */
  private int page = 1;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 去除标题  必须放在setcontentview上面
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.money_details);
    // xUtils 注解注入
    ViewUtils.inject(this);
    initEvent();
    title.setText("交易明细");

    progressbar=new SVProgressHUD(this);
    progressbar.showWithStatus("正在加载...");
  }

  @Override protected void onResume() {
    super.onResume();
    // Every resume reloads from the first page, so returning to the screen never shows stale
    // pages.
    page = 1;
    listitem.clear();
    getMoneyDetailsData();
  }

  private void initEvent() {

    // Items currently react to nothing; the listener body is empty.
    gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view,
        int position, long id) {


      }

    });
    // 下拉头部设置
    initIndicator();

    // 刷新监听
    gv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

      @Override public void onPullDownToRefresh(
        PullToRefreshBase<GridView> refreshView) {

        page = 1;
        listitem.clear();

        getMoneyDetailsData();

      }

      @Override
      public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

        // Page is advanced before the request: for example, 2 becomes 3, and onFailure sets it
        // back to 2 if page 3 cannot be loaded.
        page++;
        getMoneyDetailsData();
      }
    });
  }

  /**
   * 描述:下拉与上拉提示文字设置
   */
  private void initIndicator() {

    // The flags (true, false) select only the pull-down header labels, and (false, true) select
    // only the pull-up footer labels.
    ILoadingLayout startLabels = gv_list.getLoadingLayoutProxy(true, false);
    startLabels.setPullLabel("下拉可以刷新...");
    startLabels.setRefreshingLabel("正在刷新...");
    startLabels.setReleaseLabel("松开刷新...");

    ILoadingLayout endLabels = gv_list.getLoadingLayoutProxy(false, true);
    endLabels.setPullLabel("上拉加载更多...");
    endLabels.setRefreshingLabel("正在加载...");// 刷新时
    endLabels.setReleaseLabel("松开加载更多...");// 下来达到一定距离时，显示的提示
  }

  private void getMoneyDetailsData() {
    HttpUtils http = new HttpUtils();
    String mUrl = "http://203.0.113.10:8080/online/picon/getDetailListPatient";
    RequestParams params = new RequestParams();
    params.addQueryStringParameter("id",
      SPUtil.getStringValue(getApplicationContext(), "uid"));
    params.addQueryStringParameter("page", "" + page);
    // Remembers which page this request was for, because page may be changed by another pull
    // before the callback runs.
    final int reqPage = page;
    params.addQueryStringParameter("token", getToken());

    http.send(HttpRequest.HttpMethod.POST, mUrl, params,
      new RequestCallBack<String>() {

        String result;

        @Override public void onFailure(HttpException error, String msg) {
          // Rolls back only a later page, and only if page has not moved since. A failed pull-up
          // to 3 sets page back to 2, but if a pull-down has reset page to 1 in the meantime, page
          // is left alone.
          if (reqPage > 1 && page == reqPage) {
            page--;
          }
          gv_list.onRefreshComplete();
          progressbar.dismiss();
          ToastUtil.showToast(getApplicationContext(), "获取明细信息失败，请检测网络连接");
        }

        @Override public void onSuccess(ResponseInfo<String> responseInfo) {
          result = responseInfo.result;
          Log.i("BaseActivity", "************************获取余额数据result=" + result);
          if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {

            ParameterizedType type = JsonUtils.getType(ModelConsulListC.class,WalletDetails.class);
            Gson gson = new Gson();

            ModelConsulListC cc = gson.fromJson(result, type);
            String message = cc.getMessage();
            // Here success is code "1", unlike the "0" checked by the balance and doctor requests.
            if (cc != null && "1".equals(cc.getCode())) {
              // Clearing again on a page 1 response drops entries appended after the reset, for
              // example by an older page's response, before page 1 is added.
              if (reqPage == 1) {
                listitem.clear();
              }
              List<WalletDetails> listitem2 = cc.getResult();
              // An empty or null page shows "暂无数据" and leaves both the list and page unchanged.
              if (listitem2 != null && listitem2.size()>0) {
                listitem.addAll(listitem2);
              }else{
                ToastUtil.showToast(getApplicationContext(), "暂无数据");
              }
            } else {
              ToastUtil.showToast(getApplicationContext(), "暂无数据");
            }
          }
          // Runs on every success response, even one that failed to parse, so the refresh
          // indicator always stops and the grid is redrawn.
          gv_list.onRefreshComplete();
          progressbar.dismiss();
          showview();
        }
      });
  }

  /**
   * Creates the adapter over listitem on the first call; later calls only notify it, because the
   * list is changed in place.
   */
  private void showview() {

    if (walletDetailsAdapter == null) {

      walletDetailsAdapter = new WalletDetailsAdapter(this, listitem);
      gv_list.setAdapter(walletDetailsAdapter);
    } else {
      walletDetailsAdapter.notifyDataSetChanged();
    }
  }

  @OnClick(R.id.back_button) private void click_back_button(View b) {
    finish();
  }

}
