/*
 * Part of the backend replacement (see Backend): the shop. The health report with its prescribed drugs,
 * the drug categories and products (data file "medicine_categories", "products"), the cart (table
 * "cart_items": id, cart = the member's uid, product, quantity), the address book (table "addresses":
 * id, member, cnee, tel, province/city/area "id,name", address, state "0" = default, "-1" = not) with the
 * data file's "regions", and the orders the user places (table "orders", state "1" = waiting for payment);
 * the Alipay and WeChat SDK requests are made, the orders stay unpaid.
 */
package cn.evdevan.gxy.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ShopRoutes {
	/** The states of an order, as the app's OrderRecord labels them. */
	static final String UNPAID = "1", PAID = "2", CANCELLED = "3";
	/** The kinds of an order, as the app's OrderRecord labels them. */
	static final String SIGN = "1", CONSULT = "2", DRUGS = "4", REGISTER = "7";

	private ShopRoutes() {
	}

	static void install(Backend b) {
		final Store s = b.store;

		// token, id, phone; code "5" = the report: the sections (order 0..4) and, order "-1", the drugs to buy
		// ("id|full_name|zjk_code|spec|price" each)
		b.route("/online/hyp/getWesternTreatNew", r -> {
			Map<String, Object> a = s.account(r);
			if (a == null) {
				return Store.reply("1", "登录已失效，请重新登录", null);
			}
			return Store.reply("5", "查询成功", DiagnosisRoutes.report(s, a));
		});

		// :9080, memberid; a bare array, the default address first
		b.route("/eshop/shop/getAddressBymemberID", r -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> ad : addresses(s, r.p("memberid"))) {
				Map<String, Object> m = new LinkedHashMap<>();
				for (String k : new String[]{"id", "cnee", "tel", "province", "city", "area", "address", "state"}) {
					m.put(k, Store.text(ad.get(k)));
				}
				out.add(m);
			}
			return out;
		});

		// :9080 address and cart answers: {code (a number, 0 = done, -1 = not), message}
		b.route("/eshop/shop/delAddressByID", r -> {
			Map<String, Object> ad = s.find("addresses", "id", r.p("id"));
			if (ad == null) {
				return message(-1, "地址不存在");
			}
			s.table("addresses").remove(ad);
			List<Map<String, Object>> rest = addresses(s, ad.get("member"));
			if ("0".equals(Store.text(ad.get("state"))) && !rest.isEmpty()) {
				rest.get(0).put("state", "0");
			}
			return message(0, "删除成功");
		});

		b.route("/eshop/shop/province", r -> {
			List<Object> out = new ArrayList<>();
			for (JsonElement e : regions(s, "provinces")) {
				JsonObject o = e.getAsJsonObject();
				out.add(LookRoutes.map("provinceID", o.get("provinceID").getAsString(), "province", o.get("province").getAsString()));
			}
			return out;
		});

		b.route("/eshop/shop/city", r -> {
			List<Object> out = new ArrayList<>();
			for (JsonElement e : regions(s, "cities")) {
				JsonObject o = e.getAsJsonObject();
				if (o.get("provinceID").getAsString().equals(r.p("province"))) {
					out.add(LookRoutes.map("cityID", o.get("cityID").getAsString(), "city", o.get("city").getAsString()));
				}
			}
			return out;
		});

		b.route("/eshop/shop/area", r -> {
			List<Object> out = new ArrayList<>();
			for (JsonElement e : regions(s, "areas")) {
				JsonObject o = e.getAsJsonObject();
				if (o.get("cityID").getAsString().equals(r.p("city"))) {
					out.add(LookRoutes.map("areaID", o.get("areaID").getAsString(), "area", o.get("area").getAsString()));
				}
			}
			return out;
		});

		// member, state(b) "0" = make it the default, cnee(b), phone(b), address(b), province, city, area (their ids)
		b.route("/eshop/shop/insertAddress", r -> {
			Map<String, Object> ad = new LinkedHashMap<>();
			String error = fillAddress(s, ad, r);
			if (error != null) {
				return message(-1, error);
			}
			ad.put("id", s.nextId());
			ad.put("member", r.p("member"));
			boolean first = addresses(s, r.p("member")).isEmpty();
			s.table("addresses").add(ad);
			if (first || "0".equals(r.p("state"))) {
				makeDefault(s, ad);
			}
			return message(0, "添加成功");
		});

		// the same and id(b)
		b.route("/eshop/shop/editAddress", r -> {
			Map<String, Object> ad = s.find("addresses", "id", r.p("id"));
			if (ad == null || !Store.same(ad.get("member"), r.p("member"))) {
				return message(-1, "地址不存在");
			}
			Map<String, Object> changed = new LinkedHashMap<>();
			String error = fillAddress(s, changed, r);
			if (error != null) {
				return message(-1, error);
			}
			ad.putAll(changed);
			if ("0".equals(r.p("state"))) {
				makeDefault(s, ad);
			} else {
				ad.put("state", "-1");
			}
			return message(0, "修改成功");
		});

		// userid, phone(b), list(b) "full_name|product id|quantity,", address(b), man(b), type(b), monery(b);
		// the order (drugs, waiting for payment) and the order string for the Alipay SDK
		b.route("/online/alipay/appAlipay", r -> {
			Map<String, Object> a = s.account(r);
			if (a == null) {
				return Store.reply("1", "登录已失效，请重新登录", "");
			}
			List<Map<String, Object>> items = items(s, a, r.p("list"), false);
			String error = checkOrder(items, r);
			if (error != null) {
				return Store.reply("1", error, "");
			}
			Map<String, Object> o = drugOrder(s, a, items, r, "alipay");
			return Store.reply("0", "下单成功", alipayOrder(s, o));
		});

		b.route("/online/comm/getMedicinePara", r -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> c : s.table("medicine_categories")) {
				out.add(LookRoutes.map("para", Store.text(c.get("para")), "value", Store.text(c.get("value"))));
			}
			return Store.reply("0", "查询成功", out);
		});

		// para(b) = the main category
		b.route("/online/comm/getMedicineChildPara", r -> {
			List<Object> out = new ArrayList<>();
			Map<String, Object> c = s.find("medicine_categories", "para", r.p("para"));
			if (c != null && c.get("children") instanceof List) {
				for (Object o : (List<?>) c.get("children")) {
					Map<?, ?> sub = (Map<?, ?>) o;
					out.add(LookRoutes.map("para", Store.text(sub.get("para")), "value", Store.text(sub.get("value"))));
				}
			}
			return Store.reply("0", "查询成功", out);
		});

		// :9080, name(b): a sub-category's name, or part of a drug's name or code ("" = every product)
		b.route("/eshop/shop/selectDrugName", r -> {
			String name = r.p("name").trim();
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> p : s.table("products")) {
				if (name.isEmpty() || matches(p, name) || name.equals(categoryName(s, p.get("category")))) {
					out.add(item(p));
				}
			}
			return Store.reply("0", "查询成功", out);
		});

		// :9080, keyword(b); a bare array
		b.route("/eshop/shop/getProFromKeyWord", r -> {
			String keyword = r.p("keyword").trim();
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> p : s.table("products")) {
				if (!keyword.isEmpty() && matches(p, keyword)) {
					out.add(item(p));
				}
			}
			return out;
		});

		// :9080, id(b) = a category (a main one takes in its sub-categories); a bare array
		b.route("/eshop/shop/getProFromCode", r -> {
			String id = r.p("id").trim();
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> p : s.table("products")) {
				Map<String, Object> main = mainCategory(s, p.get("category"));
				if (Store.same(p.get("category"), id) || (main != null && Store.same(main.get("para"), id))) {
					out.add(item(p));
				}
			}
			return out;
		});

		// :9080, memberid; a bare array of {id = the cart item, cart, product, full_name, image, price, quantity}
		b.route("/eshop/shop/getCartItems", r -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> c : s.where("cart_items", "cart", r.p("memberid"))) {
				Map<String, Object> p = product(s, c.get("product"));
				if (p == null) {
					continue;
				}
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("id", Store.number(c.get("id")));
				m.put("cart", Store.number(c.get("cart")));
				m.put("product", Store.number(p.get("id")));
				m.put("full_name", Store.text(p.get("full_name")));
				m.put("image", Store.text(p.get("image")));
				m.put("price", Store.money(p.get("price")).doubleValue());
				m.put("quantity", Store.number(c.get("quantity")));
				out.add(m);
			}
			return out;
		});

		// cid(b) = the cart (the member's uid), pid(b) = the product, quantity(b); puts the product in the cart
		// or sets its quantity
		b.route("/eshop/shop/editCart", r -> {
			Map<String, Object> p = product(s, r.p("pid"));
			int quantity = r.i("quantity", 0);
			if (s.find("accounts", "uid", r.p("cid")) == null) {
				return message(-1, "购物车不存在");
			}
			if (p == null) {
				return message(-1, "商品不存在");
			}
			if (quantity < 1) {
				return message(-1, "数量有误");
			}
			for (Map<String, Object> c : s.where("cart_items", "cart", r.p("cid"))) {
				if (Store.same(c.get("product"), p.get("id"))) {
					c.put("quantity", String.valueOf(quantity));
					return message(0, "修改成功");
				}
			}
			Map<String, Object> c = new LinkedHashMap<>();
			c.put("id", s.nextId());
			c.put("cart", r.p("cid"));
			c.put("product", Store.text(p.get("id")));
			c.put("quantity", String.valueOf(quantity));
			s.table("cart_items").add(c);
			return message(0, "添加成功");
		});

		// cid = the cart, ctid = the cart item
		b.route("/eshop/shop/delCart", r -> {
			for (Map<String, Object> c : s.where("cart_items", "cart", r.p("cid"))) {
				if (Store.same(c.get("id"), r.p("ctid"))) {
					s.table("cart_items").remove(c);
					return message(0, "删除成功");
				}
			}
			return message(-1, "购物车中没有该商品");
		});

		// userid, phone(b), list(b) "full_name|cart item or product id|quantity,", address(b), man(b), type(b),
		// monery(b); the order (drugs, waiting for payment) with the cart items in it taken out of the cart; result = sn
		b.route("/online/comm/addOrder", r -> {
			Map<String, Object> a = s.account(r);
			if (a == null) {
				return Store.reply("1", "登录已失效，请重新登录", "");
			}
			List<Map<String, Object>> items = items(s, a, r.p("list"), true);
			String error = checkOrder(items, r);
			if (error != null) {
				return Store.reply("1", error, "");
			}
			Map<String, Object> o = drugOrder(s, a, items, r, "wechat");
			for (Map<String, Object> it : items) {
				if (it.get("cart_item") != null) {
					s.table("cart_items").remove(it.get("cart_item"));
				}
			}
			return Store.reply("0", "下单成功", o.get("sn"));
		});

		// uid, sn; the pay request for the WeChat SDK (a JSON text), for an order waiting for payment
		b.route("/online/alipay/weChartPayRtJsonNew", r -> {
			Map<String, Object> a = s.account(r);
			Map<String, Object> o = s.find("orders", "sn", r.p("sn"));
			if (a == null || o == null || !Store.same(o.get("uid"), a.get("uid"))) {
				return Store.reply("1", "订单不存在", "");
			}
			if (!UNPAID.equals(Store.text(o.get("state")))) {
				return Store.reply("1", "该订单不是待支付状态", "");
			}
			JsonObject pay = s.data.getAsJsonObject("pay");
			Map<String, String> req = new LinkedHashMap<>();
			req.put("appid", pay.get("wechat_appid").getAsString());
			req.put("noncestr", Store.md5(Store.text(o.get("sn")) + System.nanoTime()).substring(0, 16));
			req.put("package", "Sign=WXPay");
			req.put("partnerid", pay.get("wechat_partnerid").getAsString());
			req.put("prepayid", "wx" + Store.text(o.get("sn")));
			req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			StringBuilder signed = new StringBuilder();
			for (Map.Entry<String, String> e : req.entrySet()) {
				signed.append(e.getKey()).append("=").append(e.getValue()).append("&");
			}
			req.put("sign", Store.md5(signed + "key=" + pay.get("wechat_key").getAsString()).toUpperCase());
			o.put("prepayid", req.get("prepayid"));
			return Store.reply("0", "查询成功", Backend.GSON.toJson(req));
		});

		// sn in the URL; the Alipay web payment page of the order (the web payment can't be made: it stays unpaid)
		b.route("/online/alipay/toPatientRecharge", r -> {
			Map<String, Object> o = s.find("orders", "sn", r.p("sn"));
			StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>订单支付</title></head><body>");
			if (o == null) {
				html.append("<h3>订单不存在</h3>");
			} else {
				html.append("<h3>订单支付</h3>")
						.append("<p>订单编号：").append(escape(Store.text(o.get("sn")))).append("</p>")
						.append("<p>订单内容：").append(escape(Store.text(o.get("for")))).append("</p>")
						.append("<p>支付金额：¥").append(Store.money(o.get("cost")).toPlainString()).append("</p>")
						.append("<p>订单状态：").append(stateName(Store.text(o.get("state")))).append("</p>");
				if (UNPAID.equals(Store.text(o.get("state")))) {
					html.append("<p>暂时无法连接支付宝网页支付，订单仍为待支付，可返回使用钱包余额支付。</p>");
				}
			}
			return html.append("</body></html>").toString();
		});

		// :9080, code, type; the start screen's picture
		b.route("/eshop/shop/getStartupImg", r -> {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("img", s.data.get("startup_img").getAsString());
			return m;
		});
	}

	static Map<String, Object> message(int code, String message) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("code", code);
		m.put("message", message);
		return m;
	}

	/** A new order of the user, waiting for payment: sn, uid, create_time, cost, state, type, finish_time, for. */
	static Map<String, Object> newOrder(Store s, Object uid, String type, BigDecimal cost, String what) {
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("sn", Store.now("yyyyMMddHHmmss") + s.nextId());
		o.put("uid", Store.text(uid));
		o.put("create_time", Store.now("yyyy-MM-dd HH:mm:ss"));
		o.put("cost", cost.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString());
		o.put("state", UNPAID);
		o.put("type", type);
		o.put("finish_time", "");
		o.put("for", what);
		s.table("orders").add(o);
		return o;
	}

	static String stateName(String state) {
		return PAID.equals(state) ? "交易成功" : CANCELLED.equals(state) ? "已取消" : "待支付";
	}

	static Map<String, Object> product(Store s, Object id) {
		return s.find("products", "id", id);
	}

	/** A product as the app's MedicineItem / MedicineJisuan read it. */
	static Map<String, Object> item(Map<String, Object> p) {
		return LookRoutes.map("id", Store.text(p.get("id")), "full_name", Store.text(p.get("full_name")),
				"zjk_code", Store.text(p.get("zjk_code")), "price", Store.money(p.get("price")).toPlainString(),
				"image", Store.text(p.get("image")));
	}

	private static boolean matches(Map<String, Object> p, String text) {
		return Store.text(p.get("full_name")).contains(text) || Store.text(p.get("zjk_code")).equalsIgnoreCase(text);
	}

	/** The sub-category and the main category it belongs to. */
	private static Map<String, Object> mainCategory(Store s, Object sub) {
		for (Map<String, Object> c : s.table("medicine_categories")) {
			if (c.get("children") instanceof List) {
				for (Object o : (List<?>) c.get("children")) {
					if (Store.same(((Map<?, ?>) o).get("para"), sub)) {
						return c;
					}
				}
			}
		}
		return null;
	}

	private static String categoryName(Store s, Object sub) {
		Map<String, Object> main = mainCategory(s, sub);
		if (main != null) {
			for (Object o : (List<?>) main.get("children")) {
				if (Store.same(((Map<?, ?>) o).get("para"), sub)) {
					return Store.text(((Map<?, ?>) o).get("value"));
				}
			}
		}
		return "";
	}

	private static List<Map<String, Object>> addresses(Store s, Object member) {
		List<Map<String, Object>> out = s.where("addresses", "member", member);
		out.sort((x, y) -> {
			boolean dx = "0".equals(Store.text(x.get("state"))), dy = "0".equals(Store.text(y.get("state")));
			return dx != dy ? (dx ? -1 : 1) : Long.compare(Store.number(x.get("id")), Store.number(y.get("id")));
		});
		return out;
	}

	private static void makeDefault(Store s, Map<String, Object> ad) {
		for (Map<String, Object> other : s.where("addresses", "member", ad.get("member"))) {
			other.put("state", "-1");
		}
		ad.put("state", "0");
	}

	private static Iterable<JsonElement> regions(Store s, String level) {
		return s.data.getAsJsonObject("regions").getAsJsonArray(level);
	}

	private static JsonObject region(Store s, String level, String idKey, String id) {
		for (JsonElement e : regions(s, level)) {
			if (e.getAsJsonObject().get(idKey).getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The address fields from the request; an error text, or null. */
	private static String fillAddress(Store s, Map<String, Object> ad, Backend.Req r) {
		if (r.p("cnee").trim().isEmpty() || r.p("phone").trim().isEmpty() || r.p("address").trim().isEmpty()) {
			return "请填写收货人、电话和详细地址";
		}
		JsonObject province = region(s, "provinces", "provinceID", r.p("province"));
		JsonObject city = region(s, "cities", "cityID", r.p("city"));
		JsonObject area = region(s, "areas", "areaID", r.p("area"));
		if (province == null || city == null || area == null
				|| !city.get("provinceID").getAsString().equals(r.p("province")) || !area.get("cityID").getAsString().equals(r.p("city"))) {
			return "请选择正确的省市区";
		}
		ad.put("cnee", r.p("cnee").trim());
		ad.put("tel", r.p("phone").trim());
		ad.put("province", r.p("province") + "," + province.get("province").getAsString());
		ad.put("city", r.p("city") + "," + city.get("city").getAsString());
		ad.put("area", r.p("area") + "," + area.get("area").getAsString());
		ad.put("address", r.p("address").trim());
		return null;
	}

	/**
	 * The products of an order's list "full_name|id|quantity,": the id is a product's, or, from the cart, the
	 * cart item's (then the item is kept as "cart_item"); the name settles which when both could be. A cart item
	 * named again is the same line (the order screen loads the cart twice, once more when the address is in).
	 */
	private static List<Map<String, Object>> items(Store s, Map<String, Object> a, String list, boolean fromCart) {
		List<Map<String, Object>> out = new ArrayList<>();
		List<Object> lines = new ArrayList<>();
		for (String one : list.split(",")) {
			String[] f = one.trim().split("\\|");
			if (f.length < 3) {
				continue;
			}
			Map<String, Object> p = null, cartItem = null;
			if (fromCart) {
				for (Map<String, Object> c : s.where("cart_items", "cart", a.get("uid"))) {
					Map<String, Object> cp = product(s, c.get("product"));
					if (Store.same(c.get("id"), f[1].trim()) && cp != null && Store.same(cp.get("full_name"), f[0].trim())) {
						p = cp;
						cartItem = c;
					}
				}
			}
			if (cartItem != null && lines.contains(cartItem)) {
				continue;
			}
			lines.add(cartItem);
			if (p == null) {
				p = product(s, f[1].trim());
			}
			if (p == null || !Store.same(p.get("full_name"), f[0].trim())) {
				p = s.find("products", "full_name", f[0].trim());
			}
			long quantity = Store.number(f[2].trim());
			if (p == null || quantity < 1) {
				return null;
			}
			Map<String, Object> it = LookRoutes.map("product", Store.text(p.get("id")), "full_name", Store.text(p.get("full_name")),
					"price", Store.money(p.get("price")).toPlainString(), "quantity", String.valueOf(quantity));
			it.put("cart_item", cartItem);
			out.add(it);
		}
		return out;
	}

	private static String checkOrder(List<Map<String, Object>> items, Backend.Req r) {
		if (items == null) {
			return "商品不存在";
		}
		if (items.isEmpty()) {
			return "购物车什么也没有哦！";
		}
		if (r.p("address").trim().isEmpty() || r.p("man").trim().isEmpty()) {
			return "请填写收货地址";
		}
		return null;
	}

	/** The delivery fee by the address's province, as the app shows it. */
	static BigDecimal delivery(String address) {
		String head = address.length() > 3 ? address.substring(0, 3) : address;
		if (head.contains("新疆")) {
			return new BigDecimal("25.00");
		}
		if (head.contains("内蒙古")) {
			return new BigDecimal("20.00");
		}
		if (head.contains("西藏")) {
			return new BigDecimal("30.00");
		}
		for (String p : new String[]{"甘肃", "贵州", "宁夏", "广西", "海南"}) {
			if (head.contains(p)) {
				return new BigDecimal("15.00");
			}
		}
		return new BigDecimal("10.00");
	}

	/** The drug order: the products' prices times their quantities and the delivery fee. */
	private static Map<String, Object> drugOrder(Store s, Map<String, Object> a, List<Map<String, Object>> items, Backend.Req r, String payWith) {
		BigDecimal cost = delivery(r.p("address").trim());
		List<Object> kept = new ArrayList<>();
		List<String> names = new ArrayList<>();
		for (Map<String, Object> it : items) {
			cost = cost.add(Store.money(it.get("price")).multiply(new BigDecimal(Store.text(it.get("quantity")))));
			names.add(it.get("full_name") + "×" + it.get("quantity"));
			Map<String, Object> k = new LinkedHashMap<>(it);
			k.remove("cart_item");
			kept.add(k);
		}
		Map<String, Object> o = newOrder(s, a.get("uid"), DRUGS, cost, "购买药品：" + String.join("、", names));
		o.put("items", kept);
		o.put("man", r.p("man").trim());
		o.put("phone", r.p("phone").trim());
		o.put("address", r.p("address").trim());
		o.put("pay_with", payWith);
		if (Store.money(r.p("monery")).compareTo(cost) != 0) {
			Backend.log("order " + o.get("sn") + ": the app showed " + r.p("monery") + ", the order costs " + o.get("cost"));
		}
		return o;
	}

	/** The order string the Alipay SDK's payV2 takes. */
	private static String alipayOrder(Store s, Map<String, Object> o) throws java.io.UnsupportedEncodingException {
		JsonObject pay = s.data.getAsJsonObject("pay");
		Map<String, String> biz = new LinkedHashMap<>();
		biz.put("out_trade_no", Store.text(o.get("sn")));
		biz.put("total_amount", Store.text(o.get("cost")));
		biz.put("subject", "购买处方药品");
		biz.put("product_code", "QUICK_MSECURITY_PAY");
		biz.put("seller_id", pay.get("alipay_seller").getAsString());
		Map<String, String> p = new LinkedHashMap<>();
		p.put("app_id", pay.get("alipay_app_id").getAsString());
		p.put("biz_content", Backend.GSON.toJson(biz));
		p.put("charset", "utf-8");
		p.put("method", "alipay.trade.app.pay");
		p.put("sign_type", "RSA2");
		p.put("timestamp", Store.now("yyyy-MM-dd HH:mm:ss"));
		p.put("version", "1.0");
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : p.entrySet()) {
			sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append("=").append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		return sb.append("&sign=").append(Store.md5(sb.toString())).toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
