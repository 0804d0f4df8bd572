/*
 * Shows a prescription purchase cart, derives a shipping fee from the delivery province and pays
 * for the order through the Alipay SDK. onCreate first requests the member's saved addresses, and
 * both callbacks of that request then call getContent, which parses the "y_content" extra into
 * cart rows and the running price. The public delectcart, addshoptrolley and subtractshoptrolley
 * methods keep price in step with row changes. Each total shown is price plus kdf. Submitting
 * builds shangpinsum, posts the order, and passes the returned order string to PayTask on a worker
 * thread, whose result comes back to mHandler on the main thread.
 */
package cn.evdevan.gxy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evdevan.gxy.adapter.RecipeCartListAdapter;
import cn.evdevan.gxy.bean.AddressList;
import cn.evdevan.gxy.bean.CommonC;
import cn.evdevan.gxy.bean.PayResult;
import cn.evdevan.gxy.bean.RecipeCart;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.SPUtil;
import cn.evdevan.gxy.util.ToastUtil;

import com.alipay.sdk.app.PayTask;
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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 购买处方-购物车
 * */
public class RecipeCartActivity extends BaseActivity {

	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;

	@ViewInject(R.id.lv_cart)
	private ListView lv_cart;

	@ViewInject(R.id.bt_tijiaodingdan)
	private Button bt_tijiaodingdan;

	@ViewInject(R.id.ll_address)
	private LinearLayout ll_address;
	@ViewInject(R.id.tv_address)
	private TextView tv_address;
	@ViewInject(R.id.tv_man)
	private TextView tv_man;
	@ViewInject(R.id.tv_phone)
	private TextView tv_phone;
	@ViewInject(R.id.ll_selectaddress)
	private LinearLayout ll_selectaddress;
	@ViewInject(R.id.tv_kdf)
	private TextView tv_kdf;
	/**
	 * Shown while an order or payment request runs and dismissed in each callback.
	 */
	private SVProgressHUD progressbar;
	/**
	 * Created on the first showMedicineListview call and reused afterwards.
	 */
	private RecipeCartListAdapter recipecartListadapter;

	@ViewInject(R.id.tv_sumprice)
	private TextView tv_sumprice;

	private ArrayList<RecipeCart> list = new ArrayList<RecipeCart>();// 详情数据
	private List<AddressList> listaddress = null;

	/**
	 * Rebuilt from empty on each submit click, with a trailing comma after every row; two rows
	 * give "A|1|2,B|5|1,".
	 */
	private String shangpinsum;//名称|id|数量,
	/**
	 * Item total only; kdf is added only when the total is shown or sent.
	 */
	private double price=0.00;// 总金额
	/**
	 * Always prints two decimals and at least one integer digit: 12.5 gives "12.50" and 0.004
	 * gives "0.00", which delectcart uses to detect an empty cart.
	 */
	DecimalFormat df = new DecimalFormat("#####0.00");

	private String phone = "";// 电话
	private String address = "";// 收货地址
	private String man = "";// 收货人
	/**
	 * The 10.00 default applies until an address sets the fee.
	 */
	private double kdf=10.00;//快递费 新疆25，内蒙古20,西藏30 甘肃省贵州省宁夏回族自治区广西壮族自治区海南省15 其他省10





	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recipecart);
		ViewUtils.inject(this);
		title.setText("购买处方");
		progressbar = new SVProgressHUD(this);
		// getContent runs only from this request's callbacks, so the cart rows appear after the
		// address request ends, whether it succeeds or fails.
		getMainCategory(); // 获取地址

	}



	//获取处方详情
	private void getContent(){


		// Comma-separated records, each split on pipes: field 0 is the id, field 1 the name and
		// field 4 the price. "7|A|x|y|12.5,8|B|x|y|3" gives two rows, price 15.5, and a shown
		// total of 25.50 with the default fee.
		String y= getIntent().getStringExtra("y_content");

		String temp[] = y.split(",");
		for (int i = 0; i < temp.length; i++) {
			// split takes a regex, so the pipe sits in a character class to match literally; a
			// bare "|" would split between every character.
			String fields[] = temp[i].split("[|]");
			RecipeCart brandcart1 = new RecipeCart();
			brandcart1.setId(fields[0]);// 商品id
			brandcart1.setFull_name(fields[1]);// 商品名称
			brandcart1.setPrice(Double.valueOf(fields[4]));// 商品价格
			// Each row starts at one unit, so price grows by exactly one unit price per row.
			brandcart1.setQuantity(1);// 商品数量
			list.add(brandcart1);
			
			price+=Double.valueOf(fields[4]);
		}
		tv_sumprice.setText("￥"+df.format(price+kdf)+"元");
		showMedicineListview();
		
	}

	// 获取地址
	private void getMainCategory() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("memberid", SPUtil.getStringValue(getApplicationContext(), "uid"));
		Log.i("BaseActivity", "用户tokenID=" + SPUtil.getStringValue(getApplicationContext(), "uid"));
		httpUtils.send(
				HttpRequest.HttpMethod.POST,
				"http://203.0.113.1:9080/eshop/shop/getAddressBymemberID",params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast(getApplicationContext(), "获取数据失败"+msg);

						// The cart is still built on failure, using the current fee, so items show
						// even without an address.
						getContent();// 获取购物车详情
						progressbar.dismiss();

					}

					@Override
					public void onSuccess(ResponseInfo<String> res) {
						String result = res.result;
						Log.i("BaseActivity", "*****************用户地址数据result=" + result);
						if (!TextUtils.isEmpty(result)) {
							// A body that is empty or not valid JSON skips address handling, but
							// getContent still runs below.
							if (JsonUtils.isGoodJson(result)) {
								Type type = new TypeToken<ArrayList<AddressList>>() {
								}.getType();
								Gson gson = new Gson();
								listaddress = gson.fromJson(result, type);

								if(listaddress!=null&&listaddress.size()>0){
									ll_selectaddress.setVisibility(View.GONE);
									ll_address.setVisibility(View.VISIBLE);
									
									AddressList address=listaddress.get(0);
									// Element 1 of each comma-separated province, city and area
									// value is the name used both for the fee test and for the
									// address text.
									String shen[]=address.getProvince().split(",");
									String shi[]=address.getCity().split(",");
									String xian[]=address.getArea().split(",");

									if(!TextUtils.isEmpty(shen[1])){
										if(shen[1].contains("新疆")){
											kdf=25.00;
										}else if(shen[1].contains("内蒙古")){
											kdf=20.00;
										}else if(shen[1].contains("西藏")){
											kdf=30.00;
										}else if("甘肃省贵州省宁夏回族自治区广西壮族自治区海南省".contains(shen[1])){
											kdf=15.00;
										}else{
											kdf=10.00;
										}
									}

									tv_kdf.setText("￥"+df.format(kdf)+"元");
									man=address.getCnee();
									phone=address.getTel();
									// The qualifier is needed because the local variable address
									// shadows the field here.
									RecipeCartActivity.this.address=shen[1]+shi[1]+xian[1]+address.getAddress();
									tv_man.setText("收货人："+address.getCnee());
									tv_phone.setText(address.getTel());
									tv_address.setText("收货地址："+shen[1]+shi[1]+xian[1]+address.getAddress());

								}else{
									// Clearing address makes the submit button refuse the order
									// until one is picked.
									ll_address.setVisibility(View.GONE);
									ll_selectaddress.setVisibility(View.VISIBLE);
									man = "";
									phone = "";
									RecipeCartActivity.this.address = "";
									tv_man.setText("");
									tv_phone.setText("");
									tv_address.setText("");
								}
							}
						}

						// getContent appends to list and price, so onActivityResult clears both
						// before calling getMainCategory again.
						getContent();// 获取购物车详情
						progressbar.dismiss();


					}
				});
	}
	
	//删除详情
	public void delectcart(double allprice,int postion) {
		list.remove(postion);
		price -= allprice;
		recipecartListadapter.notifyDataSetChanged();
		tv_sumprice.setText("￥"+df.format(price+kdf)+"元");
		
		String sumcount=df.format(price);
		 if("0.00".equals(sumcount)){
			 finish();
			 
		 }
	
	}

		// 增加数量
		public void addshoptrolley(String count, double price,int postion) {
			list.get(postion).setQuantity(Integer.valueOf(count));
			this.price+=price;
			tv_sumprice.setText("￥"+df.format(this.price+kdf)+"元");
		}

		// 减少数量
		public void subtractshoptrolley(String count, double price,int postion) {
			// The quantity is stored even when price is already zero and nothing is subtracted.
			list.get(postion).setQuantity(Integer.valueOf(count));
			if(this.price>0.00){
				this.price=this.price-price;
				tv_sumprice.setText("￥"+df.format(this.price+kdf)+"元");
			}
			
		}

	/**
	 * 返回
	 * */
	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}
	
	@OnClick(R.id.ll_address)
	private void click_ll_address(View v) {
		// Both address rows use request code 111, which onActivityResult expects.
		startActivityForResult(new Intent(getApplicationContext(),
				GetadresslistActivity.class), 111);
	}
	@OnClick(R.id.ll_selectaddress)
	private void click_ll_selectaddress(View v) {
		startActivityForResult(new Intent(getApplicationContext(),
				GetadresslistActivity.class), 111);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2 carries a chosen address in the extras "man", "tel" and "address". The fee
		// is taken from its first three characters: "西藏自..." contains 西藏 and gives 30, while
		// "甘肃省..." is found in the joined list and gives 15.
		if (resultCode == 2) {
			if (requestCode == 111) {
				ll_selectaddress.setVisibility(View.GONE);
				ll_address.setVisibility(View.VISIBLE);
				// 获取选中用户信息
				man = data.getStringExtra("man");
				phone = data.getStringExtra("tel");
				address = data.getStringExtra("address");


				if(!TextUtils.isEmpty(address.substring(0,3))){
					if(address.substring(0,3).contains("新疆")){
						kdf=25.00;
					}else if(address.substring(0,3).contains("内蒙古")){
						kdf=20.00;
					}else if(address.substring(0,3).contains("西藏")){
						kdf=30.00;
					}else if("甘肃省贵州省宁夏回族自治区广西壮族自治区海南省".contains(address.substring(0,3))){
						kdf=15.00;
					}else{
						kdf=10.00;
					}
				}
				tv_kdf.setText("￥"+df.format(kdf)+"元");
				// The total is refreshed here because only kdf changed.
				tv_sumprice.setText("￥"+df.format(price+kdf)+"元");
				tv_man.setText("收货人："+man);
				tv_phone.setText(phone);
				tv_address.setText("收货地址："+address);

			}
		}else if (resultCode == 3) {
			if (requestCode == 111) {
				price = 0.00;
				if (listaddress != null) {
					listaddress.clear();
				}
				list.clear();
				getMainCategory();

			}
		}
	}

	@OnClick(R.id.bt_tijiaodingdan)
	private void click_tijiaodingdan_button(View v) {

		// A non-positive price is treated as an empty cart.
		if (price<=0.00) {
			ToastUtil.showToast(getApplicationContext(),"购物车什么也没有哦！");
		} else {
				shangpinsum="";
				for(int i=0;i<list.size();i++){
					RecipeCart brandcart=list.get(i);
					String clistr=brandcart.getFull_name()+"|"+brandcart.getId()+"|"+brandcart.getQuantity();
					shangpinsum+=clistr+",";
				}
			// shangpinsum is already built, but nothing is sent without a delivery address.
			if(TextUtils.isEmpty(address)){
				ToastUtil.showToast(getApplicationContext(),"请填写默认地址！");
			}else{
				submitData();
			}
		}
	}

	// 显示详情列表
	private void showMedicineListview() {

		// The adapter holds the same list instance, so later calls only need to notify it.
		if (recipecartListadapter == null) {
			recipecartListadapter = new RecipeCartListAdapter(RecipeCartActivity.this, list,RecipeCartActivity.this);
			lv_cart.setAdapter(recipecartListadapter);
		} else {
			recipecartListadapter.notifyDataSetChanged();
		}

	}

	// 提交订单
	private void submitData() {
		progressbar.showWithStatus("正在处理...");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();

		// userid and token go in the query string, and the order fields go in the form-encoded
		// body.
		params.addQueryStringParameter("userid",getUID());// 个人id
		params.addBodyParameter("phone",phone);// 电话
		params.addBodyParameter("list", shangpinsum);
		params.addBodyParameter("address",address);//收货地址
		params.addBodyParameter("man", man);// 收货人
		params.addBodyParameter("type","1");
		params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		// Rounded to cents: price 15.5 plus fee 25 gives Math.round(4050.0)/100.0 = 40.5, sent as
		// "40.5" rather than in the two-decimal format.
		params.addBodyParameter("monery", Math.round((price+kdf)*100)/100.0+"");// 金额
		params.addQueryStringParameter("token", getToken());
		httpUtils.send(HttpRequest.HttpMethod.POST,"http://203.0.113.1:8080/online/alipay/appAlipay", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast(getApplicationContext(), "获取数据失败");
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> res) {
						String result = res.result;
						Log.i("BaseActivity",
								"获取数据成功      *************************************"
										+ result);

						if (!TextUtils.isEmpty(result)) {
							if (JsonUtils.isGoodJson(result)) {
								Gson gson = new Gson();
								CommonC common = gson.fromJson(result, CommonC.class);
								if (common != null && "0".equals(common.getCode())) {
									// With code "0", the toString of the result is the order
									// string that PayTask needs.
									String key = common.getResult().toString();
									yuanShengAliPay(key);

								} else {
									ToastUtil.showToast(getApplicationContext(),"支付失败");
								}
							} else {
								ToastUtil.showToast(getApplicationContext(),
										"支付失败!");
							}
						}

						progressbar.dismiss();

					}
				});

	}

	/**
	 * Tags messages carrying a payment result so mHandler can recognise them.
	 */
	private static final int SDK_PAY_FLAG = 1;

	protected void yuanShengAliPay(final String orderInfo) {
		// payV2 blocks until payment ends, so it runs on a new thread and reports back through
		// mHandler rather than touching views directly.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(RecipeCartActivity.this);
				Map<String, String> result = alipay.payV2(orderInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 在子线程中调用支付
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	protected void yuanShengWeixinPay(String payInfo) {

	}
	/**
	 * Created during activity construction, so it is bound to the main thread's Looper and may
	 * update the UI.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
					payResult.getResult();
					String resultStatus = payResult.getResultStatus();
					// Only status "9000" counts as paid; it opens PaySuccessActivity and closes
					// the cart, and any other status keeps the cart open with a retry toast.
					if (TextUtils.equals(resultStatus, "9000")) {
						Toast.makeText(RecipeCartActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
						Intent in = new Intent();
						in.setClass(getApplicationContext(), PaySuccessActivity.class);
						startActivity(in);
						finish();

					} else {

						Toast.makeText(RecipeCartActivity.this, "支付失败，请重新支付", Toast.LENGTH_SHORT).show();

					}
					break;
				}

				default:
					break;
			}
		};
	};
	// 微信支付
	private void getWeixinZhifuData(String sn) {
		progressbar.showWithStatus("正在支付...");
		HttpUtils httpUtil = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("uid", getUID());// 用户id
		params.addQueryStringParameter("sn", sn);// 订单号
		params.addQueryStringParameter("token", getToken());

		httpUtil.send(HttpRequest.HttpMethod.POST,"http://203.0.113.1:8080/online/alipay/weChartPayRtJsonNew", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast(getApplicationContext(), "获取数据失败");
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> res) {
						String result = res.result;
						Log.i("BaseActivity",
								"微信支付请求数据      *************************************"
										+ result);

						if (!TextUtils.isEmpty(result)) {
							if (JsonUtils.isGoodJson(result)) {
								Gson gson = new Gson();
								CommonC common = gson.fromJson(result, CommonC.class);
								if (common != null && "0".equals(common.getCode())) {
									String payInfo = common.getResult()
											.toString();

									Intent payIntent = new Intent();
									payIntent.setClass(getApplicationContext(), WeixinPayActivity.class);
									payIntent.putExtra("type", "7");
									payIntent.putExtra("sn", payInfo);
									payIntent.putExtra("url", payInfo);
									startActivity(payIntent);
									finish();

								} else {
									ToastUtil.showToast(
											getApplicationContext(), "支付失败");
								}
							} else {
								ToastUtil.showToast(getApplicationContext(),
										"支付失败");
							}
						} else {
							ToastUtil.showToast(getApplicationContext(),
									"支付失败");
						}

						progressbar.dismiss();

					}
				});

	}
}
