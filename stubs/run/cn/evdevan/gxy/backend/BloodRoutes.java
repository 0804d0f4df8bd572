/*
 * Part of the backend replacement (see Backend): blood pressure. The user's readings (table "readings":
 * id, uid, add_time "yyyy-MM-dd HH:mm", systolic_pressure, diastolic_pressure, resting_heart_rate, editor, tag),
 * their history, the trend chart and the day/night statistics.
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

final class BloodRoutes {
	static final int PAGE = 10;
	/** Readings from 06:00 to 21:59 are the day's, the others the night's. */
	private static final int DAY_FROM = 6, NIGHT_FROM = 22;
	/** Home and ambulatory limits: day 135/85, night 120/70 mmHg. */
	private static final int DAY_SS = 135, DAY_SZ = 85, NIGHT_SS = 120, NIGHT_SZ = 70;

	private BloodRoutes() {
	}

	static void install(Backend b) {
		final Store s = b.store;

		// tag (h1..h6, the part of the day), id, phone, hyper, hypo, heartrate; adddate "yyyy-MM-dd " and
		// addtime "H:mm:ss" when typed in, none from the cuff (taken now)
		b.route("/online/hyp/addBloodPressure", r -> {
			Map<String, Object> a = s.account(r);
			if (a == null) {
				return Store.reply("1", "登录已失效，请重新登录", "");
			}
			int hyper = r.i("hyper", -1), hypo = r.i("hypo", -1), rate = r.i("heartrate", -1);
			if (hyper <= 0 || hypo <= 0 || rate <= 0 || hyper >= 300 || hypo >= 300 || rate >= 300) {
				return Store.reply("1", "请输入正确的血压和心率", "");
			}
			if (hypo >= hyper) {
				return Store.reply("1", "收缩压应高于舒张压", "");
			}
			String time = Store.now("yyyy-MM-dd HH:mm");
			if (!r.p("adddate").trim().isEmpty()) {
				time = readTime(r.p("adddate").trim(), r.p("addtime").trim());
				if (time == null) {
					return Store.reply("1", "测量时间有误", "");
				}
			}
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("id", s.nextId());
			row.put("uid", Store.text(a.get("uid")));
			row.put("add_time", time);
			row.put("systolic_pressure", String.valueOf(hyper));
			row.put("diastolic_pressure", String.valueOf(hypo));
			row.put("resting_heart_rate", String.valueOf(rate));
			row.put("editor", Store.text(a.get("name")).isEmpty() ? "本人" : Store.text(a.get("name")));
			row.put("tag", r.p("tag"));
			s.table("readings").add(row);
			return Store.reply("0", "提交成功", row.get("id"));
		});

		b.route("/online/hyp/delBloodPressure", r -> {
			Map<String, Object> a = s.account(r);
			Map<String, Object> row = s.find("readings", "id", r.p("blood_id"));
			if (a == null || row == null || !Store.same(row.get("uid"), a.get("uid"))) {
				return Store.reply("1", "该血压记录不存在", "");
			}
			s.table("readings").remove(row);
			return Store.reply("0", "删除成功", "");
		});

		// uid, begin_date, end_date ("yyyy-MM-dd"), type (0 today, 1 a week, 2 a month, 3 the dates), page_nums; newest first
		b.route("/online/kang/getPatientsBloodList", r -> {
			Map<String, Object> a = s.account(r);
			if (a == null) {
				return Store.reply("1", "登录已失效，请重新登录", null);
			}
			String[] range = range(r);
			List<Map<String, Object>> rows = readings(s, a.get("uid"), range[0], range[1]);
			List<Map<String, Object>> newest = new ArrayList<>();
			for (int i = rows.size() - 1; i >= 0; i--) {
				newest.add(rows.get(i));
			}
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> row : Store.page(newest, r.i("page_nums", 1), PAGE)) {
				Map<String, Object> m = new LinkedHashMap<>();
				for (String k : new String[]{"id", "add_time", "systolic_pressure", "diastolic_pressure", "resting_heart_rate", "editor"}) {
					m.put(k, Store.text(row.get(k)));
				}
				list.add(m);
			}
			Map<String, Object> result = new LinkedHashMap<>();
			result.put("list", list);
			return Store.reply("0", "查询成功", result);
		});

		// the same range; [{key "date"}, {key "收缩压"}, {key "舒张压"}, {key "心率"}], values joined by ","
		b.route("/online/kang/getPatientsBloodChart", r -> {
			Map<String, Object> a = s.account(r);
			if (a == null) {
				return Store.reply("1", "登录已失效，请重新登录", null);
			}
			String[] range = range(r);
			return Store.reply("0", "查询成功", chart(readings(s, a.get("uid"), range[0], range[1])));
		});

		// id, type (0 today, 1 a week, 2 a month, "" the dates begin_date..end_date); no result when no reading
		b.route("/online/hyp/getBloodData", r -> {
			Map<String, Object> a = s.account(r);
			if (a == null) {
				return Store.reply("1", "登录已失效，请重新登录", null);
			}
			String[] range = range(r);
			List<Map<String, Object>> rows = readings(s, a.get("uid"), range[0], range[1]);
			if (rows.isEmpty()) {
				return Store.reply("0", "暂无数据", null);
			}
			return Store.reply("0", "查询成功", statistics(rows));
		});
	}

	/** "yyyy-MM-dd HH:mm" from the typed date and "H:mm[:ss]", or null. */
	private static String readTime(String date, String time) {
		SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd H:mm", Locale.CHINA);
		in.setLenient(false);
		String[] t = time.split(":");
		try {
			Date d = in.parse(date + " " + (t.length >= 2 ? t[0] + ":" + t[1] : "0:00"));
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(d);
		} catch (ParseException e) {
			return null;
		}
	}

	/** The dates asked for ("" = no limit): begin_date/end_date when given, else by type. */
	private static String[] range(Backend.Req r) {
		String from = r.p("begin_date").trim(), to = r.p("end_date").trim();
		if (!from.isEmpty() || !to.isEmpty()) {
			return new String[]{from, to};
		}
		switch (r.p("type").trim()) {
		case "0":
			return new String[]{day(0), day(0)};
		case "1":
			return new String[]{day(-7), day(0)};
		case "2":
			Calendar c = Calendar.getInstance();
			c.add(Calendar.MONTH, -1);
			return new String[]{new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime()), day(0)};
		default:
			return new String[]{"", ""};
		}
	}

	/** The day ("yyyy-MM-dd") some days from today. */
	static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
	}

	/** The user's readings on the days from..to ("" = no limit), oldest first. */
	static List<Map<String, Object>> readings(Store s, Object uid, String from, String to) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> row : s.where("readings", "uid", uid)) {
			String d = Store.text(row.get("add_time"));
			d = d.length() >= 10 ? d.substring(0, 10) : d;
			if ((from.isEmpty() || d.compareTo(from) >= 0) && (to.isEmpty() || d.compareTo(to) <= 0)) {
				out.add(row);
			}
		}
		out.sort((x, y) -> Store.text(x.get("add_time")).compareTo(Store.text(y.get("add_time"))));
		return out;
	}

	/** The trend chart of the readings as the app's blood_wave page takes it. */
	static List<Object> chart(List<Map<String, Object>> rows) {
		List<Object> out = new ArrayList<>();
		if (rows.isEmpty()) {
			return out;
		}
		List<String> dates = new ArrayList<>(), ss = new ArrayList<>(), sz = new ArrayList<>(), hr = new ArrayList<>();
		for (Map<String, Object> row : rows) {
			String t = Store.text(row.get("add_time"));
			dates.add(t.length() >= 16 ? t.substring(5, 16) : t);
			ss.add(String.valueOf(Store.number(row.get("systolic_pressure"))));
			sz.add(String.valueOf(Store.number(row.get("diastolic_pressure"))));
			hr.add(String.valueOf(Store.number(row.get("resting_heart_rate"))));
		}
		out.add(LookRoutes.map("key", "date", "value", String.join(",", dates)));
		out.add(LookRoutes.map("key", "收缩压", "value", String.join(",", ss)));
		out.add(LookRoutes.map("key", "舒张压", "value", String.join(",", sz)));
		out.add(LookRoutes.map("key", "心率", "value", String.join(",", hr)));
		return out;
	}

	private static boolean isDay(Map<String, Object> row) {
		String t = Store.text(row.get("add_time"));
		int hour = t.length() >= 13 ? (int) Store.number(t.substring(11, 13)) : 12;
		return hour >= DAY_FROM && hour < NIGHT_FROM;
	}

	/** Every field of the app's StatisticsBlood, from the readings. */
	private static Map<String, Object> statistics(List<Map<String, Object>> rows) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("numCount", String.valueOf(rows.size()));
		m.put("ss_avg", avg(rows, "systolic_pressure"));
		m.put("sz_avg", avg(rows, "diastolic_pressure"));
		m.put("xl_avg", avg(rows, "resting_heart_rate"));
		m.put("min_ss", extreme(rows, "systolic_pressure", false));
		m.put("min_dd", extreme(rows, "diastolic_pressure", false));
		m.put("min_rr", extreme(rows, "resting_heart_rate", false));
		m.put("max_ss", extreme(rows, "systolic_pressure", true));
		m.put("max_dd", extreme(rows, "diastolic_pressure", true));
		m.put("max_rr", extreme(rows, "resting_heart_rate", true));
		List<Map<String, Object>> day = new ArrayList<>(), night = new ArrayList<>();
		for (Map<String, Object> row : rows) {
			(isDay(row) ? day : night).add(row);
		}
		m.put("numDay", String.valueOf(day.size()));
		m.put("numNight", String.valueOf(night.size()));
		part(m, day, "day", DAY_SS, DAY_SZ);
		part(m, night, "night", NIGHT_SS, NIGHT_SZ);
		m.put("szAvgDay", avg(day, "diastolic_pressure"));
		m.put("ssAvgDay", avg(day, "systolic_pressure"));
		m.put("ssAvgNight", avg(night, "systolic_pressure"));
		m.put("szAvgNight", avg(night, "diastolic_pressure"));
		return m;
	}

	/** The day's or the night's counts over the limits, their share (percent), the pulse pressure and the extremes. */
	private static void part(Map<String, Object> m, List<Map<String, Object>> rows, String when, int ssLimit, int szLimit) {
		int ss = 0, sz = 0;
		for (Map<String, Object> row : rows) {
			if (Store.number(row.get("systolic_pressure")) >= ssLimit) {
				ss++;
			}
			if (Store.number(row.get("diastolic_pressure")) >= szLimit) {
				sz++;
			}
		}
		m.put("shouSuo_num_" + when, String.valueOf(ss));
		m.put("shuZ_num_" + when, String.valueOf(sz));
		m.put("rateShousuo_" + when, rate(ss, rows.size()));
		m.put("rateShuZ_" + when, rate(sz, rows.size()));
		m.put("yaLiCha_" + when, rows.isEmpty() ? "0"
				: String.valueOf(Long.parseLong(avg(rows, "systolic_pressure")) - Long.parseLong(avg(rows, "diastolic_pressure"))));
		m.put("shuoS_max_" + when, extreme(rows, "systolic_pressure", true));
		m.put("shuoS_max_" + when + "_time", extremeTime(rows, "systolic_pressure", true));
		m.put("shuoS_min_" + when, extreme(rows, "systolic_pressure", false));
		m.put("shuoS_min_" + when + "_time", extremeTime(rows, "systolic_pressure", false));
		m.put("shuZ_max_" + when, extreme(rows, "diastolic_pressure", true));
		m.put("shuZ_max_" + when + "_time", extremeTime(rows, "diastolic_pressure", true));
		m.put("shuZ_min_" + when, extreme(rows, "diastolic_pressure", false));
		m.put("shuZ_min_" + when + "_time", extremeTime(rows, "diastolic_pressure", false));
	}

	/** The rounded average of the column, "0" for no rows. */
	static String avg(List<Map<String, Object>> rows, String column) {
		if (rows.isEmpty()) {
			return "0";
		}
		long sum = 0;
		for (Map<String, Object> row : rows) {
			sum += Store.number(row.get(column));
		}
		return String.valueOf(Math.round((double) sum / rows.size()));
	}

	private static String rate(int n, int of) {
		return of == 0 ? "0" : String.format(Locale.ROOT, "%.1f", n * 100.0 / of);
	}

	private static Map<String, Object> extremeRow(List<Map<String, Object>> rows, String column, boolean max) {
		Map<String, Object> best = null;
		for (Map<String, Object> row : rows) {
			long v = Store.number(row.get(column));
			if (best == null || (max ? v > Store.number(best.get(column)) : v < Store.number(best.get(column)))) {
				best = row;
			}
		}
		return best;
	}

	private static String extreme(List<Map<String, Object>> rows, String column, boolean max) {
		Map<String, Object> row = extremeRow(rows, column, max);
		return row == null ? "0" : String.valueOf(Store.number(row.get(column)));
	}

	private static String extremeTime(List<Map<String, Object>> rows, String column, boolean max) {
		Map<String, Object> row = extremeRow(rows, column, max);
		return row == null ? "" : Store.text(row.get("add_time"));
	}
}
