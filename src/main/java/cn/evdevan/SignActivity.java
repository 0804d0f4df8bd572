/*
 * Shows the user's daily sign-in streak, point balance and point-earning tasks, lets the user sign
 * in, and opens the screens where tasks are done. getData fetches the integral, the streak length,
 * the per-day point values and the task statuses in one POST, then paints them onto the injected
 * views. It runs from onCreate and again from every onResume, so coming back from a task screen
 * refreshes the page. The days value it stores is read later by the sign button handler, which
 * shows the streak one higher after a successful sign-in. onRestart reads a score from
 * MyApplication and, for two specific values, reports a finished task to the server before the
 * onResume refresh runs.
 */
package cn.evdevan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evdevan.gxy.BaseActivity;
import cn.evdevan.gxy.ExchangeActivity;
import cn.evdevan.gxy.MyInfosActivity;
import cn.evdevan.gxy.PointsListActivity;
import cn.evdevan.gxy.R;
import cn.evdevan.gxy.application.MyApplication;
import cn.evdevan.gxy.bean.SignBean;
import cn.evdevan.gxy.bean.Signokbean;
import cn.evdevan.gxy.main.home.input.InputPatientBloodPreActivity;
import cn.evdevan.gxy.main.look.medicine.UseMedicineActivity;
import cn.evdevan.gxy.main.look.self.SelfCaseActivity;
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

import java.util.Arrays;
import java.util.List;

/**
 * 签到页面
 */
public class SignActivity extends BaseActivity {
    @ViewInject(R.id.back_button)
    private ImageView back_button;

    @ViewInject(R.id.tv_btn_signdays)
    private TextView tv_btn_signdays;

    /**
     * ll0 to ll5 and rl_ll6 are the seven streak panels for day one to day seven. They start gray
     * and turn green one by one as the streak grows.
     */
    @ViewInject(R.id.ll0)
    private LinearLayout ll0;

    @ViewInject(R.id.ll1)
    private LinearLayout ll1;

    @ViewInject(R.id.ll2)
    private LinearLayout ll2;

    @ViewInject(R.id.ll3)
    private LinearLayout ll3;

    @ViewInject(R.id.ll4)
    private LinearLayout ll4;

    @ViewInject(R.id.ll5)
    private LinearLayout ll5;

    @ViewInject(R.id.rl_ll6)
    private RelativeLayout rl_ll6;

    @ViewInject(R.id.ll6)
    private LinearLayout ll6;

    //签到天数   签到积分
    private int days;
    /**
     * tv_sign shows the point balance. Its current text is what go_exchange and bt_wanshanbingli
     * forward as the sign extra, so until a response fills it, they pass whatever the layout put
     * there.
     */
    @ViewInject(R.id.tv_sign)
    private TextView tv_sign;

    /**
     * tv_dayone to tv_dayseven show the bare per-day values such as +5, and the _d variants show
     * the same values with the 积分 suffix. Both sets are filled from the same seven-entry list in
     * getData.
     */
    @ViewInject(R.id.tv_dayone)
    private TextView tv_dayone;
    @ViewInject(R.id.tv_daytwo)
    private TextView tv_daytwo;
    @ViewInject(R.id.tv_daytherr)
    private TextView tv_daytherr;
    @ViewInject(R.id.tv_dayfour)
    private TextView tv_dayfour;
    @ViewInject(R.id.tv_dayfive)
    private TextView tv_dayfive;
    @ViewInject(R.id.tv_daysix)
    private TextView tv_daysix;
    @ViewInject(R.id.tv_dayseven)
    private TextView tv_dayseven;

    @ViewInject(R.id.tv_dayone_d)
    private TextView tv_dayone_d;
    @ViewInject(R.id.tv_daytwo_d)
    private TextView tv_daytwo_d;
    @ViewInject(R.id.tv_daythree_d)
    private TextView tv_daythree_d;
    @ViewInject(R.id.tv_dayfour_d)
    private TextView tv_dayfour_d;
    @ViewInject(R.id.tv_dayfive_d)
    private TextView tv_dayfive_d;
    @ViewInject(R.id.tv_daysix_d)
    private TextView tv_daysix_d;
    @ViewInject(R.id.tv_dayseven_d)
    private TextView tv_dayseven_d;


    @ViewInject(R.id.ll_sign_button) //签到按钮    ll线性布局
    private LinearLayout ll_sign_button;

    @ViewInject(R.id.bt_finishinfo) //完善信息按钮
    private Button bt_finishinfo;
    /**
     * Created in onCreate and read in onRestart for the score that decides whether a task
     * completion is reported.
     */
    MyApplication myApplication;

    @ViewInject(R.id.bt_addmedicinerecord)  //使用药物按钮
    private Button bt_addmedicinerecord;

    @ViewInject(R.id.bt_check) //测量血压
    private Button bt_check;

    @ViewInject(R.id.bt_wanshanbingli) //完善病例
    private Button bt_wanshanbingli;

    @ViewInject(R.id.bt_goexchange) //去完成  跳转到兑换
    private Button bt_goexchange;

    @ViewInject(R.id.tv_celiangyueya) //测量血压次数
    private TextView tv_celiangyueya;

    @ViewInject(R.id.tv_jifenliebiao) //积分列表
    private TextView tv_jifenliebiao;

    /**
     * The loading indicator is shown once in onCreate. getData dismisses it in both its success
     * and failure callbacks, so the first response of either kind hides it.
     */
    private SVProgressHUD svProgressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        ViewUtils.inject(this);
        svProgressHUD = new SVProgressHUD(this);
        svProgressHUD.showWithStatus("正在加载...");

        // Called before the panels are grayed below. The response is delivered later through a
        // callback, so its green backgrounds are laid over the gray ones instead of being reset by
        // them.
        getData();

        // getData and the sign handler only ever set green, so this block is the only place that
        // gives the panels their not-yet-signed look.
        ll0.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_gray));
        ll1.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_gray));
        ll2.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_gray));
        ll3.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_gray));
        ll4.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_gray));
        ll5.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_gray));
        rl_ll6.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_gray));
        myApplication = new MyApplication();

    }

    /**
     * Fetches the user's integral, streak and task state in one POST, keyed by the uid stored in
     * preferences under uid, and updates the page in the callback. No view is reset first, so
     * green panels and disabled buttons from an earlier call stay as they were even if a later
     * response reports less.
     */
    private void getData() {
        HttpUtils httpUtil = new HttpUtils();
        RequestParams params = new RequestParams();
        String uid = SPUtil.getStringValue(getApplicationContext(), "uid");
        System.out.println("uuuuuuuid++++" + uid);
        params.addQueryStringParameter("userId", uid);
        httpUtil.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/integral/getUserIntegral", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                System.out.println("sign+++++++" + result);
                // The reply has two parts, userIntegral for points, streak and per-day values and
                // userTask for the task flags. The getter chains below need both parts and their
                // result objects to be present in the JSON.
                SignBean bean = new Gson().fromJson(result, SignBean.class);
                int integral = bean.getUserIntegral().getResult().getIntegral();//签到积分
                if (!TextUtils.isEmpty(integral + "")) {
                    tv_sign.setText(integral + "");
                } else {
                    tv_sign.setText("0");
                }

                // Kept in the field so click_sign_button can show the streak one higher after
                // signing.
                days = bean.getUserIntegral().getResult().getDays();//连续签到天数
                tv_btn_signdays.setText("已连续签到" + days + "天");
                if (!TextUtils.isEmpty(days + "")) {
                    // The number of green panels equals the streak length. A days of 1 greens ll0
                    // only, 3 greens ll0 to ll2, and any value of 7 or more greens all seven, so a
                    // 10-day streak looks the same as a 7-day one. Zero or a negative value
                    // matches no branch and leaves every panel as it was.
                    if (days == 1) {
                        ll0.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                    } else if (days == 2) {
                        ll0.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll1.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                    } else if (days == 3) {
                        ll0.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll1.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll2.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                    } else if (days == 4) {
                        ll0.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll1.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll2.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll3.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                    } else if (days == 5) {
                        ll0.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll1.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll2.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll3.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll4.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                    } else if (days == 6) {
                        ll0.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll1.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll2.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll3.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll4.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll5.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                    } else if (days == 7) {
                        ll0.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll1.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll2.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll3.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll4.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll5.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        rl_ll6.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                    } else if (days > 7) {
                        ll0.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll1.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll2.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll3.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll4.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll5.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        rl_ll6.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                    }
                }

                // The userTask code decides whether the task flags are read. On "0" all four
                // statuses keep their "0" defaults, so no button changes and the blood-pressure
                // count label keeps its previous text.
                String code = bean.getUserTask().getCode();
                String task1Status = "0";
                String task2Status = "0";
                String task3Status = "0";
                String task4Status = "0";
                if (!code.equals("0")) {
                    task1Status = bean.getUserTask().getResult().getTask1();//完善个人信息  0未完成  1 已完成
                    task2Status = bean.getUserTask().getResult().getTask2();//测量血压任务 	0未完成  1 已完成
                    task3Status = bean.getUserTask().getResult().getTask3();//使用药物	0未完成  1 已完成
                    task4Status = bean.getUserTask().getResult().getTask4();//完善病例	0未完成  1 已完成
                    // The count is appended as received, so "3" produces the label 测量血压3.
                    String task2num = bean.getUserTask().getResult().getTask2num();//测量血压任务成功次数
                    tv_celiangyueya.setText("测量血压" + task2num);
                }

                // Only the exact string "1" counts as done. A finished task's button is relabeled
                // and disabled, and nothing in this class enables it again.
                if ("1".equals(task1Status)) {
                    bt_finishinfo.setText("已完成");
                    bt_finishinfo.setEnabled(false);
                }
                if ("1".equals(task2Status)) {
                    bt_check.setText("已完成");
                    bt_check.setEnabled(false);
                }
                if ("1".equals(task3Status)) {
                    bt_addmedicinerecord.setText("已完成");
                    bt_addmedicinerecord.setEnabled(false);
                }
                if ("1".equals(task4Status)) {
                    bt_wanshanbingli.setText("已完成");
                    bt_wanshanbingli.setEnabled(false);
                }

                // sevenIntegral is a comma-separated list of point values, one per streak day. It
                // needs at least seven entries, since get(6) throws on a shorter list, and entries
                // past the seventh are ignored. For example, "5,5,10,10,15,15,20" sets tv_daythree
                // to +10 and tv_dayseven_d to +20积分.
                String sevenIntegral = bean.getUserIntegral().getResult().getSevenIntegral();//七天的积分值
                if (!TextUtils.isEmpty(sevenIntegral)) {
                    List<String> moneys = Arrays.asList(sevenIntegral.split(","));
                    String one = moneys.get(0);
                    String two = moneys.get(1);
                    String three = moneys.get(2);
                    String four = moneys.get(3);
                    String five = moneys.get(4);
                    String six = moneys.get(5);
                    String seven = moneys.get(6);
                    tv_dayone.setText("+" + one);
                    tv_daytwo.setText("+" + two);
                    tv_daytherr.setText("+" + three);
                    tv_dayfour.setText("+" + four);
                    tv_dayfive.setText("+" + five);
                    tv_daysix.setText("+" + six);
                    tv_dayseven.setText("+" + seven);

                    tv_dayone_d.setText("+" + one + "积分");
                    tv_daytwo_d.setText("+" + two + "积分");
                    tv_daythree_d.setText("+" + three + "积分");
                    tv_dayfour_d.setText("+" + four + "积分");
                    tv_dayfive_d.setText("+" + five + "积分");
                    tv_daysix_d.setText("+" + six + "积分");
                    tv_dayseven_d.setText("+" + seven + "积分");

                }
                svProgressHUD.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                svProgressHUD.dismiss();
                // On a transport failure the page keeps what it showed before, which on first load
                // means gray panels and the layout's default texts.
                ToastUtil.showToast(getApplicationContext(), "获取数据失败~~~~");
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start right after onCreate's call, so the initial load sends two requests.
        // It also refreshes the page whenever the user returns from a task screen.
        getData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        int score = myApplication.getScore();
        if (score == 50) {//用户信息完善的积分
            getpointsdata();
            // The button is relabeled locally because the report is asynchronous, and the onResume
            // refresh may reach the server before the report lands.
            bt_finishinfo.setText("已完成");
            myApplication.setScore(100);
        } else if (score == 10) {
            getpointsdata2();
            bt_wanshanbingli.setText("已完成");

            myApplication.setScore(100);
        }
    }

    /**
     * Reports the case task for the stored uid. The reply is only logged, and the page learns the
     * outcome through a later getData.
     */
    private void getpointsdata2() {
        HttpUtils httpUtil = new HttpUtils();
        RequestParams params = new RequestParams();
        String uid = SPUtil.getStringValue(getApplicationContext(), "uid");
        System.out.println("uuuuuuuid++++" + uid);
        params.addQueryStringParameter("userId", uid);

        httpUtil.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/integral/userCase", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println("66666666666666666666测试成功");
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                System.out.println("66666666666666666666测试失败");
            }
        });
    }

    /**
     * Reports the personal-info task for the stored uid. The reply is only logged, and the page
     * learns the outcome through a later getData.
     */
    private void getpointsdata() {
        HttpUtils httpUtil = new HttpUtils();
        RequestParams params = new RequestParams();
        String uid = SPUtil.getStringValue(getApplicationContext(), "uid");
        System.out.println("uuuuuuuid++++" + uid);
        params.addQueryStringParameter("userId", uid);
        httpUtil.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/integral/userInformation", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println("66666666666666666666测试成功");
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                System.out.println("66666666666666666666测试失败");
            }
        });
    }

    @OnClick(R.id.back_button)
    private void click_back_button(View v) {
        // Closes the page without returning a result to the screen that opened it.
        finish();
    }

    /**
     * Signs the user in for today. On code "0" the label shows days + 1 and the panels up to the
     * new streak turn green. For example, with days at 2 the label reads 已连续签到3天 and ll0 to ll2
     * turn green. For days of 7 or more no branch matches, so the panels stay as getData colored
     * them. Code "1" means already signed today, and any other code does nothing.
     */
    @OnClick(R.id.ll_sign_button)
    private void click_sign_button(View v) {
        HttpUtils httpUtil = new HttpUtils();
        RequestParams params = new RequestParams();
        String uid = SPUtil.getStringValue(getApplicationContext(), "uid");
        System.out.println("uuuuuuuid++++" + uid);
        // For this endpoint the stored uid is sent under the key userid.
        params.addQueryStringParameter("userid", uid);
        httpUtil.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/user/add", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                System.out.println("sign+++++++" + result);
                Signokbean signokbean = new Gson().fromJson(result, Signokbean.class);
                String code = signokbean.getCode();//0 正常    1 重复添加
                if ("0".equals(code)) {
                    // days holds the value from the last getData and is not changed here, so the
                    // next onResume refresh replaces it with the server's count. If the button is
                    // tapped before any getData response, days is still 0 and the label shows one
                    // day.
                    int i = days + 1;
                    tv_btn_signdays.setText("已连续签到" + i + "天");
                    if (days == 0) {
                        ll0.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                    } else if (days == 1) {
                        ll0.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll1.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                    } else if (days == 2) {
                        ll0.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll1.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll2.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                    } else if (days == 3) {
                        ll0.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll1.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll2.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll3.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                    } else if (days == 4) {
                        ll0.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll1.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll2.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll3.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll4.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                    } else if (days == 5) {
                        ll0.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll1.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll2.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll3.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll4.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll5.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                    } else if (days == 6) {
                        ll0.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll1.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll2.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll3.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll4.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        ll5.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                        rl_ll6.setBackground(getApplication().getResources().getDrawable(R.drawable.shape_green));
                    }

                    // The new balance comes from this reply, not from a refresh.
                    int integral = signokbean.getResult().getIntegral();
                    if (!TextUtils.isEmpty(integral + "")) {
                        tv_sign.setText(integral + "");
                    } else {
                        tv_sign.setText("0");
                    }

                    ToastUtil.showToast(getApplicationContext(), "签到成功");
                } else if ("1".equals(code)) {
                    ToastUtil.showToast(getApplicationContext(), "您已签到");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Shown only for transport failures. A reply that parses to an unknown code shows
                // nothing.
                ToastUtil.showToast(getApplicationContext(), "签到失败，请检查网络");
            }
        });

    }

    /* 完善信息 */
    @OnClick(R.id.bt_finishinfo)
    private void finishinfo(View v) {
        // Opens the profile screen with extra type set to sign. Coming back runs onRestart, then
        // onResume.
        Intent intent = new Intent();
        intent.putExtra("type", "sign");
        intent.setClass(getApplicationContext(), MyInfosActivity.class);
        startActivity(intent);
    }

    /* 积分记录 */
    @OnClick(R.id.tv_jifenliebiao)
    private void jifenliebiao(View v) {
        // Opens the points history. The balance shown here is refreshed by getData when the user
        // returns.
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), PointsListActivity.class);
        startActivity(intent);
    }

    /* 测量血压 */
    @OnClick(R.id.bt_check)
    private void usercheck(View v) {
        // Opens the blood-pressure entry screen. On return, onResume's getData refreshes task2's
        // status and the measurement count.
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), InputPatientBloodPreActivity.class);
        startActivity(intent);
    }

    /* 兑换领取 */
    @OnClick(R.id.bt_goexchange)
    private void go_exchange(View v) {
        // Forwards the balance as a string extra named sign, read straight from tv_sign, so it
        // carries whatever the label shows at the moment of the tap.
        Intent intent = new Intent(getApplicationContext(), ExchangeActivity.class);
        intent.putExtra("sign", tv_sign.getText().toString());
        startActivity(intent);
    }

    /* 使用药物  按钮 */
    @OnClick(R.id.bt_addmedicinerecord)
    private void bt_addmedicinerecord(View v) {
        // Opens the medicine screen for task3. Its status is refreshed by getData when the user
        // comes back.
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), UseMedicineActivity.class);
        startActivity(intent);

    }

    /* 完善病例 */
    @OnClick(R.id.bt_wanshanbingli)
    private void bt_wanshanbingli(View v) {
        // Opens the case screen for task4, also passing the current balance as sign. Completion of
        // this task can be reported from onRestart when the score is 10.
        Intent intent = new Intent(getApplicationContext(), SelfCaseActivity.class);
        intent.putExtra("sign", tv_sign.getText().toString());
        startActivity(intent);
    }

    private void showlist() {
    }

}
