/*
 * Tests the shop: browsing categories and keyword search, product details, the cart and placing an
 * order up to the pay SDK. Cart rows and address changes are written straight into backend.store,
 * then screens are started with the extras the app itself passes; prices are checked as sums of
 * product prices and delivery fees. openOrder starts the order screen with a cart total, the same
 * as the cart does, and putInCart and quantity read or write cart_items rows directly.
 */
package cn.evdevan.gxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.evdevan.gxy.host.Phone;
import cn.evdevan.gxy.main.TabHomeActivity;

public class ShopTest extends AppTest {

	@Test
	public void categoryShowsItsProducts() throws Exception {
		logInDemo();
		// Login can leave started intents behind; draining them makes the next one read come from
		// the click under test.
		while (Phone.nextStarted() != null) {
		}
		TabHomeActivity home = Phone.start(TabHomeActivity.class, new Intent());
		while (Phone.nextStarted() != null) {
		}
		// Home grid item 4 opens the category screen.
		clickItem(home.findViewById(R.id.gv_home_first), 4);
		Intent next = Phone.nextStarted();
		assertEquals(SearchMedicineActivity.class.getName(), next.getComponent().getClassName());

		SearchMedicineActivity shop = (SearchMedicineActivity) Phone.start(next);
		ListView main = shop.findViewById(R.id.lv_main);
		ListView sub = shop.findViewById(R.id.lv_sub);
		assertTrue(Phone.until(() -> sub.getAdapter() != null && sub.getAdapter().getCount() == 3));
		assertEquals("心脑血管用药", rowText(main, 0, R.id.tv_name));
		assertEquals("降压药", rowText(sub, 0, R.id.tv_name));
		// Switching to the second category loads its own list of 2, and going back to the first
		// loads 3 again.
		clickItem(main, 1);
		assertTrue(Phone.until(() -> sub.getAdapter() != null && sub.getAdapter().getCount() == 2));
		assertEquals("血压计", rowText(sub, 0, R.id.tv_name));
		clickItem(main, 0);
		assertTrue(Phone.until(() -> sub.getAdapter() != null && sub.getAdapter().getCount() == 3));
		clickItem(sub, 0);
		next = Phone.nextStarted();
		assertEquals("降压药", next.getStringExtra("medicineName"));

		MedicineListActivity3 products = (MedicineListActivity3) Phone.start(next);
		ListView lv = products.findViewById(R.id.lv_medicine);
		assertTrue(Phone.until(() -> lv.getAdapter() != null));
		// The expected count comes from the products stored under category 101, the category of
		// the first entry of the first list.
		assertEquals(count("category", "101"), lv.getAdapter().getCount());
		assertEquals("苯磺酸氨氯地平片", rowText(lv, 0, R.id.tv_full_name));
		assertEquals("¥18.50元", rowText(lv, 0, R.id.tv_price));
		// Row 1 is the product with id 2, and its id and name travel as string extras.
		clickItem(lv, 1);
		next = Phone.nextStarted();
		assertEquals(MedicineDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("medicineid"));
		assertEquals("硝苯地平控释片", next.getStringExtra("medicinename"));
	}

	@Test
	public void keywordFindsProducts() throws Exception {
		logInDemo();
		SearchMedicineActivity shop = Phone.start(SearchMedicineActivity.class, new Intent().putExtra("isSelectMedicine", "0"));
		click(shop, R.id.iv_topright);
		MedicineListActivity search = (MedicineListActivity) Phone.start(Phone.nextStarted());
		// The keyword matches two product names.
		type(search, R.id.et_keyword, "地平");
		click(search, R.id.tv_search);
		ListView lv = search.findViewById(R.id.lv_medicine);
		assertTrue(Phone.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0));
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("硝苯地平控释片", rowText(lv, 1, R.id.tv_full_name));
		clickItem(lv, 1);
		Intent next = Phone.nextStarted();
		assertEquals(MedicineDetailsActivity.class.getName(), next.getComponent().getClassName());
		// The price is passed on as a string with two decimals.
		assertEquals("32.00", next.getStringExtra("medicineprice"));
	}

	@Test
	public void searchRefusesAnEmptyKeywordAndSaysWhenNothingMatches() {
		logInDemo();
		MedicineListActivity search = Phone.start(MedicineListActivity.class, new Intent().putExtra("isSearch", "1"));
		click(search, R.id.tv_search);
		// An empty keyword is refused at once, before any request.
		assertEquals("请输入查询关键字！", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		type(search, R.id.et_keyword, "感冒灵");
		click(search, R.id.tv_search);
		// A keyword that matches nothing gets its answer later, and the list still receives an
		// adapter with no rows.
		assertEquals("暂无数据", toastWhenShown());
		assertEquals(0, ((ListView) search.findViewById(R.id.lv_medicine)).getAdapter().getCount());
	}

	@Test
	public void productGoesIntoTheCart() throws Exception {
		logInDemo();
		MedicineDetailsActivity details = Phone.start(MedicineDetailsActivity.class, new Intent()
				.putExtra("medicineid", "3").putExtra("medicinename", "马来酸依那普利片").putExtra("medicinesubmitvalue", "ZJK10003")
				.putExtra("medicineprice", "12.80").putExtra("medicineimageurl", "enalapril.png"));
		assertEquals("¥12.80元", ((TextView) details.findViewById(R.id.tv_medicine_price)).getText().toString());
		// Adding the same product twice raises the quantity of its one row from 1 to 2 rather than
		// adding a second row.
		click(details, R.id.tv_add_cart);
		assertEquals("已加入购物车", toastWhenShown());
		assertEquals(1, quantity("3"));
		ShadowToast.reset();
		click(details, R.id.tv_add_cart);
		assertEquals("已加入购物车", toastWhenShown());
		assertEquals(2, quantity("3"));
		assertEquals(1, backend.store.table("cart_items").size());

		click(details, R.id.tv_go_cart);
		assertEquals(GetCardActivity.class.getName(), Phone.nextStarted().getComponent().getClassName());
	}

	@Test
	public void cartChangesQuantitiesAndTotal() {
		logInDemo();
		putInCart("1", 2);
		putInCart("5", 1);
		GetCardActivity cart = Phone.start(GetCardActivity.class, new Intent());
		ListView lv = cart.findViewById(R.id.lv_cart);
		TextView total = cart.findViewById(R.id.tv_sumprice);
		assertTrue(Phone.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2));
		// Product 1 is 18.50 each and product 5 costs 28.00, so 2 × 18.50 + 28.00 = 65.00.
		assertEquals("￥65.00元", total.getText().toString());
		assertEquals("苯磺酸氨氯地平片", rowText(lv, 0, R.id.tv_shopname));

		row(lv, 0).findViewById(R.id.tv_add).performClick();
		// Adding one more of product 1 gives 3 × 18.50 + 28.00 = 83.50.
		assertTrue(Phone.until(() -> "￥83.50元".equals(total.getText().toString())));
		assertEquals(3, quantity("1"));
		// Quantity stays at 1 when subtracting from 1, and as the total does not change there is
		// nothing to wait for, so Phone.run stands in.
		row(lv, 1).findViewById(R.id.tv_subtract).performClick();
		Phone.run(300);
		assertEquals(1, quantity("5"));
		row(lv, 0).findViewById(R.id.tv_subtract).performClick();
		assertTrue(Phone.until(() -> "￥65.00元".equals(total.getText().toString())));
		assertEquals(2, quantity("1"));

		row(lv, 1).findViewById(R.id.iv_delect).performClick();
		// Deleting product 5 leaves 2 × 18.50 = 37.00 and removes its row, which quantity() reads
		// as 0.
		assertTrue(Phone.until(() -> "￥37.00元".equals(total.getText().toString())));
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(0, quantity("5"));

		click(cart, R.id.bt_tijiaodingdan);
		Intent next = Phone.nextStarted();
		assertEquals(LijiGoumaiActivity.class.getName(), next.getComponent().getClassName());
		// The cart passes its total to the order screen as a double extra.
		assertEquals(37.0, next.getDoubleExtra("shopprice", 0), 0.001);
	}

	@Test
	public void emptyCartCannotBeOrdered() {
		logInDemo();
		GetCardActivity cart = Phone.start(GetCardActivity.class, new Intent());
		TextView total = cart.findViewById(R.id.tv_sumprice);
		// The total's currency sign shows that the cart has loaded before the submit is tried.
		assertTrue(Phone.until(() -> total.getText().toString().startsWith("￥")));
		click(cart, R.id.bt_tijiaodingdan);
		assertEquals("购物车什么也没有哦！", ShadowToast.getTextOfLatestToast());
		assertNull(Phone.nextStarted());
	}

	@Test
	public void orderIsPlacedAndHandedToWechatPay() throws Exception {
		logInDemo();
		putInCart("1", 2);
		putInCart("3", 1);
		// The cart total is 2 × 18.50 + 12.80 = 49.80, and the 10.00 delivery fee makes 59.80.
		LijiGoumaiActivity order = openOrder(49.8);
		TextView total = order.findViewById(R.id.tv_sumprice);
		assertTrue(Phone.until(() -> !"收货人".equals(text(order, R.id.tv_man))));
		ListView lines = order.findViewById(R.id.lv_cart);
		assertTrue(Phone.until(() -> lines.getAdapter() != null && lines.getAdapter().getCount() == 2));
		assertEquals("收货人：张三", ((TextView) order.findViewById(R.id.tv_man)).getText().toString());
		assertEquals("收货地址：北京市北京市东城区东华门大街1号", ((TextView) order.findViewById(R.id.tv_address)).getText().toString());
		assertEquals("￥10.00元", ((TextView) order.findViewById(R.id.tv_kdf)).getText().toString());
		assertEquals("￥59.80元", total.getText().toString());
		assertEquals("马来酸依那普利片", rowText(lines, 1, R.id.tv_shopname));

		click(order, R.id.bt_tijiaodingdan);
		// The one-element array lets the lambda hand out the intent it found.
		Intent[] pay = new Intent[1];
		assertTrue(Phone.until(() -> (pay[0] = Phone.nextStarted()) != null));
		assertEquals(WeixinPayActivity.class.getName(), pay[0].getComponent().getClassName());
		Map<String, Object> placed = backend.store.find("orders", "pay_with", "wechat");
		assertEquals("59.80", placed.get("cost"));
		assertEquals("1", placed.get("state"));
		assertEquals(2, ((List<?>) placed.get("items")).size());
		assertEquals("张三", placed.get("man"));
		// Placing the order empties the cart, and the pay intent carries the prepay id of the
		// stored order.
		assertTrue(backend.store.table("cart_items").isEmpty());
		assertTrue(pay[0].getStringExtra("url").contains("\"prepayid\":\"" + placed.get("prepayid") + "\""));

		// the WeChat SDK finds no WeChat app here: the order stays unpaid
		WeixinPayActivity wx = (WeixinPayActivity) Phone.start(pay[0]);
		assertEquals("未安装微信，订单未支付", ((TextView) wx.findViewById(R.id.tv_pay_state)).getText().toString());
		// The pay screen's failure leaves the order at state "1".
		assertEquals("1", placed.get("state"));
	}

	@Test
	public void deliveryFeeFollowsTheProvince() {
		logInDemo();
		Map<String, Object> address = backend.store.find("addresses", "member", "1");
		// The demo address is edited in place to a region whose delivery fee is 25.00.
		address.put("province", "650000,新疆维吾尔自治区");
		address.put("city", "650100,乌鲁木齐市");
		address.put("area", "650102,天山区");
		putInCart("7", 2);
		// Two units come to 13.00, so the total is 13.00 + 25.00 = 38.00.
		LijiGoumaiActivity order = openOrder(13.0);
		TextView fee = order.findViewById(R.id.tv_kdf);
		assertTrue(Phone.until(() -> "￥25.00元".equals(fee.getText().toString())));
		assertEquals("￥38.00元", ((TextView) order.findViewById(R.id.tv_sumprice)).getText().toString());
		// The order lines must have loaded before submitting.
		assertTrue(Phone.until(() -> ((ListView) order.findViewById(R.id.lv_cart)).getAdapter() != null));
		click(order, R.id.bt_tijiaodingdan);
		assertTrue(Phone.until(() -> Phone.nextStarted() != null));
		assertEquals("38.00", backend.store.find("orders", "pay_with", "wechat").get("cost"));
	}

	@Test
	public void orderNeedsAnAddress() {
		logIn("13900000000", PASSWORD);
		while (Phone.nextStarted() != null) {
		}
		// The item goes into the second account's cart, uid "2", which has no address.
		putInCart("2", 1, "2");
		LijiGoumaiActivity order = openOrder(32.0);
		View select = order.findViewById(R.id.ll_selectaddress);
		assertTrue(Phone.until(() -> ((ListView) order.findViewById(R.id.lv_cart)).getAdapter() != null));
		assertEquals(1, ((ListView) order.findViewById(R.id.lv_cart)).getAdapter().getCount());
		assertEquals(View.VISIBLE, select.getVisibility());
		click(order, R.id.bt_tijiaodingdan);
		// Refused at once, and no order is stored.
		assertEquals("请填写默认地址！", ShadowToast.getTextOfLatestToast());
		assertNull(backend.store.find("orders", "pay_with", "wechat"));
		select.performClick();
		assertEquals(GetadresslistActivity.class.getName(), Phone.nextStarted().getComponent().getClassName());
	}

	@Test
	public void refusedOrderIsShownToTheUser() {
		logInDemo();
		putInCart("1", 1);
		LijiGoumaiActivity order = openOrder(18.5);
		assertTrue(Phone.until(() -> !"收货人".equals(text(order, R.id.tv_man))
				&& ((ListView) order.findViewById(R.id.lv_cart)).getAdapter() != null));
		// the product is taken off the shop before the order is sent
		backend.store.table("products").remove(backend.store.find("products", "id", "1"));
		// Submitting a removed product is refused with a toast, with no order stored and no screen
		// started.
		click(order, R.id.bt_tijiaodingdan);
		assertEquals("支付失败", toastWhenShown());
		assertNull(backend.store.find("orders", "pay_with", "wechat"));
		assertNull(Phone.nextStarted());
	}

	/** The order screen as the cart opens it, with the cart's total. */
	private LijiGoumaiActivity openOrder(double cartTotal) {
		// The total goes in a Bundle as a double, as the cart passes it.
		Bundle b = new Bundle();
		b.putDouble("shopprice", cartTotal);
		return Phone.start(LijiGoumaiActivity.class, new Intent().putExtras(b));
	}

	private void putInCart(String product, int quantity) {
		putInCart(product, quantity, "1");
	}

	private void putInCart(String product, int quantity, String uid) {
		Map<String, Object> c = new LinkedHashMap<>();
		// nextId keeps ids unique; the cart column holds the owner's uid and quantity is stored as
		// a string.
		c.put("id", backend.store.nextId());
		c.put("cart", uid);
		c.put("product", product);
		c.put("quantity", String.valueOf(quantity));
		backend.store.table("cart_items").add(c);
	}

	private long quantity(String product) {
		// A missing row counts as quantity 0, so deleted products read as 0.
		Map<String, Object> c = backend.store.find("cart_items", "product", product);
		return c == null ? 0 : cn.evdevan.gxy.backend.Store.number(c.get("quantity"));
	}

	private int count(String column, String value) {
		// The number of stored products whose column equals the value.
		return backend.store.where("products", column, value).size();
	}
}
