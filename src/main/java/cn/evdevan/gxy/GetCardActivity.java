/*
 * Shows the signed-in member's shopping cart and keeps a running total in price. On creation it
 * injects the views and calls getcard, which posts the stored "uid" as memberid, parses the JSON
 * array into GetCart items, adds price times quantity for each item to price, and fills the list
 * through showMedicineListview. delectcart, addshoptrolley and subtractshoptrolley each post a
 * single change. When the server's code reports success, they shift price by the caller's
 * itemPrice and redraw tv_sumprice, so the total is adjusted in place rather than recomputed. The
 * submit button passes price to LijiGoumaiActivity, and refresh clears the list and total before
 * fetching again.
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
import android.widget.ListView;
import android.widget.TextView;

import cn.evdevan.gxy.adapter.CardListAdapter;
import cn.evdevan.gxy.bean.GetCart;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.SPUtil;
import cn.evdevan.gxy.util.ToastUtil;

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

public class GetCardActivity extends BaseActivity{

	@ViewInject(R.id.lv_cart)
	private ListView lv_cart;
	@ViewInject(R.id.tv_sumprice)
	private TextView tv_sumprice;
	@ViewInject(R.id.bt_tijiaodingdan)
	private Button bt_tijiaodingdan;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;

	/**
	 * Created lazily by showMedicineListview; refresh sets it back to null so the next successful
	 * load builds a new one.
	 */
	private CardListAdapter cardListadapter;
	
	/**
	 * Backing list handed to the adapter; it is cleared and refilled in place and never
	 * reassigned, so the adapter keeps working on the same object.
	 */
	private	List<GetCart> list = new ArrayList<GetCart>();
	/**
	 * Holds the most recently parsed response; its items are copied into list.
	 */
	private	List<GetCart> temptlist = null;
	/**
	 * Cart total in yuan, read and written by every request callback and by the submit button; it
	 * starts at 0 and only refresh resets it, so getcard adds onto whatever value it already
	 * holds.
	 */
	private	double price = 0;
	
	private SVProgressHUD progressbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.get_card);

		// Must run after setContentView so the @ViewInject fields and @OnClick handlers bind to
		// views of the loaded layout; title is used right after this.
		ViewUtils.inject(this);

		title.setText("我的购物车");
		progressbar = new SVProgressHUD(this);
		
		//查询用户购物车数据
		getcard();
	}

	//刷新
	public void refresh(){
		progressbar.showWithStatus("正在刷新...");
		list.clear();
		// 重新加载时总价从零开始累计
		price = 0;
		 // The adapter is notified of the emptied list before it is dropped, so the screen shows
		 // no rows even if the reload returns nothing and showMedicineListview is never reached;
		 // dropping it makes the next successful load create a fresh adapter.
		 if (cardListadapter != null) {
	        	cardListadapter.notifyDataSetChanged();
	        	cardListadapter = null;
	        }
		 getcard();
	}
	
	// 查询用户购物车数据
	private void getcard() {
		HttpUtils httpUtils = new HttpUtils();
		// 设置参数
		RequestParams params = new RequestParams();
		// The member id is the "uid" value read through SPUtil.
		params.addQueryStringParameter("memberid", SPUtil.getStringValue(this.getApplicationContext(), "uid"));
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.11:9080/eshop/shop/getCartItems", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						ToastUtil.showToast(getApplicationContext(), "获取数据失败" + msg);
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 获取服务器端数据
						String result = responseInfo.result;
						Log.i("BaseActivity", "*****************获取购物车成功result="+ result);
						// 购物车数据
						Type type = new TypeToken<ArrayList<GetCart>>() {
						}.getType();

						if (!TextUtils.isEmpty(result)) {
							// 判定数据是否是json格式
							if (JsonUtils.isGoodJson(result)) {
								Gson gson = new Gson();
								// The TypeToken carries the element type, so Gson builds an
								// ArrayList of GetCart rather than untyped maps.
								temptlist = gson.fromJson(result, type);

								for (int i = 0; i < temptlist.size(); i++) {
									GetCart cartt = temptlist.get(i);
									// Adds each line's cost: for items at 12.5 × 2 and 3.0 × 1,
									// price grows by 25 and then 3 to reach 28, displayed as
									// "￥28.00元".
									price = price + cartt.getPrice()* cartt.getQuantity();
								}
								
								//计算总价格
					        	 DecimalFormat df=new DecimalFormat("0.00");
					        	 tv_sumprice.setText("￥" + df.format(price) + "元");
								
								// Only a non-empty array reaches the list; an empty one leaves
								// list untouched and the label showing the current total, "￥0.00元"
								// after a refresh.
								if (temptlist != null && temptlist.size() > 0) {
									list.addAll(temptlist);
									showMedicineListview();
								}
							}
						}
						progressbar.dismiss();
					}
				});

	}
	
	// 删除购物车商品
	public void delectcart(String cid,String ctid,final double itemPrice) {

		HttpUtils httpUtils = new HttpUtils();
		// 设置参数
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("cid", cid);
		params.addQueryStringParameter("ctid", ctid);

		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.11:9080/eshop/shop/delCart", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						ToastUtil.showToast(getApplicationContext(), "获取数据失败" + msg);
						progressbar.dismiss();
					}

					@SuppressWarnings("rawtypes")
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 获取服务器端数据
						String result = responseInfo.result;
						Log.i("BaseActivity", "*****************删除购物车成功result="+ result);
						if (!TextUtils.isEmpty(result)) {
							// 判定数据是否是json格式
							if (JsonUtils.isGoodJson(result)) {
								// 响应数据
								Type type = new TypeToken<Map<?, ?>>() {
								}.getType();
								Gson gson = new Gson();
								Map map = gson.fromJson(result, type);
								
								// Gson reads the untyped "code" number as a Double, so this '#'
								// pattern prints it without a fraction: 0.0 becomes "0", -1.0
								// becomes "-1" and 2.0 becomes "2", matching the strings compared
								// below.
								DecimalFormat df=new DecimalFormat("###################.###########");
								
								if (map != null && map.size() > 0) {
									String	codes = df.format(map.get("code")); // 获取codes
									// "-1" only logs the server's message and leaves the total as
									// it is.
									if ("-1".equals(codes)) {
										Log.i("BaseActivity", "*****************删除购物车失败="+ map.get("message"));
									} else if ("2".equals(codes)) {
						        		// Codes "2" and "0" both subtract itemPrice from the
						        		// total; "2" also shows the server's message as a toast,
						        		// while "0" only logs it.
						        		price = price - itemPrice;
						        		DecimalFormat dff=new DecimalFormat("0.00");
							        	tv_sumprice.setText("￥" + dff.format(price) + "元");
							        	
						        		 ToastUtil.showToast(getApplicationContext(), map.get("message")+"");
						        	 }else if("0".equals(codes)){
										//删除完成
						        		 price = price - itemPrice;
						        		 DecimalFormat dff=new DecimalFormat("0.00");
							        	 tv_sumprice.setText("￥" + dff.format(price) + "元");
							        	 
										Log.i("BaseActivity", "*****************删除购物车成功="+ map.get("message"));
									}
								}
							}
						}

						
					}
				});

	}
		
	// 增加购物车商品数量
	public void addshoptrolley(String pid, String quantity, String cid,final double itemPrice) {
		HttpUtils httpUtils = new HttpUtils();
		// 设置参数
		RequestParams params = new RequestParams();
		// Unlike the cart query and the delete, the edit request sends its fields as form body
		// parameters; the same editCart endpoint serves both increase and decrease, with quantity
		// passed through as the caller gives it.
		params.addBodyParameter("cid", cid);
		params.addBodyParameter("pid", pid);
		params.addBodyParameter("quantity", quantity);

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.11:9080/eshop/shop/editCart",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						ToastUtil.showToast(getApplicationContext(), "获取数据失败" + msg);
						progressbar.dismiss();
					}

					@SuppressWarnings("rawtypes")
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 获取服务器端数据
						String result = responseInfo.result;
						Log.i("BaseActivity", "*****************添加成功result=" + result);
						if (!TextUtils.isEmpty(result)) {
							// 判定数据是否是json格式
							if (JsonUtils.isGoodJson(result)) {
								// 响应数据
								Type type = new TypeToken<Map<?, ?>>() {
								}.getType();
								Gson gson = new Gson();
								Map map = gson.fromJson(result, type);

								DecimalFormat df=new DecimalFormat("###################.###########");
								
								if (map != null && map.size() > 0) {
									String	codes = df.format(map.get("code")); // 获取codes
									// "-1" logs the failure; on "0", itemPrice is added to price,
									// so a 3.0 item raises 28 to 31 and the label reads "￥31.00元";
									// any other code does nothing.
									if ("-1".equals(codes)) {
										Log.i("BaseActivity", "*****************修改失败="+map.get("message"));
									} else if ("0".equals(codes)) {
						        		//修改成功
										price = price + itemPrice;
						        		DecimalFormat dff=new DecimalFormat("0.00");
							        	tv_sumprice.setText("￥" + dff.format(price) + "元");
							        	
										Log.i("BaseActivity", "*****************修改成功="+ map.get("message"));
									}
								}
							}
						}

					}
				});
	}
		
	// 减少购物车商品数量
	public void subtractshoptrolley(String pid, String quantity, String cid,final double itemPrice) {
		HttpUtils httpUtils = new HttpUtils();
		// 设置参数
		RequestParams params = new RequestParams();
		params.addBodyParameter("cid", cid);
		params.addBodyParameter("pid", pid);
		params.addBodyParameter("quantity", quantity);

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.11:9080/eshop/shop/editCart",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						ToastUtil.showToast(getApplicationContext(), "获取数据失败" + msg);
						progressbar.dismiss();
					}

					@SuppressWarnings("rawtypes")
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 获取服务器端数据
						String result = responseInfo.result;
						Log.i("BaseActivity", "*****************添加成功result=" + result);
						if (!TextUtils.isEmpty(result)) {
							// 判定数据是否是json格式
							if (JsonUtils.isGoodJson(result)) {
								// 响应数据
								Type type = new TypeToken<Map<?, ?>>() {
								}.getType();
								Gson gson = new Gson();
								Map map = gson.fromJson(result, type);

								DecimalFormat df=new DecimalFormat("###################.###########");
								
								if (map != null && map.size() > 0) {
									String	codes = df.format(map.get("code")); // 获取codes
									
									// The mirror of addshoptrolley: on "0", itemPrice is
									// subtracted from price, while "-1" and any other code leave
									// the total unchanged.
									if ("-1".equals(codes)) {
										Log.i("BaseActivity", "*****************修改失败="+map.get("message"));
									} else if ("0".equals(codes)) {
						        		//修改成功
										price = price - itemPrice;
						        		DecimalFormat dff=new DecimalFormat("0.00");
							        	tv_sumprice.setText("￥" + dff.format(price) + "元");
							        	Log.i("BaseActivity", "*****************修改成功="+ map.get("message"));
									}
								}
							}
						}

					}
				});
	}
		
	
	// 返回
	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}
	
	// 提交订单
	 @OnClick(R.id.bt_tijiaodingdan)
		private void click_tijiaodingdan_button(View v) {
		 Intent intentnew = new Intent(getApplicationContext(),
					LijiGoumaiActivity.class);
			Bundle bundle = new Bundle();
			// The total travels to the order screen as the "shopprice" extra.
			bundle.putDouble("shopprice", price);
			intentnew.putExtras(bundle);
			
			// The order screen opens only for a positive total; at 0 or below, a toast says the
			// cart is empty instead.
			if(price>0){
				startActivity(intentnew);
			}else{
				ToastUtil.showToast(getApplicationContext(), "购物车什么也没有哦！");
			}
		}

		// 展示listview
		private void showMedicineListview() {
			// The first load creates the adapter over list and binds it to lv_cart; later loads
			// only notify it, because list is the same object.
			if (cardListadapter == null) {
				cardListadapter = new CardListAdapter(this, list, this);
				lv_cart.setAdapter(cardListadapter);
			} else {
				// 适配器已存在时刷新列表显示
				cardListadapter.notifyDataSetChanged();
			}
		}
	
}
