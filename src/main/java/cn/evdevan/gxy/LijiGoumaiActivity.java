/*
 * Shows an order-confirmation screen, prices it with a shipping fee chosen from the delivery
 * province, then submits the order and opens a payment screen. Product data arrives in the
 * launching Intent extras. When the isCart extra is true, one product is shown from those extras;
 * otherwise the cart is fetched from the server into a list view. The default address is loaded on
 * create and can be replaced through GetadresslistActivity results, and each address change
 * recomputes kdf and total_price. Submitting chains an order POST and a payment POST before
 * WeixinPayActivity starts, and one SVProgressHUD is shared by all requests.
 */
package cn.evdevan.gxy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.evdevan.gxy.adapter.CardListAdapter;
import cn.evdevan.gxy.adapter.GoumaiListAdapter;
import cn.evdevan.gxy.bean.AddressList;
import cn.evdevan.gxy.bean.CommonC;
import cn.evdevan.gxy.bean.GetCart;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.SPUtil;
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

/**
 * 商品立即购买
 */
public class LijiGoumaiActivity extends BaseActivity {

	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.back_button)
	private ImageView back_button;// 返回键
	private CardListAdapter cardListadapter;
	private GoumaiListAdapter goumaiListadapter;
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig config;
	@ViewInject(R.id.bt_tijiaodingdan)
	private Button bt_tijiaodingdan;// 确定订单按钮
	@ViewInject(R.id.ll_iscart)
	private LinearLayout ll_iscart;// 立即购买布局
	@ViewInject(R.id.ll_selectaddress)
	private LinearLayout ll_selectaddress;// 添加收货地址
	@ViewInject(R.id.ll_address)
	private LinearLayout ll_address;// 收货地址布局
	@ViewInject(R.id.iv_shop_img)
	private ImageView iv_shop_img;// 商品照片
	@ViewInject(R.id.tv_shopname)
	private TextView tv_shopname;// 商品名称
	@ViewInject(R.id.tv_shopsum)
	private TextView tv_shopsum;// 商品数量
	@ViewInject(R.id.tv_shopprice)
	private TextView tv_shopprice;// 商品价格
	@ViewInject(R.id.tv_man)
	private TextView tv_man;// 收货人
	@ViewInject(R.id.tv_phone)
	private TextView tv_phone;// 收货人电话
	@ViewInject(R.id.tv_address)
	private TextView tv_address;// 收货地址
	@ViewInject(R.id.tv_kdf)
	private TextView tv_kdf;// 快递费
	@ViewInject(R.id.tv_sumprice)
	private TextView tv_sumprice;// 总价
	@ViewInject(R.id.lv_cart)
	private ListView lv_cart;
	/**
	 * Backing list handed once to GoumaiListAdapter; it is refilled in place so
	 * notifyDataSetChanged shows new cart contents.
	 */
	private ArrayList<GetCart> list = new ArrayList<GetCart>();
	private List<GetCart> temptlist = null;
	/**
	 * Parsed address response; element 0 is treated as the default address.
	 */
	private List<AddressList> listaddress = null;// 列表
	private SVProgressHUD progressbar;// 加载动画
	private String medicinename = "";
	private String medicineprice = "";
	private String medicineimageurl = "";
	private String medicineid = "";
	private int medicinesum;
	/**
	 * Amount displayed and sent as "monery"; it is recomputed whenever kdf changes.
	 */
	private double total_price = 0.0;
	/**
	 * Keeps the "shopprice" extra unchanged, so total_price = total_price1 + kdf replaces the fee
	 * for a new province instead of stacking fees.
	 */
	private double total_price1 = 0.0;
	private boolean iscart = false;// 判断是从购物车过来还是从立即购买
	private String phone = "";// 收货电话
	private String man = "";// 收货人
	private String address = "";// 收货地址
	/**
	 * Item string sent as "list": "name|id|quantity" for one product, or the same per cart entry,
	 * each followed by a comma.
	 */
	private String shangpinsum = "";// 商品和数量
	private String province = "";// 省份
	/**
	 * Default fee, used until an address supplies a province.
	 */
	private double kdf = 10;// 快递费


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView, and setContentView must precede
		// ViewUtils.inject so the @ViewInject fields resolve.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.liji_goumai);
		ViewUtils.inject(this);
		progressbar = new SVProgressHUD(this);
		bitmapUtils = new BitmapUtils(LijiGoumaiActivity.this);
		title.setText("确认订单");
		// Runs before the extras are read; the request completes asynchronously, and its callback
		// calls setData again with the new kdf.
		getMainCategory();// 获取默认地址
		// 获取传入的商品信息
		Bundle extras = getIntent().getExtras();
		// Without extras every product field keeps its default, and iscart stays false, so the
		// cart path is taken.
		if (extras != null) {
			medicinename = extras.getString("medicinename");// 商品名称
			medicineprice = extras.getString("medicineprice");// 商品价钱
			medicineimageurl = extras.getString("medicineimageurl");// 商品图标
			medicineid = extras.getString("medicineID");// 商品ID
			medicinesum = extras.getInt("medicinesum");// 商品数量
			iscart = extras.getBoolean("isCart");
			total_price = extras.getDouble("shopprice");
			total_price1 = extras.getDouble("shopprice");// 记录总价
			System.out.println("购物车的药品名字" + medicinename);
			System.out.println("购物车的药品价格" + medicineprice);
			System.out.println("购物车的药品数量" + medicinesum);
		}
		// The display config is built before setData, which uses it to load the product image.
		config = new BitmapDisplayConfig();
		config.setLoadFailedDrawable(this.getResources().getDrawable(
				R.drawable.home_slide));
		config.setLoadingDrawable(this.getResources().getDrawable(
				R.drawable.home_slide));
		setData();
	}

	/**
	 * 获取购物车信息
	 */
	private void getcard() {
		progressbar.showWithStatus("正在加载...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("memberid",
				SPUtil.getStringValue(getApplicationContext(), "uid"));
		http.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.11:9080/eshop/shop/getCartItems", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtil.showToast(getApplicationContext(),
								"获取数据失败");
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String result = response.result;
						Log.i("BaseActivity",
								"*****************获取购物车成功result=" + result);
						Type type22 = new TypeToken<ArrayList<GetCart>>() {
						}.getType();
						// Only a non-empty, valid JSON body is parsed; otherwise the list is left
						// as it was and only the HUD is dismissed.
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {
							temptlist = new Gson().fromJson(result, type22);
							// A null or empty cart leaves the previous list and shangpinsum
							// untouched.
							if (temptlist != null && temptlist.size() > 0) {
								list.clear();
								shangpinsum = "";
								// Example: two entries A (id 1, qty 2) and B (id 5, qty 1) give
								// "A|1|2,B|5|1,".
								for (int i = 0; i < temptlist.size(); i++) {
									GetCart goucart = temptlist.get(i);
									String str = goucart.getFull_name() + "|"
											+ goucart.getId() + "|"
											+ goucart.getQuantity();
									shangpinsum += str + ",";
								}
								list.addAll(temptlist);
								showMedicineListview();
							}
						}
						progressbar.dismiss();
					}
				});
	}

	/**
	 * 获取用户地址列表
	 */
	private void getMainCategory() {
		// No HUD is shown here, but both callbacks dismiss the shared one.
		HttpUtils http = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter("memberid",
				SPUtil.getStringValue(getApplicationContext(), "uid"));
		Log.i("BaseActivity",
				"用户tokenID="
						+ SPUtil.getStringValue(getApplicationContext(), "uid"));
		http.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.11:9080/eshop/shop/getAddressBymemberID",
				requestParams, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtil.showToast(getApplicationContext(),
								"获取数据失败");
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						String result = responseinfo.result;
						Log.i("BaseActivity", "*****************用户地址数据result=" + result);
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {
							Type type11 = new TypeToken<ArrayList<AddressList>>() {
							}.getType();
							listaddress = new Gson().fromJson(result, type11);
							if (listaddress != null && listaddress.size() > 0) {
								ll_selectaddress.setVisibility(View.GONE);
								ll_address.setVisibility(View.VISIBLE);
								AddressList defaultAddress = listaddress.get(0);
								// Province, city and area are each split on commas, and index 1 is
								// used, so each needs at least two parts or this throws.
								String[] sheng = defaultAddress.getProvince().split(
										",");
								String[] shi = defaultAddress.getCity().split(",");
								String[] xian = defaultAddress.getArea().split(",");
								province=sheng[1];
								// An empty province skips the lookup and keeps the previous kdf.
								if(!TextUtils.isEmpty(province)){
									if(province.contains("新疆")){
										kdf=25;
									}else if(province.contains("内蒙古")){
										kdf=20;
									}else if(province.contains("西藏")){
										kdf=30;
									}else if("甘肃省贵州省宁夏回族自治区广西壮族自治区海南省".contains(province)){
										kdf=15;
									}else{
										kdf=10;
									}
								}
								// Called after kdf is set so the fee and total reflect the
								// province; in cart mode this also requests the cart again.
								setData();
								phone = defaultAddress.getTel();
								man = defaultAddress.getCnee();
								// Concatenated address kept for submission; a non-empty value is
								// what enables ordering.
								address = sheng[1] + shi[1] + xian[1]
										+ defaultAddress.getAddress();
								tv_man.setText("收货人：" + defaultAddress.getCnee());
								tv_phone.setText(defaultAddress.getTel());
								tv_address.setText("收货地址：" + sheng[1] + shi[1]
										+ xian[1] + defaultAddress.getAddress());
							} else {
								// With no saved address, the add-address prompt is shown and the
								// receiver fields are cleared.
								ll_address.setVisibility(View.GONE);
								ll_selectaddress.setVisibility(View.VISIBLE);
								tv_man.setText("");
								tv_phone.setText("");
								tv_address.setText("");
							}
						}
						progressbar.dismiss();
					}
				});
	}

	/**
	 * 设置页面数据
	 */
	private void setData() {
		// "#.00" always prints two decimals: 10 gives "10.00", 0.5 gives ".50".
		DecimalFormat df = new DecimalFormat("#.00");
		tv_kdf.setText("￥" + df.format(kdf)+"元");
		
		// When iscart is true, the single product passed in the extras is shown.
		if (iscart) {
			tv_shopname.setText(medicinename == null ? "" : medicinename);
			tv_shopprice.setText("￥" + medicineprice+"元");
			bitmapUtils.display(iv_shop_img, medicineimageurl, config);
			tv_shopsum.setText("×" + medicinesum);
			// medicineprice must parse as a double; e.g. "12.5" × 2 + 15 = 40.0, shown as
			// "￥40.00元".
			total_price = Double.valueOf(medicineprice) * medicinesum + kdf;
			shangpinsum = medicinename + "|" + medicineid + "|" + medicinesum;
			tv_sumprice.setText("￥" + df.format(total_price)+"元");
			System.out.println("购物车的药品名字" + medicinename);
			System.out.println("购物车的药品价格" + medicineprice);
			System.out.println("购物车的药品数量" + medicinesum);
		} else {
			// The single-product layout is hidden and the cart list shown instead.
			ll_iscart.setVisibility(View.GONE);
			lv_cart.setVisibility(View.VISIBLE);
			// Each call fetches the cart again, so each address load triggers another cart
			// request.
			getcard();
			total_price = total_price1 + kdf;
			tv_sumprice.setText("￥" + df.format(total_price)+"元");
		}
	}

	/**
	 * 点击地址按钮
	 * 
	 * @param view
	 */
	@OnClick(R.id.ll_address)
	private void click_ll_address(View view) {
		// Both address areas open the same picker with request code 111; onActivityResult handles
		// the outcome.
		Intent intent = new Intent(getApplicationContext(),
				GetadresslistActivity.class);
		startActivityForResult(intent, 111);
	}

	/**
	 * 点击地址按钮
	 * 
	 * @param view
	 */
	@OnClick(R.id.ll_selectaddress)
	private void click_ll_selectaddress(View view) {
		Intent intent = new Intent(getApplicationContext(),
				GetadresslistActivity.class);
		startActivityForResult(intent, 111);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DecimalFormat df = new DecimalFormat("#.00");
		// The switch is on resultCode: 2 carries a chosen address in the extras, and 3 reloads the
		// default address from the server.
		switch (resultCode) {
		case 2:
			if (requestCode == 111) {
				ll_selectaddress.setVisibility(View.GONE);
				ll_address.setVisibility(View.VISIBLE);
				man=data.getStringExtra("man");
				phone=data.getStringExtra("tel");
				String sheng=data.getStringExtra("address");
				address=sheng;
				// The first three characters serve as the province, which requires data to be
				// non-null and the address to have at least three characters; e.g. "内蒙古自治区…" gives
				// "内蒙古" and fee 20, and "甘肃省…" gives 15.
				province=sheng.substring(0, 3);
				if(!TextUtils.isEmpty(province)){
					if(province.contains("新疆")){
						kdf=25;
					}else if(province.contains("内蒙古")){
						kdf=20;
					}else if(province.contains("西藏")){
						kdf=30;
					}else if("甘肃省贵州省宁夏回族自治区广西壮族自治区海南省".contains(province)){
						kdf=15;
					}else{
						kdf=10;
					}
				}
				tv_kdf.setText("￥" + df.format(kdf)+"元");
				// Same totals as setData, but the cart is not fetched again here.
				if (iscart) {
					total_price = Double.valueOf(medicineprice) * medicinesum + kdf;
					tv_sumprice.setText("￥" + df.format(total_price)+"元");
				}else{
					total_price=total_price1+kdf;
					tv_sumprice.setText("￥" + df.format(total_price)+"元");
				}
				tv_man.setText("收货人：" + man);
				tv_phone.setText(phone);
				tv_address.setText("收货地址：" + sheng);
			}
			break;
		case 3:
			if (requestCode == 111) {
				// The old list is cleared before reloading; the callback then replaces it along
				// with the fee and total.
				if (listaddress != null) listaddress.clear();
				getMainCategory();
			}
		// Case 3 falls through to here, which only breaks.
		default:
			break;
		}
	}

	/**
	 * 提交订单
	 * 
	 * @param view
	 */
	@OnClick(R.id.bt_tijiaodingdan)
	private void click_bt_tijiaodingdan(View view) {
		// address is set only by a loaded default or a picked address, so ordering is blocked
		// until one exists.
		if (TextUtils.isEmpty(address)) {
			ToastUtil.showToast(getApplicationContext(), "请填写默认地址！");
		} else {
			submitData();

		}
	}

	/**
	 * 点击返回按钮
	 *
	 */
	@OnClick(R.id.back_button)
	private void click_back_button(View view) {
		finish();
	}

	/**
	 * 设置数据源
	 */
	private void showMedicineListview() {

		// The adapter is created once; later calls only notify it because list is mutated in
		// place.
		if (goumaiListadapter == null) {
			goumaiListadapter = new GoumaiListAdapter(LijiGoumaiActivity.this,
					list);
			lv_cart.setAdapter(goumaiListadapter);
		} else {
			goumaiListadapter.notifyDataSetChanged();
		}
	}

	/**
	 * 提交数据
	 */
	private void submitData() {
		progressbar.showWithStatus("正在处理...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// User id and token go in the query string; the order fields go in the form-encoded body.
		params.addQueryStringParameter("userid", getUID());
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("list", shangpinsum);
		params.addBodyParameter("address", address);
		params.addBodyParameter("man", man);
		params.addBodyParameter("type", "1");
		params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		// Rounds to two decimals: 65.456 × 100 = 6545.6, rounded to 6546, then / 100.0 = 65.46.
		params.addBodyParameter("monery", "" + Math.round(total_price * 100) / 100.0);
		params.addQueryStringParameter("token", getToken());

		http.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.11:8080/online/comm/addOrder",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast(getApplicationContext(),
								"获取数据失败");
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						String result = info.result;
						Log.i("BaseActivity",
								"获取数据成功      *************************************"
										+ result);
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {
							Gson gson = new Gson();
							CommonC commonC = gson.fromJson(result,
									CommonC.class);

							// Code "0" means the order was accepted; its result string is passed
							// on as the sn of the payment request.
							if (commonC != null && "0".equals(commonC.getCode())) {
								String temptstr = commonC.getResult()
										.toString();
								getWeixinZhifuData(temptstr);
								// Returning skips the dismiss, so the HUD stays until the payment
								// request's callback dismisses it.
								return;

							} else {
								ToastUtil.showToast(
										getApplicationContext(), "支付失败");
							}
						} else {
							ToastUtil.showToast(getApplicationContext(), "支付失败!");
						}
						progressbar.dismiss();
					}
				});
	}

	/**
	 * 与后台交互获取微信支付信息
	 * 
	 * @param sn
	 */
	private void getWeixinZhifuData(final String sn) {

		progressbar.showWithStatus("正在支付...");

		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// Order number sn, user id and token all go in the query string.
		params.addQueryStringParameter("uid", getUID());
		params.addQueryStringParameter("sn", sn);
		params.addQueryStringParameter("token", getToken());
		http.send(
				HttpRequest.HttpMethod.POST,
				"http://203.0.113.11:8080/online/alipay/weChartPayRtJsonNew",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast(getApplicationContext(),
								"获取数据失败");
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						String result = info.result;
						Log.i("BaseActivity",
								"微信支付请求数据      *************************************"
										+ result);
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {
							Gson gson = new Gson();
							CommonC commonC = gson.fromJson(result,
									CommonC.class);

							// On code "0", the returned string opens WeixinPayActivity with type
							// "7".
							if (commonC != null && "0".equals(commonC.getCode())) {
								String temptstr = commonC.getResult()
										.toString();
								Intent intent = new Intent();
								intent.setClass(getApplicationContext(),
										WeixinPayActivity.class);
								intent.putExtra("type", "7");
								// The same returned string is passed as both "sn" and "url".
								intent.putExtra("sn", temptstr);
								intent.putExtra("url", temptstr);
								System.out.println("5555555555" + temptstr);
								startActivity(intent);
							} else {
								ToastUtil.showToast(
										getApplicationContext(), "支付失败");
							}
						} else {
							ToastUtil.showToast(getApplicationContext(), "支付失败");
						}
						// The HUD is dismissed on every success path, including after the payment
						// activity is started.
						progressbar.dismiss();
					}
				});
	}

}
