/*
 * Part of the backend replacement (see Backend): points. The daily check-in on a seven-day cycle, the
 * tasks, the points history, the goods to exchange points for, and the one-off task awards.
 */
package cn.evdevan.gxy.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class PointsRoutes {
	private PointsRoutes() {
	}

	static void install(Backend b) {
		final Store s = b.store;

		// userId; userTask.code "1" means the tasks are there (the caller reads them only when it isn't "0")
		b.route("/online/integral/getUserIntegral", r -> {
			Map<String, Object> a = s.account(r);
			if (a == null) {
				return Store.reply("1", "用户不存在", null);
			}
			Map<String, Object> integral = new LinkedHashMap<>();
			integral.put("integral", (int) Store.number(a.get("points")));
			integral.put("days", streak(a));
			StringBuilder seven = new StringBuilder();
			for (int i = 0; i < 7; i++) {
				seven.append(i == 0 ? "" : ",").append(cycle(s, i));
			}
			integral.put("sevenIntegral", seven.toString());
			Object uid = a.get("uid");
			int blood = HomeRoutes.readingsOn(s, uid, Store.now("yyyy-MM-dd"));
			int bloodTimes = (int) rule(s, "blood_times", 2);
			Map<String, Object> task = new LinkedHashMap<>();
			task.put("task1", awarded(a, "information") ? "1" : "0");
			task.put("task2", blood >= bloodTimes ? "1" : "0");
			task.put("task3", s.where("drugs", "uid", uid).isEmpty() ? "0" : "1");
			task.put("task4", awarded(a, "case") ? "1" : "0");
			task.put("task2num", "(" + Math.min(blood, bloodTimes) + "/" + bloodTimes + ")");
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("userIntegral", Store.reply("0", "查询成功", integral));
			m.put("userTask", Store.reply("1", "查询成功", task));
			return m;
		});

		// userid; code "0" signed in (result.integral = the new total), "1" already today
		b.route("/online/user/add", r -> {
			Map<String, Object> a = s.account(r);
			if (a == null) {
				return Store.reply("2", "用户不存在", null);
			}
			String today = Store.now("yyyy-MM-dd");
			if (today.equals(Store.text(a.get("last_sign")))) {
				return Store.reply("1", "今天已经签到过了", null);
			}
			int days = streak(a) + 1;
			long award = cycle(s, Math.min(days - 1, 6));
			a.put("sign_days", days);
			a.put("last_sign", today);
			long total = addPoints(s, a, award, "每日签到");
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("integral", (int) total);
			m.put("days", days);
			return Store.reply("0", "签到成功，获得" + award + "积分", m);
		});

		// id = the user; the points earned, newest first; code "-1" when there are none
		b.route("/online/pcweb/pro/method", r -> {
			Map<String, Object> a = s.account(r);
			List<Map<String, Object>> out = new ArrayList<>();
			if (a != null) {
				for (Map<String, Object> row : s.where("points_log", "uid", a.get("uid"))) {
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("date", Store.text(row.get("date")));
					m.put("num", Store.text(row.get("num")));
					m.put("access", Store.text(row.get("access")));
					out.add(0, m);
				}
			}
			return Store.reply(out.isEmpty() ? "-1" : "0", out.isEmpty() ? "暂无积分记录" : "查询成功", out);
		});

		b.route("/online/pcweb/pro/index", r -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> g : s.table("exchange_goods")) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("id", (int) Store.number(g.get("id")));
				m.put("name", Store.text(g.get("name")));
				m.put("image", Store.text(g.get("image")));
				m.put("integral", (int) Store.number(g.get("integral")));
				rows.add(m);
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("total", rows.size());
			m.put("rows", rows);
			return m;
		});

		b.route("/online/pcweb/pro/getProByID", r -> {
			Map<String, Object> g = s.find("exchange_goods", "id", r.p("id"));
			if (g == null) {
				return "{}";
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("id", (int) Store.number(g.get("id")));
			m.put("name", Store.text(g.get("name")));
			m.put("image", Store.text(g.get("image")));
			m.put("integral", (int) Store.number(g.get("integral")));
			m.put("brief_introduction", Store.text(g.get("brief_introduction")));
			m.put("allocated_stock", (int) Store.number(g.get("allocated_stock")));
			m.put("sales_count", (int) Store.number(g.get("sales_count")));
			return m;
		});

		// code "0" exchanged (points deducted), "1" refused: the two answers the app reads
		b.route("/online/pcweb/pro/exchange", r -> {
			Map<String, Object> a = s.account(r);
			Map<String, Object> g = s.find("exchange_goods", "id", r.p("goodsid"));
			if (a == null || g == null) {
				return Store.reply("1", "商品不存在", "");
			}
			if (r.p("name").trim().isEmpty() || r.p("phone").trim().isEmpty() || r.p("address").trim().isEmpty()) {
				return Store.reply("1", "请填写收货信息", "");
			}
			long cost = Store.number(g.get("integral"));
			long points = Store.number(a.get("points"));
			if (points < cost) {
				return Store.reply("1", "积分不足", "");
			}
			a.put("points", points - cost);
			g.put("allocated_stock", Store.number(g.get("allocated_stock")) - 1);
			g.put("sales_count", Store.number(g.get("sales_count")) + 1);
			Map<String, Object> e = new LinkedHashMap<>();
			e.put("id", s.nextId());
			e.put("uid", Store.text(a.get("uid")));
			e.put("goodsid", Store.text(g.get("id")));
			e.put("goods", Store.text(g.get("name")));
			e.put("integral", cost);
			e.put("name", r.p("name"));
			e.put("phone", r.p("phone"));
			e.put("address", r.p("address"));
			e.put("time", Store.now("yyyy-MM-dd HH:mm"));
			s.table("exchanges").add(e);
			return Store.reply("0", "兑换成功", "");
		});

		// one-off awards: code "0" awarded, "1" had it already
		b.route("/online/integral/userCase", r -> award(s, r, "case", "完善病历"));
		b.route("/online/integral/userInformation", r -> award(s, r, "information", "完善个人信息"));

		b.route("/online/user/getUserGradeAndSize", r -> {
			Map<String, Object> a = s.account(r);
			if (a == null) {
				return Store.reply("1", "用户不存在", null);
			}
			long points = Store.number(a.get("points"));
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("user_days", String.valueOf(streak(a)));
			m.put("user_grade", String.valueOf(1 + points / 200));
			m.put("user_size", String.valueOf(points));
			return Store.reply("0", "查询成功", m);
		});
	}

	private static Object award(Store s, Backend.Req r, String task, String access) {
		Map<String, Object> a = s.account(r);
		if (a == null) {
			return Store.reply("2", "用户不存在", null);
		}
		if (awarded(a, task)) {
			return Store.reply("1", "已领取过该任务积分", null);
		}
		a.put("awarded", (Store.text(a.get("awarded")) + "," + task).replaceFirst("^,", ""));
		long n = rule(s, task, 0);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("integral", (int) addPoints(s, a, n, access));
		return Store.reply("0", "获得" + n + "积分", m);
	}

	private static boolean awarded(Map<String, Object> a, String task) {
		for (String t : Store.text(a.get("awarded")).split(",")) {
			if (t.equals(task)) {
				return true;
			}
		}
		return false;
	}

	/** Adds points to the account and to its history; the new total. */
	static long addPoints(Store s, Map<String, Object> a, long n, String access) {
		long total = Store.number(a.get("points")) + n;
		a.put("points", total);
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("uid", Store.text(a.get("uid")));
		row.put("date", Store.now("yyyy-MM-dd HH:mm"));
		row.put("num", n);
		row.put("access", access);
		s.table("points_log").add(row);
		return total;
	}

	/** Days signed in a row up to today (or yesterday, when today's is still to come). */
	static int streak(Map<String, Object> a) {
		String last = Store.text(a.get("last_sign"));
		Calendar c = Calendar.getInstance();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		String today = f.format(c.getTime());
		c.add(Calendar.DAY_OF_MONTH, -1);
		if (last.equals(today) || last.equals(f.format(c.getTime()))) {
			return (int) Store.number(a.get("sign_days"));
		}
		return 0;
	}

	/** The points for the i-th day (0-based) of the seven-day cycle. */
	private static long cycle(Store s, int i) {
		JsonArray seven = s.data.getAsJsonObject("points_rules").getAsJsonArray("seven");
		return seven.get(Math.min(i, seven.size() - 1)).getAsLong();
	}

	private static long rule(Store s, String name, long dflt) {
		JsonObject rules = s.data.getAsJsonObject("points_rules");
		return rules.has(name) ? rules.get(name).getAsLong() : dflt;
	}
}
