/*
 * Shows one medicine from the extras passed by a list screen and adds it to the shopping cart.
 * Adding is two chained requests: fetch the member's cart items, compute the cart id and new
 * quantity, then send that total to the edit endpoint. A progress HUD is shown when adding starts
 * and dismissed on every failure path or when the edit reply arrives. A separate button opens the
 * cart screen.
 */
package cn.evdevan.gxy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.bean.GetCart;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.ToastUtil;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 药品详情：展示列表传来的药品，加入购物车，进入购物车
 */
public class MedicineDetailsActivity extends BaseActivity {
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.iv_medicine_image)
	private ImageView iv_medicine_image;
	@ViewInject(R.id.tv_medicine_name)
	private TextView tv_medicine_name;
	@ViewInject(R.id.tv_medicine_code)
	private TextView tv_medicine_code;
	@ViewInject(R.id.tv_medicine_price)
	private TextView tv_medicine_price;

	private SVProgressHUD progressbar;
	/**
	 * Product id used to match cart entries and sent as "pid"; it stays empty if the activity was
	 * started without extras.
	 */
	private String medicineid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_medicine_details);
		ViewUtils.inject(this);
		title.setText("药品详情");
		progressbar = new SVProgressHUD(this);

		// Without extras the fields keep their layout text and no image is requested.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			medicineid = bundle.getString("medicineid");
			tv_medicine_name.setText(bundle.getString("medicinename"));
			tv_medicine_code.setText(bundle.getString("medicinesubmitvalue"));
			// The price string is wrapped as given, e.g. "12.5" shows as ¥12.5元.
			tv_medicine_price.setText("¥" + bundle.getString("medicineprice") + "元");
			// Only a file name is passed; it is appended to the shop's image path before loading.
			String image = bundle.getString("medicineimageurl");
			if (!TextUtils.isEmpty(image)) {
				BitmapDisplayConfig config = new BitmapDisplayConfig();
				config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.zanwu));
				config.setLoadingDrawable(getResources().getDrawable(R.drawable.zanwu));
				// The same placeholder covers both loading and failure, so a broken image never
				// leaves the view empty.
				new BitmapUtils(this).display(iv_medicine_image, "http://203.0.113.11:9080/eshop/img/pro/" + image, config);
			}
		}
	}

	/**
	 * 加入购物车：先查购物车中该药品的数量，再把数量加一
	 */
	@OnClick(R.id.tv_add_cart)
	private void tv_add_cart(View v) {
		// The HUD stays up across both requests; each path below that ends the flow must dismiss
		// it.
		progressbar.showWithStatus("正在加入购物车...");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The member id is the uid from BaseActivity; the cart lookup is keyed on it.
		params.addQueryStringParameter("memberid", getUID());
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.11:9080/eshop/shop/getCartItems", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						ToastUtil.showToast(getApplicationContext(), "加入购物车失败");
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.i("BaseActivity", "*****************获取购物车result=" + result);
						// An empty or non-JSON body is treated as a failure and never reaches
						// editCart.
						if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
							Type type = new TypeToken<ArrayList<GetCart>>() {
							}.getType();
							List<GetCart> list = new Gson().fromJson(result, type);
							// 购物车id：已有商品时取购物车中的，没有时用会员id
							String cid = getUID();
							// Quantity starts at 1 for a product not yet in the cart.
							int quantity = 1;
							// With an empty or null list the member id stays as the cart id and
							// the quantity stays 1.
							if (list != null) {
								// Every entry overwrites cid, so it ends as the cart id of the
								// last entry listed.
								for (GetCart cart : list) {
									cid = String.valueOf(cart.getCart());
									// The server product id is compared as text; e.g. an entry
									// with product 12 and quantity 2 against medicineid "12" gives
									// quantity 3.
									if (medicineid.equals(String.valueOf(cart.getProduct()))) {
										quantity = cart.getQuantity() + 1;
									}
								}
							}
							// The edit call takes over the HUD, so this success path does not
							// dismiss it.
							editCart(cid, quantity);
						} else {
							ToastUtil.showToast(getApplicationContext(), "加入购物车失败");
							progressbar.dismiss();
						}
					}
				});
	}

	/**
	 * Sets the cart line for this product to an absolute quantity, not an increment, so the caller
	 * must pass the existing quantity plus one.
	 */
	private void editCart(String cid, int quantity) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Body parameters, unlike the query parameters of the lookup, carry cart id, product id
		// and quantity.
		params.addBodyParameter("cid", cid);
		params.addBodyParameter("pid", medicineid);
		params.addBodyParameter("quantity", String.valueOf(quantity));
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.11:9080/eshop/shop/editCart", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						ToastUtil.showToast(getApplicationContext(), "加入购物车失败");
						progressbar.dismiss();
					}

					@SuppressWarnings("rawtypes")
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.i("BaseActivity", "*****************加入购物车result=" + result);
						if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
							Type type = new TypeToken<Map<?, ?>>() {
							}.getType();
							// Parsed as an untyped map, Gson stores JSON numbers as Double, so a
							// code of 0 arrives as 0.0.
							Map map = new Gson().fromJson(result, type);
							// This pattern drops the trailing ".0", so df.format(0.0) yields "0",
							// which the next line compares against.
							DecimalFormat df = new DecimalFormat("###################.###########");
							if (map != null && "0".equals(df.format(map.get("code")))) {
								ToastUtil.showToast(getApplicationContext(), "已加入购物车");
							} else {
								ToastUtil.showToast(getApplicationContext(), "加入购物车失败");
							}
						} else {
							ToastUtil.showToast(getApplicationContext(), "加入购物车失败");
						}
						// Dismissed after every reply branch, success or not.
						progressbar.dismiss();
					}
				});
	}

	/**
	 * 购物车
	 */
	@OnClick(R.id.tv_go_cart)
	private void tv_go_cart(View v) {
		// The cart screen is opened without extras; it does not depend on this medicine.
		Intent intent = new Intent(getApplicationContext(), GetCardActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}
}
