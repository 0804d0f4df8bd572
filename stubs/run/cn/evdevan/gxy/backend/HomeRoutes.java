/*
 * Part of the backend replacement (see Backend): the home tab. The banner, the reminder badge, the push
 * id, the smart analysis (from the user's readings, drugs and medical record) and the on-call doctor.
 */
package cn.evdevan.gxy.backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class HomeRoutes {
	private HomeRoutes() {
	}

	static void install(Backend b) {
		final Store s = b.store;

		// :9080, type(b)=4; a bare JSON array
		b.route("/eshop/shop/getCarousel", r -> {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> row : s.table("carousel")) {
				if (r.p("type").isEmpty() || Store.same(row.get("type"), r.p("type"))) {
					out.add(row);
				}
			}
			return out;
		});

		// flag "0" = something to do (shown as a badge), "1" = nothing
		b.route("/online/hyp/getMyReminds", r -> {
			Map<String, Object> a = s.account(r);
			if (a == null) {
				return Store.reply("1", "登录已失效，请重新登录", null);
			}
			Object uid = a.get("uid");
			Map<String, Object> m = new LinkedHashMap<>();
			int today = readingsOn(s, uid, Store.now("yyyy-MM-dd"));
			m.put("my_blood", remind(today == 0, "您今天还没有测量血压"));
			m.put("my_case", remind(caseIncomplete(s, uid), "您的病历资料还不完整，请完善"));
			m.put("my_drug", remind(s.where("drugs", "uid", uid).isEmpty(), "您还没有添加用药记录"));
			m.put("my_relative", remind(false, ""));
			return Store.reply("0", "查询成功", m);
		});

		// token, uid, registration_id = the push id of the user's device
		b.route("/online/kang/updatePush", r -> {
			Map<String, Object> a = s.account(r);
			if (a == null) {
				return Store.reply("1", "登录已失效，请重新登录", "");
			}
			// a device's id belongs to the user last logged in on it
			for (Map<String, Object> other : s.where("accounts", "registration_id", r.p("registration_id"))) {
				other.remove("registration_id");
			}
			a.put("registration_id", r.p("registration_id"));
			return Store.reply("0", "保存成功", "");
		});

		// medical "1" = the record lacks a required item; drug "-1" = no drugs, else their number;
		// weekHypCount = low readings (below 90/60) this week; noHypDays = days since the last low one
		b.route("/online/hyp/getUserHypAndOther", r -> {
			Map<String, Object> a = s.account(r);
			if (a == null) {
				return Store.reply("1", "登录已失效，请重新登录", null);
			}
			Object uid = a.get("uid");
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("medical", caseIncomplete(s, uid) ? "1" : "0");
			int drugs = s.where("drugs", "uid", uid).size();
			m.put("drug", drugs == 0 ? "-1" : String.valueOf(drugs));
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			Calendar c = Calendar.getInstance();
			c.setFirstDayOfWeek(Calendar.MONDAY);
			c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			String weekStart = day.format(c.getTime());
			int week = 0;
			String lastLow = null, first = null;
			for (Map<String, Object> row : s.where("readings", "uid", uid)) {
				String d = Store.text(row.get("add_time"));
				d = d.length() >= 10 ? d.substring(0, 10) : d;
				if (first == null || d.compareTo(first) < 0) {
					first = d;
				}
				if (Store.number(row.get("systolic_pressure")) < 90 || Store.number(row.get("diastolic_pressure")) < 60) {
					if (d.compareTo(weekStart) >= 0) {
						week++;
					}
					if (lastLow == null || d.compareTo(lastLow) > 0) {
						lastLow = d;
					}
				}
			}
			m.put("weekHypCount", String.valueOf(week));
			String since = lastLow != null ? lastLow : first;
			m.put("noHypDays", String.valueOf(since == null ? 0 : Math.max(0, daysBetween(day, since, Store.now("yyyy-MM-dd")) + (lastLow == null ? 1 : 0))));
			return Store.reply("0", "查询成功", m);
		});

		// id(b) = the user; the on-call doctor's IM id (the data file's on_call_doctor), code "1" when none is on call
		b.route("/online/reall/freeConsult", r -> {
			if (s.account(r) == null) {
				return Store.reply("1", "登录已失效，请重新登录", null);
			}
			String doc = s.data.has("on_call_doctor") ? s.data.get("on_call_doctor").getAsString() : "";
			if (doc.isEmpty()) {
				return Store.reply("1", "暂无值班医生", null);
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("doc_id", doc);
			return Store.reply("0", "查询成功", m);
		});
	}

	private static Map<String, Object> remind(boolean todo, String text) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("flag", todo ? "0" : "1");
		m.put("remind", todo ? text : "");
		return m;
	}

	/** The user's readings taken on the day ("yyyy-MM-dd"). */
	static int readingsOn(Store s, Object uid, String day) {
		int n = 0;
		for (Map<String, Object> row : s.where("readings", "uid", uid)) {
			if (Store.text(row.get("add_time")).startsWith(day)) {
				n++;
			}
		}
		return n;
	}

	/** True when the user's medical record lacks a required item (as getMyPatientItems finds it). */
	static boolean caseIncomplete(Store s, Object uid) {
		return !LookRoutes.missingItems(s, uid, true).isEmpty();
	}

	private static int daysBetween(SimpleDateFormat f, String from, String to) {
		try {
			Date a = f.parse(from), b = f.parse(to);
			return (int) Math.round((b.getTime() - a.getTime()) / 86400000.0);
		} catch (ParseException e) {
			return 0;
		}
	}
}
