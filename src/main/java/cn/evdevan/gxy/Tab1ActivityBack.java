/*
 * Builds the home tab: a grid of feature shortcuts, a remote image carousel, and two tap targets
 * that open the device scan and blood pressure entry screens. onCreate injects the views, reports
 * the push registration id, installs a first grid adapter and starts two separate POST requests
 * whose callbacks later update the screen. The reminders reply decides whether the grid is rebuilt
 * in its flagged form, and the carousel reply creates the banner and its click behaviour. One
 * SVProgressHUD is shared by the callbacks of the slide, reminder and status requests, and each of
 * them dismisses or updates it whichever finishes first.
 */
package cn.evdevan.gxy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.evdevan.gxy.adapter.GridViewAdapterHome1;
import cn.evdevan.gxy.bean.Alert;
import cn.evdevan.gxy.bean.CommonC;
import cn.evdevan.gxy.bean.HomeSlide;
import cn.evdevan.gxy.bean.ModelC;
import cn.evdevan.gxy.bean.WdStatus;
import cn.evdevan.gxy.ble.DeviceScanActivityS;
import cn.evdevan.gxy.main.home.docSign.MyDoctorActivity;
import cn.evdevan.gxy.main.home.input.InputPatientBloodPreActivity;
import cn.evdevan.gxy.main.look.knowlege.KnowlegeMainListActivity;
import cn.evdevan.gxy.main.look.self.SelfCaseActivity;
import cn.evdevan.gxy.myview.FlyBanner;
import cn.evdevan.gxy.myview.MyGridView;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.SPUtil;
import cn.evdevan.gxy.util.ToastUtil;
import cn.evdevan.gxy.wdactivity.ExemptionClauseActivity;
import cn.evdevan.gxy.wdactivity.InstructionsActivity1;
import cn.evdevan.gxy.wdactivity.StepOneActivity;
import cn.evdevan.gxy.wdactivity.StepTwoActivity;

import com.bigkoo.svprogresshud.SVProgressHUD;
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

public class Tab1ActivityBack extends BaseActivity {

    @ViewInject(R.id.titleText)
    private TextView title;
    @ViewInject(R.id.back_button)
    private ImageView back_button;
    /**
     * Shortcut grid; initEvent picks the destination of a tap from the cell's position alone.
     */
    @ViewInject(R.id.gv_home_first)
    private MyGridView gv_home_first;
    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;
    /**
     * Looked up only when carousel data arrives, so it stays null until a non-empty slide list has
     * been loaded; scrollUp relies on it being set.
     */
    private FlyBanner myFlyBanner;
    /**
     * Created in onCreate before any request is sent, so every callback that touches it finds it
     * ready.
     */
    private SVProgressHUD progressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab1);
        // Injection runs after setContentView because xUtils resolves the @ViewInject ids and
        // @OnClick bindings against the inflated layout; before this call the annotated fields are
        // still null.
        ViewUtils.inject(this);
        progressbar = new SVProgressHUD(this);
        // The registration id can be empty when JPush has not yet registered the device, so it is
        // reported to the server only when present.
        String reg_id = JPushInterface.getRegistrationID(this);
        if (!TextUtils.isEmpty(reg_id)) {
            submitJPushid(reg_id);
        }
        title.setText("首页");
        // The grid gets a plain adapter at once, and the two requests started here may finish in
        // either order because each one updates different views.
        initGvData();
        getSlideData();
        initEvent();
    }

    private void initGvData() {
        // The false flag builds the plain grid; getData may later swap in a second adapter built
        // with true once reminders are known, so the grid is filled while that request is still
        // pending.
        GridViewAdapterHome1 adapter1 = new GridViewAdapterHome1(Tab1ActivityBack.this, false);
        gv_home_first.setAdapter(adapter1);
        getData();
    }

    private void getSlideData() {
        // Posts type "4" as a form field and expects a JSON array of HomeSlide objects; only a
        // non-empty, well-formed array builds the banner, so an empty or malformed reply leaves
        // the banner untouched.
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("type", "4");
        String url = "http://203.0.113.11:9080/eshop/shop/getCarousel";
        http.send(HttpRequest.HttpMethod.POST,
                url,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // The HUD is closed on failure as well as on success, so it never stays up
                        // waiting on this request.
                        progressbar.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
                            // TypeToken captures the generic ArrayList<HomeSlide> type Gson needs
                            // to build a typed list, which a plain class literal cannot express.
                            Type type = new TypeToken<ArrayList<HomeSlide>>() {
                            }.getType();
                            final List<HomeSlide> listHomeSlide = new Gson().fromJson(result, type);
                            if (listHomeSlide != null && listHomeSlide.size() > 0) {
                                initSlideView(listHomeSlide);
                            }
                        }
                        progressbar.dismiss();
                    }
                });
    }

    private void scrollUp() {
        // Making the banner focusable and requesting focus lets the enclosing ScrollView bring it
        // into view, so the page shows the carousel at the top after loading.
        myFlyBanner.setFocusable(true);
        myFlyBanner.setFocusableInTouchMode(true);
        myFlyBanner.requestFocus();
    }

    private void initSlideView(final List<HomeSlide> listHomeSlide) {
        // Image URLs are collected in list order, so banner position n refers to
        // listHomeSlide.get(n) in the click handler below.
        myFlyBanner = (FlyBanner) findViewById(R.id.flybanner);
        List<String> imagesUrl = new ArrayList<>();
        for (int i = 0; i < listHomeSlide.size(); i++) {
            HomeSlide homeSlide = listHomeSlide.get(i);
            imagesUrl.add(homeSlide.getImg());
        }
        myFlyBanner.setImagesUrl(imagesUrl);
        myFlyBanner.setOnItemClickListener(new FlyBanner.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                String web_content = listHomeSlide.get(position).getIntroduction();
                // Slides with an empty introduction do nothing when tapped; others open
                // AboutUsActivity with type "5" and the introduction passed as web_content.
                if (!TextUtils.isEmpty(web_content)) {
                    Intent intent4 = new Intent();
                    intent4.setClass(getApplicationContext(), AboutUsActivity.class);
                    intent4.putExtra("type", "5");
                    intent4.putExtra("web_content", web_content);
                    startActivity(intent4);
                }

            }
        });
        // Runs only after the banner field is set above, which scrollUp needs.
        scrollUp();
    }

    private void initEvent() {
        // Destinations are chosen by index, so this switch must follow the cell order of
        // GridViewAdapterHome1; for example the fourth cell (i = 3) opens SkyMainActivity.
        // Positions 9 and 11 only show a toast, and any position above 11 does nothing.
        gv_home_first.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int i, long l) {
                switch (i) {
                    case 0://我的医生
                        Intent intent0 = new Intent();
                        intent0.setClass(getApplicationContext(), MyDoctorActivity.class);
                        startActivity(intent0);
                        break;
                    case 1://健康档案
                        Intent intent1 = new Intent();
                        intent1.setClass(getApplicationContext(), SelfCaseActivity.class);
                        startActivity(intent1);
                        break;
                    case 2://添加用药
                        Intent intent2 = new Intent();
                        intent2.setClass(getApplicationContext(), AddDrugsActivity.class);
                        startActivity(intent2);
                        break;
                    case 3:
                        Intent intent3 = new Intent();
                        intent3.setClass(getApplicationContext(), SkyMainActivity.class);
                        startActivity(intent3);
                        break;
                    case 4://提醒中心
                        Intent intent4 = new Intent();
                        intent4.setClass(getApplicationContext(), AlertActivity.class);
                        startActivity(intent4);
                        break;
                    case 5://设备列表
                        Intent intent5 = new Intent();
                        intent5.setClass(getApplicationContext(), EquipmentListActivityOld.class);
                        startActivity(intent5);
                        break;
                    case 6://论坛
                        Intent intent6 = new Intent();
                        intent6.setClass(getApplicationContext(), BBSActivity.class);
                        startActivity(intent6);
                        break;
                    case 7:
                        Intent intent7 = new Intent();
                        intent7.setClass(getApplicationContext(), AboutUsActivity.class);
                        // AboutUsActivity receives type "3" here, while the carousel passes "5"
                        // together with web content; the extra tells that screen what to show.
                        intent7.putExtra("type", "3");
                        startActivity(intent7);
                        break;
                    case 8://健康小贴士
                        Intent intent8 = new Intent();
                        intent8.setClass(getApplicationContext(), KnowlegeMainListActivity.class);
                        startActivity(intent8);
                        break;
                    case 9:
                        ToastUtil.showToast(getApplicationContext(), "开发中，敬请期待");
                        break;
                    case 10://24小时护理
                        Intent intent10 = new Intent();
                        intent10.setClass(getApplicationContext(),
                                TwentyFourHListActivity.class);
                        startActivity(intent10);
                        break;
                    case 11:
                        ToastUtil.showToast(getApplicationContext(), "开发中，敬请期待");
                        break;

                }
            }
        });
    }

    /**
     * Bound to the ll_autoce view by xUtils during injection; opens DeviceScanActivityS.
     */
    @OnClick(R.id.ll_autoce)
    private void ll_autoce(View view) {
        Intent intent11 = new Intent();
        intent11.setClass(getApplicationContext(), DeviceScanActivityS.class);
        startActivity(intent11);
    }

    /**
     * Bound to the ll_inputblood view by xUtils during injection; opens the blood pressure input
     * screen.
     */
    @OnClick(R.id.ll_inputblood)
    private void ll_inputblood(View view) {
        Intent intent11 = new Intent();
        intent11.setClass(getApplicationContext(),
                InputPatientBloodPreActivity.class);
        startActivity(intent11);
    }


    private void ll_zixun(View view) {
        Intent intent11 = new Intent();
        intent11.setClass(getApplicationContext(), ZixunConnectActivity.class);
        startActivity(intent11);
    }

    /**
     * Asks the server for the user's status, sending token, uid and the mobile number stored in
     * preferences as card_number, then opens a screen chosen by the numeric result.
     */
    private void ll_wd(View view) {
        // Showing only when hidden avoids restarting the HUD if one is already visible.
        if (!progressbar.isShowing()) {
            progressbar.show();
        }
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", getToken());
        params.addQueryStringParameter("uid", getUID());
        params.addQueryStringParameter("card_number", SPUtil.getStringValue(getApplicationContext(), "mobile"));
        String url = "http://203.0.113.11:8080/online/hyp/getStatus";
        http.send(HttpRequest.HttpMethod.POST,
                url,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        progressbar.showErrorWithStatus("请求失败，请检查网络!");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        Log.i("BaseActivity", result);
                        if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
                            WdStatus wStatus = WdStatus.parseToT(result, WdStatus.class);
                            // The result string is read as an integer and mapped: 0 opens
                            // InstructionsActivity1, 1 opens ExemptionClauseActivity, 2 to 4 open
                            // StepOneActivity and 5 to 6 open StepTwoActivity, the last two groups
                            // carrying the raw status and description as extras. For example a
                            // result of "5" starts StepTwoActivity with status "5".
                            Integer stataus = Integer.valueOf(wStatus.getResult());
                            Intent intent = new Intent();
                            switch (stataus) {
                                case 0:
                                    intent.setClass(getApplicationContext(), InstructionsActivity1.class);
                                    startActivity(intent);
                                    break;
                                case 1:
                                    intent.setClass(getApplicationContext(), ExemptionClauseActivity.class);
                                    startActivity(intent);
                                    break;
                                case 2:
                                    intent.setClass(getApplicationContext(), StepOneActivity.class);
                                    intent.putExtra("status", wStatus.getResult());
                                    intent.putExtra("des", wStatus.getDescription());
                                    startActivity(intent);
                                    break;
                                case 3:
                                    intent.setClass(getApplicationContext(), StepOneActivity.class);
                                    intent.putExtra("status", wStatus.getResult());
                                    intent.putExtra("des", wStatus.getDescription());
                                    startActivity(intent);
                                    break;
                                case 4:
                                    intent.setClass(getApplicationContext(), StepOneActivity.class);
                                    intent.putExtra("status", wStatus.getResult());
                                    intent.putExtra("des", wStatus.getDescription());
                                    startActivity(intent);
                                    break;
                                case 5:
                                    intent.setClass(getApplicationContext(), StepTwoActivity.class);
                                    intent.putExtra("status", wStatus.getResult());
                                    intent.putExtra("des", wStatus.getDescription());
                                    startActivity(intent);
                                    break;
                                case 6:
                                    intent.setClass(getApplicationContext(), StepTwoActivity.class);
                                    intent.putExtra("status", wStatus.getResult());
                                    intent.putExtra("des", wStatus.getDescription());
                                    startActivity(intent);
                                    break;
                                // Any other value leaves an error status on the HUD and returns
                                // before the dismiss below, so that message is not hidden straight
                                // away.
                                default:
                                    progressbar.showErrorWithStatus("您无权使用此功能!");
                                    return;
                            }
                        }
                        // Reached after a launch or after an empty or malformed reply; in the
                        // latter case nothing opens and the HUD is simply closed.
                        if (progressbar.isShowing()) {
                            progressbar.dismiss();
                        }
                    }
                });
    }

    /**
     * Reports the push registration id with the token and the uid read directly from preferences
     * under "uid". The failure callback is empty, and the screen does not change in response to
     * this call.
     */
    private void submitJPushid(final String jpushid) {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        String uid = SPUtil.getStringValue(getApplicationContext(), "uid");
        params.addQueryStringParameter("token", getToken());
        params.addQueryStringParameter("uid", uid);
        params.addQueryStringParameter("registration_id", jpushid);
        String url = "http://203.0.113.11:8080/online/kang/updatePush";
        http.send(HttpRequest.HttpMethod.POST,
                url,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
                            CommonC commonC = new Gson().fromJson(result, CommonC.class);
                            String description = commonC.getDescription();
                            if (commonC != null) {
                                boolean isOk = "0".equals(commonC.getCode());
                            }
                        }
                    }
                });
    }

    @OnClick(R.id.back_button)
    private void click_back_button(View view) {
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Posts uid and token as form fields for the reminder summary. Only a well-formed reply with
     * code "0" reaches show; any other reply, including an empty body, gives the same no-data
     * toast, and a network failure gives a separate one.
     */
    private void getData(){
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", getUID());
        params.addBodyParameter("token", getToken());
        String url = "http://203.0.113.11:8080/online/hyp/getMyReminds";
        http.send(HttpRequest.HttpMethod.POST,
                url,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ToastUtil.showToast(getApplicationContext(),"网络失败");
                        progressbar.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Dismissed before parsing so the HUD closes whatever the reply contains.
                        progressbar.dismiss();
                        String result = responseInfo.result;
                        Log.i("BaseActivity", "***********************获取数据result=" + result);
                        if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
                            // The Type from JsonUtils.getType is handed to Gson so the reply is
                            // read as a ModelC whose result is an Alert.
                            Type objectType = JsonUtils.getType(ModelC.class, Alert.class);
                            ModelC<Alert> alertC = new Gson().fromJson(result, objectType);
                            if (alertC != null) {
                                if ("0".equals(alertC.getCode())) {
                                    Alert alert = alertC.getResult();
                                    show(alert);
                                } else {
                                    ToastUtil.showToast(getApplicationContext(), "暂无数据！");
                                }
                            } else {
                                ToastUtil.showToast(getApplicationContext(), "暂无数据！");
                            }
                        } else {
                            ToastUtil.showToast(getApplicationContext(), "暂无数据！");
                        }
                    }
                });
    }

    /**
     * Counts how many of the four reminder groups (blood, case, drug, relative) have flag "0". If
     * at least one does, the grid is rebuilt with a GridViewAdapterHome1 created with true;
     * otherwise the plain adapter from initGvData stays. For example flags "0","1","1","1" give
     * num = 1 and swap the adapter, while four "1" flags give 0 and change nothing.
     */
    protected void show(Alert alert) {
        GridViewAdapterHome1 adapter1 = null;
        int num = 0;
        if (alert.getMy_blood().getFlag().equals("0")) {
            num++;
        }
        if (alert.getMy_case().getFlag().equals("0")) {
            num++;
        }
        if (alert.getMy_drug().getFlag().equals("0")) {
            num++;
        }
        if (alert.getMy_relative().getFlag().equals("0")) {
            num++;
        }

        if (num > 0) {
            adapter1 = new GridViewAdapterHome1(this, true);
            gv_home_first.setAdapter(adapter1);
        }
    }
}
