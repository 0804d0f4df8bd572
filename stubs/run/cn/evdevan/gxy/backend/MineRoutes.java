/*
 * Part of the backend replacement (see Backend): the mine tab. The avatar, profile, orders (state "1"
 * unpaid, "2" paid, "3" cancelled), wallet, FAQ, feedback and the about-us page.
 */
package cn.evdevan.gxy.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MineRoutes {
	static final int PAGE = 10;
	static final String UNPAID = "1", PAID = "2", CANCELLED = "3";

	private MineRoutes() {
	}

	static void install(Backend b) {
		final Store s = b.store;

		// id = the user, imgdata(b) = one Base64 image; result = its URL, now the account's avatar
		b.route("/online/patients/uploadImage", r -> {
			Map<String, Object> a = s.account(r);
			if (a == null) {
				return Store.reply("1", "登录已失效，请重新登录", "");
			}
			String path = s.keepImage(r.p("imgdata").replace(",", ""), "/upload/avatar");
			if (path == null) {
				return Store.reply("1", "图片格式不正确", "");
			}
			a.put("img", Store.url(path));
			return Store.reply("0", "上传成功", Store.url(path));
		});

		b.route("/online/patients/getUserInfo", r -> {
			Map<String, Object> a = s.account(r);
			if (a == null) {
				return Store.reply("1", "登录已失效，请重新登录", null);
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("id", Store.text(a.get("uid")));
			m.put("name", Store.text(a.get("name")));
			m.put("certificate", Store.text(a.get("certificate")));
			m.put("edu", Store.text(a.get("edu")));
			m.put("job", Store.text(a.get("job")));
			m.put("email", Store.text(a.get("email")));
			m.put("address", Store.text(a.get("address")));
			m.put("mobile", Store.text(a.get("phone")));
			m.put("min_pay", Store.text(a.get("min_pay")));
			m.put("max_pay", Store.text(a.get("max_pay")));
			m.put("img", Store.text(a.get("img")));
			return Store.reply("0", "查询成功", m);
		});

		// key/value; key "pays" takes "min,max" (the monthly drug budget)
		b.route("/online/patients/updateUserInfo", r -> {
			Map<String, Object> a = s.account(r);
			if (a == null) {
				return Store.reply("1", "登录已失效，请重新登录", "");
			}
			String key = r.p("key"), value = r.p("value").trim();
			if ("pays".equals(key)) {
				String[] mm = value.split(",");
				if (mm.length != 2 || !mm[0].trim().matches("\\d+(\\.\\d+)?") || !mm[1].trim().matches("\\d+(\\.\\d+)?")
						|| Double.parseDouble(mm[0].trim()) > Double.parseDouble(mm[1].trim())) {
					return Store.reply("1", "请填写正确的费用范围", "");
				}
				a.put("min_pay", mm[0].trim());
				a.put("max_pay", mm[1].trim());
				return Store.reply("0", "修改成功", "");
			}
			switch (key) {
			case "name":
			case "certificate":
			case "email":
			case "address":
			case "job":
			case "edu":
				if ("name".equals(key) && value.isEmpty()) {
					return Store.reply("1", "姓名不能为空", "");
				}
				a.put(key, value);
				return Store.reply("0", "修改成功", "");
			default:
				return Store.reply("1", "不能修改该项", "");
			}
		});

		// id = the user, flag = the state to list; code "1" = found
		b.route("/online/picon/getMyOrder", r -> {
			Map<String, Object> a = s.account(r);
			if (a == null) {
				return listReply("0", "登录已失效，请重新登录", new ArrayList<>());
			}
			List<Map<String, Object>> orders = new ArrayList<>();
			for (Map<String, Object> o : s.where("orders", "uid", a.get("uid"))) {
				if (Store.same(o.get("state"), r.p("flag"))) {
					orders.add(o);
				}
			}
			orders.sort((x, y) -> Store.text(y.get("create_time")).compareTo(Store.text(x.get("create_time"))));
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> o : Store.page(orders, r.i("page", 1), PAGE)) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("sn", Store.text(o.get("sn")));
				m.put("create_time", Store.text(o.get("create_time")));
				m.put("cost", Store.money(o.get("cost")).toPlainString());
				m.put("state", Store.text(o.get("state")));
				m.put("type", Store.text(o.get("type")));
				m.put("finish_time", Store.text(o.get("finish_time")));
				list.add(m);
			}
			return listReply("1", "查询成功", list);
		});

		// ui_id = the user; only an unpaid order of the user; code "1" = cancelled
		b.route("/online/picon/cancelOrderBySn", r -> {
			Map<String, Object> a = s.account(r);
			Map<String, Object> o = s.find("orders", "sn", r.p("sn"));
			if (a == null || o == null || !Store.same(o.get("uid"), a.get("uid"))) {
				return Store.reply("0", "订单不存在", "");
			}
			if (!UNPAID.equals(Store.text(o.get("state")))) {
				return Store.reply("0", "该订单不能取消", "");
			}
			o.put("state", CANCELLED);
			o.put("finish_time", Store.now("yyyy-MM-dd HH:mm:ss"));
			return Store.reply("1", "取消成功", "");
		});

		b.route("/online/patients/getUserBalance", r -> {
			Map<String, Object> a = s.account(r);
			if (a == null) {
				return Store.reply("1", "登录已失效，请重新登录", "");
			}
			return Store.reply("0", "查询成功", Store.money(a.get("balance")).toPlainString());
		});

		// sn, token; pays an unpaid order from the wallet; code "1" = paid
		b.route("/online/picon/PursePay", r -> {
			Map<String, Object> a = s.account(r);
			Map<String, Object> o = s.find("orders", "sn", r.p("sn"));
			if (a == null || o == null || !Store.same(o.get("uid"), a.get("uid"))) {
				return Store.reply("0", "订单不存在", "");
			}
			if (!UNPAID.equals(Store.text(o.get("state")))) {
				return Store.reply("0", "该订单不是待支付状态", "");
			}
			BigDecimal cost = Store.money(o.get("cost"));
			BigDecimal balance = Store.money(a.get("balance"));
			if (balance.compareTo(cost) < 0) {
				return Store.reply("0", "钱包余额不足，请充值", "");
			}
			balance = balance.subtract(cost);
			a.put("balance", balance.toPlainString());
			String now = Store.now("yyyy-MM-dd HH:mm:ss");
			o.put("state", PAID);
			o.put("finish_time", now);
			o.put("pay_type", "wallet");
			Map<String, Object> w = new LinkedHashMap<>();
			w.put("uid", Store.text(a.get("uid")));
			w.put("sn", Store.text(o.get("sn")));
			w.put("type", Store.text(o.get("type")));
			w.put("cost", cost.toPlainString());
			w.put("balance", balance.toPlainString());
			w.put("finish_time", now);
			s.table("wallet_log").add(w);
			return Store.reply("1", "支付成功", balance.toPlainString());
		});

		// id = the user, page; the wallet's transactions, newest first; code "1" = found
		b.route("/online/picon/getDetailListPatient", r -> {
			Map<String, Object> a = s.account(r);
			if (a == null) {
				return listReply("0", "登录已失效，请重新登录", new ArrayList<>());
			}
			List<Map<String, Object>> rows = s.where("wallet_log", "uid", a.get("uid"));
			rows.sort((x, y) -> Store.text(y.get("finish_time")).compareTo(Store.text(x.get("finish_time"))));
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> w : Store.page(rows, r.i("page", 1), PAGE)) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("sn", Store.text(w.get("sn")));
				m.put("type", Store.text(w.get("type")));
				m.put("cost", Store.money(w.get("cost")).toPlainString());
				m.put("balance", Store.money(w.get("balance")).toPlainString());
				m.put("finish_time", Store.text(w.get("finish_time")));
				list.add(m);
			}
			return listReply("1", "查询成功", list);
		});

		// the FAQ tree: groups with their questions
		b.route("/online/reall/showQuestionTree", r -> {
			List<Map<String, Object>> out = new ArrayList<>();
			for (JsonElement g : s.data.getAsJsonArray("faq")) {
				JsonObject group = g.getAsJsonObject();
				List<Map<String, Object>> children = new ArrayList<>();
				for (JsonElement q : group.getAsJsonArray("children")) {
					Map<String, Object> c = new LinkedHashMap<>();
					c.put("name", q.getAsJsonObject().get("name").getAsString());
					c.put("sort_id", q.getAsJsonObject().get("sort_id").getAsString());
					c.put("parent_id", group.get("sort_id").getAsString());
					children.add(c);
				}
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("name", group.get("name").getAsString());
				m.put("sort_id", group.get("sort_id").getAsString());
				m.put("parent_id", "0");
				m.put("children", children);
				out.add(m);
			}
			return Store.reply("0", "查询成功", out);
		});

		b.route("/online/reall/getQuestionDetail", r -> {
			for (JsonElement g : s.data.getAsJsonArray("faq")) {
				for (JsonElement q : g.getAsJsonObject().getAsJsonArray("children")) {
					JsonObject question = q.getAsJsonObject();
					if (question.get("sort_id").getAsString().equals(r.p("sort_id"))) {
						Map<String, Object> d = new LinkedHashMap<>();
						d.put("title", question.get("name").getAsString());
						d.put("add_date", question.get("add_date").getAsString());
						d.put("content", question.get("content").getAsString());
						Map<String, Object> m = new LinkedHashMap<>();
						m.put("question", d);
						return Store.reply("0", "查询成功", m);
					}
				}
			}
			return Store.reply("1", "没有该问题", null);
		});

		// the page AboutUsActivity (type 1) shows: the app's name and version and the data file's text
		b.route("/online/comm/aboutUs", r -> {
			JsonObject about = s.data.getAsJsonObject("about_us");
			StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>关于我们</title></head><body>");
			html.append("<h3>").append(about.get("name").getAsString()).append(" ")
					.append(s.data.getAsJsonObject("app_version").get("name").getAsString()).append("</h3>");
			for (JsonElement p : about.getAsJsonArray("text")) {
				html.append("<p>").append(p.getAsString()).append("</p>");
			}
			return html.append("</body></html>").toString();
		});

		b.route("/online/comm/getSuggestionsType", r -> Store.reply("0", "查询成功", s.table("suggestion_types")));

		// type_id, user_id, content(b), u_type=0
		b.route("/online/comm/responseSuggestions", r -> {
			if (r.p("content").trim().isEmpty()) {
				return Store.reply("1", "请填写反馈内容", "");
			}
			if (s.find("suggestion_types", "id", r.p("type_id")) == null) {
				return Store.reply("1", "请选择反馈类型", "");
			}
			Map<String, Object> a = s.account(r);
			Map<String, Object> f = new LinkedHashMap<>();
			f.put("id", s.nextId());
			f.put("type_id", r.p("type_id"));
			f.put("user_id", a == null ? r.p("user_id") : Store.text(a.get("uid")));
			f.put("u_type", r.p("u_type"));
			f.put("content", r.p("content"));
			f.put("time", Store.now("yyyy-MM-dd HH:mm:ss"));
			s.table("suggestions").add(f);
			return Store.reply("0", "提交成功，感谢您的反馈", "");
		});
	}

	/** {code, message, result: [...]}, as the order and wallet lists are read. */
	private static Map<String, Object> listReply(String code, String message, List<Map<String, Object>> list) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("code", code);
		m.put("message", message);
		m.put("result", list);
		return m;
	}
}
