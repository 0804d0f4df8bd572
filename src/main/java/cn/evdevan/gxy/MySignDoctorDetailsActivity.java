/*
 * Shows the details of a doctor the user has signed with, and lets the user renew or cancel that
 * signing. onCreate reads the doctor id from the intent extras and, only when extras exist, calls
 * getData. getData posts the id with the user id and token, parses a ModelC wrapper holding a
 * MySignDoctorDetail, and hands it to showview, which fills the views and replaces doctorid with
 * the id the server returned. The shared doctorid field is what the renewal intent and the cancel
 * request send, so after a successful load both use the server's id.
 */
package cn.evdevan.gxy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.bean.CommonC;
import cn.evdevan.gxy.bean.ModelC;
import cn.evdevan.gxy.bean.MySignDoctorDetail;
import cn.evdevan.gxy.bean.SignDoctorInfo;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.SPUtil;
import cn.evdevan.gxy.util.ToastUtil;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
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

import java.lang.reflect.ParameterizedType;

/**
 * 描述:我的签约医生详情已我的医生签约
 */

public class MySignDoctorDetailsActivity extends BaseActivity {

  @ViewInject(R.id.back_button) private ImageView back_button;
  @ViewInject(R.id.titleText) private TextView title;
  @ViewInject(R.id.iv_img) private ImageView iv_img;
  @ViewInject(R.id.tv_air_doctor_name) private TextView tv_air_doctor_name;
  @ViewInject(R.id.tv_air_office_name) private TextView tv_air_office_name;
  @ViewInject(R.id.tv_air_hospital_name) private TextView tv_air_hospital_name;

  @ViewInject(R.id.tv_air_doctor_experience)
  private TextView tv_air_doctor_experience;

  @ViewInject(R.id.tv_air_doctor_brief) private TextView tv_air_doctor_brief;

  @ViewInject(R.id.tv_surplus_day) private TextView tv_surplus_day;
  @ViewInject(R.id.tv_termtime) private TextView tv_termtime;
  @ViewInject(R.id.signButton) private Button signButton;
  /**
   * Starts empty and is set from the "id" extra in onCreate, then overwritten in showview. It is
   * sent as docid by both requests and as the "id" extra to the renewal screen.
   */
  private String doctorid = "";
  @ViewInject(R.id.tv_nextweek) private TextView tv_nextweek;
  @ViewInject(R.id.tv_thisweek) private TextView tv_thisweek;

  /**
   * One HUD shared by both requests: it is shown before each send and dismissed in both the
   * success and failure callbacks.
   */
  private SVProgressHUD progressbar;
  private BitmapUtils bitmapUtils;
  /**
   * Avatar placeholder settings: the same mine_head drawable is shown while the image loads and
   * when loading fails.
   */
  private BitmapDisplayConfig config;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.mysigndoctordetails);

    // Must follow setContentView so that the @ViewInject fields and @OnClick handlers bind to the
    // inflated layout; title is used right after.
    ViewUtils.inject(this);

    progressbar=new SVProgressHUD(this);
      title.setText("医生详情");
    bitmapUtils = new BitmapUtils(this);

    Bundle extras = getIntent().getExtras();
    // Without extras no request is made, so the screen stays empty and doctorid stays "".
    if (extras != null) {
      doctorid = extras.getString("id");
      getData();
    }

    config = new BitmapDisplayConfig();
    config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.mine_head));
    config.setLoadingDrawable(getResources().getDrawable(R.drawable.mine_head));
  }

  /**
   * Sends docid, uid and token as query-string parameters on a POST request.
   */
  private void getData() {
    progressbar.showWithStatus("正在加载...");
    HttpUtils http = new HttpUtils();
    String mUrl = "http://203.0.113.10:8080/online/doctor/getSignDocDetail";
    RequestParams params = new RequestParams();
    params.addQueryStringParameter("docid", doctorid);
    params.addQueryStringParameter("uid", getUID());
    params.addQueryStringParameter("token",getToken());

    http.send(HttpRequest.HttpMethod.POST, mUrl, params,
      new RequestCallBack<String>() {

        String result;

        @Override public void onFailure(HttpException error, String msg) {
          ToastUtil.showToast(getApplicationContext(), "获取数据失败");
          progressbar.dismiss();
        }

        @Override public void onSuccess(ResponseInfo<String> responseInfo) {
          result = responseInfo.result;
          Log.i("BaseActivity",
            "获取数据成功" + "      *************************************"
            + result);

          // Only non-empty text that JsonUtils accepts is parsed; anything else shows the failure
          // toast.
          if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {

            // Builds a parameterized type of ModelC over MySignDoctorDetail, so that Gson fills
            // the result field with that class and the cast below matches.
            ParameterizedType type =
              JsonUtils.getType(ModelC.class, MySignDoctorDetail.class);
            Gson gson = new Gson();
            ModelC modelc = gson.fromJson(result, type);

            // Code "0" means success; any other code, or a null parse, shows the failure toast.
            if (modelc != null && "0".equals(modelc.getCode())) {

              MySignDoctorDetail info = (MySignDoctorDetail) modelc.getResult();

              // A success with a null result leaves the views unchanged and shows no toast.
              if (info != null) {

                showview(info);
              }
            } else {
              ToastUtil.showToast(getApplicationContext(), "获取数据失败");
            }
          } else {
            ToastUtil.showToast(getApplicationContext(), "获取数据失败");
          }
          progressbar.dismiss();
        }
      });
  }

  /**
   * Fills the doctor card from getDocInfo. Empty practice experience or professional text is
   * replaced by a fallback message before it is shown.
   */
  protected void showview(MySignDoctorDetail info) {
    SignDoctorInfo doctorInfo = info.getDocInfo();

    String img = doctorInfo.getImg();
    // With an empty image URL no load is started, so the ImageView keeps whatever the layout gave
    // it.
    if (!TextUtils.isEmpty(img)) {
      bitmapUtils.display(iv_img, img, config);
    }

    tv_air_doctor_name.setText(doctorInfo.getName());
    // Department and title are joined by two spaces, e.g. "内科" and "主任医师" give "内科  主任医师".
    tv_air_office_name.setText(doctorInfo.getFirst_department()+"  "+doctorInfo.getDep_title());
    tv_air_hospital_name.setText(doctorInfo.getHospital_name());
    String brief = doctorInfo.getPractice_experience();
    brief = TextUtils.isEmpty(brief) ? "暂无医生简介信息!" : brief;
    tv_air_doctor_brief.setText(brief);
    String profession = doctorInfo.getProfessional();
    profession =
      TextUtils.isEmpty(profession) ? "暂无医生特长信息!" : profession;
    tv_air_doctor_experience.setText(profession);

    // A surplus_day of 30 shows as "签约剩余天数30天".
    tv_surplus_day.setText("签约剩余天数" + doctorInfo.getSurplus_day() + "天");
    tv_termtime.setText("签约到期时间：" + doctorInfo.getTermtime());
    // From here on, renewal and cancel use the id the server reports rather than the one from the
    // intent.
    doctorid = doctorInfo.getId();
  }

  @OnClick(R.id.back_button) private void click_back_button(View b) {
    finish();
  }

  /**
   * Opens XufeiActivity with the current doctorid as its "id" extra.
   */
  @OnClick(R.id.tv_xufei) private void tv_xufei(View b) {

    Intent intent = new Intent();
    intent.setClass(getApplicationContext(), XufeiActivity.class);
    intent.putExtra("id", doctorid);
    startActivity(intent);
  }

  /**
   * Cancels the signing. It posts token, docid and a uid read from SPUtil; code "0" finishes the
   * activity, while any other result shows a toast and keeps the screen open.
   */
  @OnClick(R.id.unsignButton) private void unsignButton(View b) {
    progressbar.showWithStatus("正在处理，请稍后...");
    HttpUtils http = new HttpUtils();
    String mUrl = "http://203.0.113.10:8080/online/doctor/cancelSigned";
    RequestParams params = new RequestParams();
    params.addQueryStringParameter("token", getToken());
    params.addQueryStringParameter("uid",
      SPUtil.getStringValue(getApplicationContext(), "uid"));
    params.addQueryStringParameter("docid", doctorid);
    http.send(HttpRequest.HttpMethod.POST, mUrl, params,
      new RequestCallBack<String>() {

        String result;

        @Override public void onFailure(HttpException error, String msg) {
          ToastUtil.showToast(getApplicationContext(), "获取数据失败");
          progressbar.dismiss();
        }

        @Override public void onSuccess(ResponseInfo<String> responseInfo) {
          result = responseInfo.result;
          Log.i("BaseActivity", "进入登陆线程"
            + "   获取数据成功" + "      *************************************"
            + result);

          if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {

            Gson gson = new Gson();
            CommonC cc = gson.fromJson(result, CommonC.class);

            if (cc != null && "0".equals(cc.getCode())) {

              finish();
            } else {
              ToastUtil.showToast(getApplicationContext(), "获取数据失败");
            }
          } else {
            ToastUtil.showToast(getApplicationContext(), "获取数据失败");
          }
          // Reached on every success path, including after finish(), so the HUD is always
          // dismissed.
          progressbar.dismiss();

        }
      });
  }
}
