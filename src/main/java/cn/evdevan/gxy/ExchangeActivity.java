/*
 * Shows the exchange shop: the user's points, avatar and nickname above a two-column grid of items
 * fetched by one POST request, and opens ChangeDetailActivity for a tapped item. onCreate fills
 * the header from the launching Intent's "sign" extra and from values stored through SPUtil, shows
 * a loading HUD, then calls getData. The request callback parses the reply with Gson and hands the
 * rows to showExchangeView, which builds the adapter and its click handler. The HUD stays up until
 * the request succeeds or fails.
 */
package cn.evdevan.gxy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.adapter.ExchangeshopAdapter;
import cn.evdevan.gxy.bean.ExchangeListBean;
import cn.evdevan.gxy.myview.CircularImage;
import cn.evdevan.gxy.util.SPUtil;
import cn.evdevan.gxy.util.ToastUtil;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class ExchangeActivity extends BaseActivity{
    @ViewInject(R.id.back_button)
    private ImageView back_button;
    @ViewInject(R.id.iv_head)
    private CircularImage iv_head;
    @ViewInject(R.id.tv_jifen)
    private TextView tv_jifen;
    @ViewInject(R.id.tv_username)
    private TextView tv_name;
    @ViewInject(R.id.rv_list)
    private RecyclerView rv_list;
    /**
     * Loads the avatar into iv_head using config's placeholder drawables; created once in
     * onCreate.
     */
    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig config;
    /**
     * Rows from the last non-empty reply; set in getData's callback just before showExchangeView
     * uses them.
     */
    private List<ExchangeListBean.RowsBean> rows;
    /**
     * Loading HUD shown in onCreate and dismissed in both request callbacks.
     */
    private SVProgressHUD progressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, otherwise Android rejects the window feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
        setContentView(R.layout.activity_exchange);
        // Binds the @ViewInject fields and @OnClick methods; every view field stays null until
        // this runs.
        ViewUtils.inject(this);
        progressbar=new SVProgressHUD(this);
        progressbar.showWithStatus("正在加载...");
        bitmapUtils=new BitmapUtils(this);
        config=new BitmapDisplayConfig();
        // The same head drawable is used while loading and on failure, so the avatar slot shows
        // the default head in both cases.
        config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.mine_head)); //加载失败时显示的图片
        config.setLoadingDrawable(getResources().getDrawable(R.drawable.mine_head)); //加载中时显示的图片
        // Points arrive as a string extra; if the caller omits it, the label shows "null" after
        // the prefix.
        String jifen = getIntent().getStringExtra("sign");
        tv_jifen.setText("累计积分："+jifen);
        String head_image_url = SPUtil.getStringValue(getApplicationContext(), "avatar_url");
        // With no stored avatar URL nothing is loaded and the image view keeps whatever the layout
        // set.
        if(!TextUtils.isEmpty(head_image_url)){
            bitmapUtils.display(iv_head,head_image_url,config);
        }
        String name = SPUtil.getStringValue(getApplicationContext(), "doctor_name");
        if(!TextUtils.isEmpty(name)){
            tv_name.setText("昵称："+name);
        }
        // The request is asynchronous; the grid is filled later from the callback, not here.
        getData();
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void getData(){
        HttpUtils httpUtils=new HttpUtils();
        RequestParams params=new RequestParams();
        // Sends a POST with no parameters; the reply is expected to be JSON that maps onto
        // ExchangeListBean.
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.11:8080/online/pcweb/pro/index", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                System.out.println("sign+++++++"+result);
                Gson gson=new Gson();
                ExchangeListBean bean = null;
                try {
                    // A malformed reply is caught here and leaves bean null, and an empty reply
                    // also makes Gson return null, so both end in the no-data toast below instead
                    // of a crash.
                    bean = gson.fromJson(result, ExchangeListBean.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
                // Only a reply with at least one row builds the grid; a null bean, null rows or an
                // empty list all show the no-data toast.
                if(bean!=null&&bean.getRows()!=null&&bean.getRows().size()>0){
                    rows = bean.getRows();
                    showExchangeView(rows);
                }else{
                    ToastUtil.showToast(getApplicationContext(),"暂无数据");
                }
                // Dismissed after either branch so the HUD does not stay up on an empty result.
                progressbar.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
            progressbar.dismiss();
            ToastUtil.showToast(getApplicationContext(),"加载失败，请检查网络");
            }
        });
    }

    /**
     * Builds a fresh adapter and a two-column GridLayoutManager on each call, so a later call
     * replaces the previous grid rather than adding to it.
     */
    private void showExchangeView(final List<ExchangeListBean.RowsBean> rows){
        ExchangeshopAdapter mAdapter=new ExchangeshopAdapter(getApplicationContext(),rows);
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 2);
        rv_list.setLayoutManager(layoutManager);
        rv_list.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new ExchangeshopAdapter.OnItemClickListener() {
            @Override
            public void onButtonClicked(View view, int position) {
                // position indexes straight into rows, the same list the adapter was given, so
                // both must stay in step.
                int id= rows.get(position).getId();
                String image= rows.get(position).getImage();
                String title= rows.get(position).getName();
                int integral= rows.get(position).getIntegral();
                System.out.println("33333333333333333"+id);
                Intent intent=new Intent(getApplicationContext(),ChangeDetailActivity.class);
                // id and integral are turned into strings, for example id 7 becomes "7", so they
                // travel as String extras.
                intent.putExtra("id",id+"");
                intent.putExtra("name",title);
                intent.putExtra("image",image);
                intent.putExtra("integral",integral+"");
                startActivity(intent);
            }
        });

    }

    //返回
    @OnClick(R.id.back_button)
    private void click_back_button(View v) {
        finish();
    }
}
