/*
 * Part of the backend replacement (see Backend): doctors. The data file's "doctors" (with their sign-up
 * packages "cost", fees and weekly "schedule"), "hospitals" and "offices"; the user's contracts (table
 * "contracts": id, uid, docid, costid, cost, cost_day, sn, renewals [{sn, costid, cost, cost_day}], top,
 * add_time), bookings (table "registrations") and phone consultations (table "consults"). A contract, a
 * renewal, a booking and a consultation each make an order waiting for payment; a contract runs from the
 * payment of its sign-up order for the days of the paid orders.
 */
package cn.evdevan.gxy.backend;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

final class DoctorRoutes {
	static final int PAGE = 10;
	private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
	private static final Random RANDOM = new Random();

	private DoctorRoutes() {
	}

	static void install(Backend b) {
		final Store s = b.store;

		// token, uid; the user's doctors, pinned ones first; is_pay "0" with surplus_day "999" = waiting for payment
		b.route("/online/doctor/getMyDoc", r -> {
			Map<String, Object> a = s.account(r);
			if (a == null) {
				return Store.reply("1", "登录已失效，请重新登录", null);
			}
			return Store.reply("0", "查询成功", myDoctors(s, a.get("uid")));
		});

		// token, uid, docid; the list again
		b.route("/online/doctor/topDoc", r -> {
			Map<String, Object> a = s.account(r);
			Map<String, Object> c = a == null ? null : contract(s, a.get("uid"), r.p("docid"));
			if (c == null) {
				return Store.reply("1", "您没有签约该医生", new ArrayList<>());
			}
			c.put("top", String.valueOf(System.currentTimeMillis()));
			return Store.reply("0", "置顶成功", myDoctors(s, a.get("uid")));
		});

		// token, uid, docid; the contract ends, its orders still waiting for payment are cancelled; the list again
		b.route("/online/doctor/cancelSigned", r -> {
			Map<String, Object> a = s.account(r);
			Map<String, Object> c = a == null ? null : contract(s, a.get("uid"), r.p("docid"));
			if (c == null) {
				return Store.reply("1", "您没有签约该医生", new ArrayList<>());
			}
			List<String> sns = new ArrayList<>();
			sns.add(Store.text(c.get("sn")));
			for (Map<String, Object> rn : renewals(c)) {
				sns.add(Store.text(rn.get("sn")));
			}
			for (String sn : sns) {
				Map<String, Object> o = s.find("orders", "sn", sn);
				if (o != null && ShopRoutes.UNPAID.equals(Store.text(o.get("state")))) {
					o.put("state", ShopRoutes.CANCELLED);
					o.put("finish_time", Store.now("yyyy-MM-dd HH:mm:ss"));
				}
			}
			s.table("contracts").remove(c);
			return Store.reply("0", "已取消签约", myDoctors(s, a.get("uid")));
		});

		// docid, uid; the signed doctor with the contract's days left and its end
		b.route("/online/doctor/getSignDocDetail", r -> {
			Map<String, Object> a = s.account(r);
			Map<String, Object> c = a == null ? null : contract(s, a.get("uid"), r.p("docid"));
			Map<String, Object> d = doctor(s, r.p("docid"));
			if (c == null || d == null) {
				return Store.reply("1", "您没有签约该医生", null);
			}
			String[] term = term(s, c);
			Map<String, Object> info = LookRoutes.map("id", Store.text(d.get("id")), "img", Store.text(d.get("img")),
					"name", Store.text(d.get("name")), "first_department", Store.text(d.get("first_department")),
					"dep_title", Store.text(d.get("dep_title")), "hospital_name", hospitalName(s, d),
					"practice_experience", Store.text(d.get("practice_experience")), "professional", Store.text(d.get("professional")),
					"surplus_day", term[0], "termtime", term[1]);
			return Store.reply("0", "查询成功", LookRoutes.map("docInfo", info));
		});

		// docid; the doctor and the packages [{id, cost_day, cost_qy}]
		b.route("/online/doctor/getDocDetail", r -> {
			Map<String, Object> d = doctor(s, r.p("docid"));
			if (d == null) {
				return Store.reply("1", "医生不存在", null);
			}
			List<Object> costs = new ArrayList<>();
			for (Map<String, Object> c : packages(d)) {
				costs.add(LookRoutes.map("id", Store.text(c.get("id")), "cost_day", Store.text(c.get("cost_day")),
						"cost_qy", Store.money(c.get("cost_qy")).toPlainString()));
			}
			return Store.reply("0", "查询成功", LookRoutes.map("id", Store.text(d.get("id")), "name", Store.text(d.get("name")),
					"img", Store.text(d.get("img")), "hospital_name", hospitalName(s, d),
					"first_department", Store.text(d.get("first_department")), "dep_title", Store.text(d.get("dep_title")),
					"professional", Store.text(d.get("professional")), "practice_experience", Store.text(d.get("practice_experience")),
					"cost", costs));
		});

		// docid, uid, costid, cost; a renewal of a paid contract; result = the order's sn ("" when it costs nothing)
		b.route("/online/doctor/applyRenew", r -> {
			Map<String, Object> a = s.account(r);
			Map<String, Object> c = a == null ? null : contract(s, a.get("uid"), r.p("docid"));
			Map<String, Object> d = doctor(s, r.p("docid"));
			if (c == null || d == null) {
				return Store.reply("1", "您没有签约该医生", "");
			}
			if (!paid(s, c.get("sn"))) {
				return Store.reply("1", "请先支付签约费用", "");
			}
			Map<String, Object> pack = pack(d, r.p("costid"));
			if (pack == null) {
				return Store.reply("1", "请选择签约套餐", "");
			}
			BigDecimal cost = Store.money(pack.get("cost_qy"));
			Map<String, Object> renewal = LookRoutes.map("sn", "", "costid", Store.text(pack.get("id")),
					"cost", cost.toPlainString(), "cost_day", Store.text(pack.get("cost_day")));
			if (cost.signum() > 0) {
				Map<String, Object> o = ShopRoutes.newOrder(s, a.get("uid"), ShopRoutes.SIGN, cost,
						"续约医生服务费（" + Store.text(d.get("name")) + "，" + Store.text(pack.get("cost_day")) + "天）");
				renewal.put("sn", o.get("sn"));
			}
			renewals(c).add(renewal);
			return Store.reply("0", cost.signum() > 0 ? "请支付续约费用" : "续约成功", renewal.get("sn"));
		});

		// uid, page_nums, search_content (part of the name, hospital, department or speciality)
		b.route("/online/doctor/getDocList", r -> {
			String key = r.p("search_content").trim();
			List<Map<String, Object>> found = new ArrayList<>();
			for (Map<String, Object> d : s.table("doctors")) {
				if (key.isEmpty() || matches(s, d, key)) {
					found.add(d);
				}
			}
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> d : Store.page(found, r.i("page_nums", 1), PAGE)) {
				list.add(LookRoutes.map("id", Store.text(d.get("id")), "name", Store.text(d.get("name")), "sex", Store.text(d.get("sex")),
						"img", Store.text(d.get("img")), "sign_num", String.valueOf(signNum(s, d)), "hospital_name", hospitalName(s, d),
						"professional", Store.text(d.get("professional")), "first_department", Store.text(d.get("first_department")),
						"second_department", Store.text(d.get("second_department")), "dep_title", Store.text(d.get("dep_title"))));
			}
			return Store.reply("0", "查询成功", LookRoutes.map("list", list));
		});

		// docid, uid, costid; a new contract (and its order, waiting for payment)
		b.route("/online/doctor/applySign", r -> {
			Map<String, Object> a = s.account(r);
			Map<String, Object> d = doctor(s, r.p("docid"));
			if (a == null) {
				return Store.reply("1", "登录已失效，请重新登录", "");
			}
			if (d == null) {
				return Store.reply("1", "医生不存在", "");
			}
			if (contract(s, a.get("uid"), d.get("id")) != null) {
				return Store.reply("1", "您已签约该医生", "");
			}
			Map<String, Object> pack = pack(d, r.p("costid"));
			if (pack == null) {
				return Store.reply("1", "请选择签约套餐", "");
			}
			BigDecimal cost = Store.money(pack.get("cost_qy"));
			Map<String, Object> c = new LinkedHashMap<>();
			c.put("id", s.nextId());
			c.put("uid", Store.text(a.get("uid")));
			c.put("docid", Store.text(d.get("id")));
			c.put("costid", Store.text(pack.get("id")));
			c.put("cost", cost.toPlainString());
			c.put("cost_day", Store.text(pack.get("cost_day")));
			c.put("sn", "");
			c.put("renewals", new ArrayList<>());
			c.put("top", "");
			c.put("add_time", Store.now("yyyy-MM-dd HH:mm:ss"));
			if (cost.signum() > 0) {
				Map<String, Object> o = ShopRoutes.newOrder(s, a.get("uid"), ShopRoutes.SIGN, cost,
						"签约医生服务费（" + Store.text(d.get("name")) + "，" + Store.text(pack.get("cost_day")) + "天）");
				c.put("sn", o.get("sn"));
			}
			s.table("contracts").add(c);
			return Store.reply("0", "申请成功", c.get("sn"));
		});

		// token(b); how many doctors and hospitals
		b.route("/online/sky/getNumbers", r -> Store.reply("0", "查询成功", LookRoutes.map(
				"doc_num", String.valueOf(s.table("doctors").size()), "hos_num", String.valueOf(s.table("hospitals").size()))));

		// token(b); the departments [{name, name_para = the sub-departments joined by ","}]
		b.route("/online/sky/getOfficPara", r -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> o : s.table("offices")) {
				out.add(LookRoutes.map("name", Store.text(o.get("name")), "name_para", Store.text(o.get("name_para"))));
			}
			return Store.reply("0", "查询成功", out);
		});

		// token, page, key(b) (part of the name, hospital, department or speciality; "" = all)
		b.route("/online/sky/getDoctorsListOrSearch", r -> {
			String key = r.p("key").trim();
			List<Map<String, Object>> found = new ArrayList<>();
			for (Map<String, Object> d : s.table("doctors")) {
				if (key.isEmpty() || matches(s, d, key)) {
					found.add(d);
				}
			}
			return Store.reply("0", "查询成功", doctorItems(s, Store.page(found, r.i("page", 1), PAGE)));
		});

		// token, page, id = the hospital
		b.route("/online/sky/getDoctorsListByHid", r -> Store.reply("0", "查询成功",
				doctorItems(s, Store.page(s.where("doctors", "hospital_id", r.p("id")), r.i("page", 1), PAGE))));

		b.route("/online/sky/getHospitalsList", r -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> h : s.table("hospitals")) {
				out.add(LookRoutes.map("air_hospital_id", Store.text(h.get("id")), "air_hospital_name", Store.text(h.get("name")),
						"air_hospital_grade", Store.text(h.get("grade"))));
			}
			return Store.reply("0", "查询成功", out);
		});

		b.route("/online/sky/getAirHospitalInfoById", r -> {
			Map<String, Object> h = s.find("hospitals", "id", r.p("id"));
			if (h == null) {
				return Store.reply("1", "医院不存在", null);
			}
			return Store.reply("0", "查询成功", LookRoutes.map("air_hospital_name", Store.text(h.get("name")),
					"air_hospital_grade", Store.text(h.get("grade")), "air_hospital_brief", Store.text(h.get("brief")),
					"air_hospital_phone", Store.text(h.get("phone")), "air_hospital_http", Store.text(h.get("http")),
					"air_hospital_address", Store.text(h.get("address")), "air_hospital_traffic", Store.text(h.get("traffic"))));
		});

		// air_doctor_id, userid; the doctor, his fees and his clinics this week (from today) and next week
		b.route("/online/sky/getDoctorInfo", r -> {
			Map<String, Object> d = doctor(s, r.p("air_doctor_id"));
			if (d == null) {
				return Store.reply("1", "医生不存在", null);
			}
			Map<String, Object> info = LookRoutes.map("air_doctor_brief", Store.text(d.get("practice_experience")),
					"air_doctor_id", Store.text(d.get("id")), "air_doctor_name", Store.text(d.get("name")),
					"air_doctor_zw", Store.text(d.get("dep_title")), "air_hospital_name", hospitalName(s, d),
					"air_office_name", Store.text(d.get("second_department")), "air_professional", Store.text(d.get("professional")),
					"cost", Store.money(d.get("reg_cost")).toPlainString(), "img", Store.text(d.get("img")),
					"phone_cost", Store.money(d.get("phone_cost")).toPlainString(), "phone_time", Store.text(d.get("phone_time")));
			return Store.reply("0", "查询成功", LookRoutes.map("info", info, "week", clinics(d, 0), "nextweek", clinics(d, 1)));
		});

		// air_doctor_id, user_id, content(b) "date,week,time", phone, name(b), bz(b), sex, cost, type;
		// the booking and its order (waiting for payment); result = the order's sn
		b.route("/online/sky/addDoctorUserReg", r -> {
			Map<String, Object> a = s.account(r);
			Map<String, Object> d = doctor(s, r.p("air_doctor_id"));
			if (a == null) {
				return Store.reply("1", "登录已失效，请重新登录", "");
			}
			if (d == null) {
				return Store.reply("1", "医生不存在", "");
			}
			String[] slot = r.p("content").split(",");
			if (slot.length < 3 || !isClinic(d, slot[0].trim(), slot[2].trim())) {
				return Store.reply("1", "该医生此时段不出诊", "");
			}
			if (slot[0].trim().compareTo(Store.now("yyyy-MM-dd")) < 0) {
				return Store.reply("1", "该时段已过，请选择其他时段", "");
			}
			if (r.p("name").trim().isEmpty() || r.p("phone").trim().isEmpty()) {
				return Store.reply("1", "请输入姓名和电话", "");
			}
			for (Map<String, Object> g : s.where("registrations", "uid", a.get("uid"))) {
				if (Store.same(g.get("air_doctor_id"), d.get("id")) && Store.same(g.get("content"), r.p("content").trim()) && !cancelled(s, g)) {
					return Store.reply("1", "您已预约该时段", "");
				}
			}
			BigDecimal cost = Store.money(d.get("reg_cost"));
			Map<String, Object> o = ShopRoutes.newOrder(s, a.get("uid"), ShopRoutes.REGISTER, cost,
					"挂号费（" + Store.text(d.get("name")) + "，" + slot[0].trim() + " " + slot[2].trim() + "）");
			Map<String, Object> g = new LinkedHashMap<>();
			g.put("id", s.nextId());
			g.put("uid", Store.text(a.get("uid")));
			g.put("air_doctor_id", Store.text(d.get("id")));
			g.put("reg_num", String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000)));
			g.put("content", r.p("content").trim());
			g.put("type", r.p("type"));
			g.put("name", r.p("name").trim());
			g.put("phone", r.p("phone").trim());
			g.put("sex", r.p("sex"));
			g.put("bz", r.p("bz"));
			g.put("cost", cost.toPlainString());
			g.put("sn", o.get("sn"));
			g.put("add_time", Store.now("yyyy-MM-dd HH:mm:ss"));
			s.table("registrations").add(g);
			return Store.reply("0", "预约成功，请支付挂号费", o.get("sn"));
		});

		// user_id, page, flag (0 = the visit is still to come, 1 = it is over); cancelled ones left out
		b.route("/online/sky/getRegListById", r -> {
			Map<String, Object> a = s.account(r);
			if (a == null) {
				return Store.reply("1", "登录已失效，请重新登录", null);
			}
			String today = Store.now("yyyy-MM-dd");
			List<Map<String, Object>> found = new ArrayList<>();
			for (Map<String, Object> g : s.where("registrations", "uid", a.get("uid"))) {
				String date = Store.text(g.get("content")).split(",")[0].trim();
				if (!cancelled(s, g) && ("1".equals(r.p("flag")) == (date.compareTo(today) < 0))) {
					found.add(g);
				}
			}
			found.sort((x, y) -> Store.text(y.get("content")).compareTo(Store.text(x.get("content"))));
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> g : Store.page(found, r.i("page", 1), PAGE)) {
				Map<String, Object> d = doctor(s, g.get("air_doctor_id"));
				out.add(LookRoutes.map("id", Store.text(g.get("id")), "reg_num", Store.text(g.get("reg_num")),
						"air_doctor_id", Store.text(g.get("air_doctor_id")), "air_doctor_name", d == null ? "" : Store.text(d.get("name")),
						"img", d == null ? "" : Store.text(d.get("img")), "air_hospital_name", d == null ? "" : hospitalName(s, d),
						"air_office_name", d == null ? "" : Store.text(d.get("second_department")),
						"reg_time", Store.text(g.get("content")).replace(",", " "), "cost", Store.text(g.get("cost"))));
			}
			return Store.reply("0", "查询成功", out);
		});

		// doctorid, userid, userphone, username(b), bz(b), monery; the paid phone consultation's order; result = sn
		b.route("/online/comm/addUserPatient", r -> {
			Map<String, Object> a = s.account(r);
			Map<String, Object> d = doctor(s, r.p("doctorid"));
			if (a == null) {
				return Store.reply("1", "登录已失效，请重新登录", "");
			}
			if (d == null) {
				return Store.reply("1", "医生不存在", "");
			}
			if (r.p("username").trim().isEmpty() || r.p("userphone").trim().isEmpty()) {
				return Store.reply("1", "请输入姓名和电话", "");
			}
			BigDecimal cost = Store.money(d.get("phone_cost"));
			Map<String, Object> o = ShopRoutes.newOrder(s, a.get("uid"), ShopRoutes.CONSULT, cost,
					"电话咨询（" + Store.text(d.get("name")) + "，" + Store.text(d.get("phone_time")) + "分钟）");
			Map<String, Object> c = new LinkedHashMap<>();
			c.put("id", s.nextId());
			c.put("uid", Store.text(a.get("uid")));
			c.put("doctorid", Store.text(d.get("id")));
			c.put("username", r.p("username").trim());
			c.put("userphone", r.p("userphone").trim());
			c.put("bz", r.p("bz"));
			c.put("cost", cost.toPlainString());
			c.put("sn", o.get("sn"));
			c.put("add_time", Store.now("yyyy-MM-dd HH:mm:ss"));
			s.table("consults").add(c);
			return Store.reply("0", "提交成功，请支付咨询费", o.get("sn"));
		});
	}

	static Map<String, Object> doctor(Store s, Object id) {
		return s.find("doctors", "id", id);
	}

	private static String hospitalName(Store s, Map<String, Object> d) {
		Map<String, Object> h = s.find("hospitals", "id", d.get("hospital_id"));
		return h == null ? "" : Store.text(h.get("name"));
	}

	private static boolean matches(Store s, Map<String, Object> d, String key) {
		for (String f : new String[]{"name", "first_department", "second_department", "professional", "dep_title"}) {
			if (Store.text(d.get(f)).contains(key)) {
				return true;
			}
		}
		return hospitalName(s, d).contains(key);
	}

	/** The doctor's sign-ups: the data file's count and the contracts made here. */
	private static long signNum(Store s, Map<String, Object> d) {
		return Store.number(d.get("sign_num")) + s.where("contracts", "docid", d.get("id")).size();
	}

	private static List<Object> doctorItems(Store s, List<Map<String, Object>> doctors) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> d : doctors) {
			Map<String, Object> h = s.find("hospitals", "id", d.get("hospital_id"));
			out.add(LookRoutes.map("air_doctor_id", Store.text(d.get("id")), "air_doctor_name", Store.text(d.get("name")),
					"img", Store.text(d.get("img")), "air_hospital_name", h == null ? "" : Store.text(h.get("name")),
					"air_hospital_grade", h == null ? "" : Store.text(h.get("grade")), "air_office_name", Store.text(d.get("second_department")),
					"air_doctor_zw", Store.text(d.get("dep_title")), "air_doctor_brief", Store.text(d.get("practice_experience"))));
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> packages(Map<String, Object> d) {
		return d.get("cost") instanceof List ? (List<Map<String, Object>>) d.get("cost") : new ArrayList<Map<String, Object>>();
	}

	private static Map<String, Object> pack(Map<String, Object> d, String costid) {
		for (Map<String, Object> c : packages(d)) {
			if (Store.same(c.get("id"), costid)) {
				return c;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> renewals(Map<String, Object> c) {
		if (!(c.get("renewals") instanceof List)) {
			c.put("renewals", new ArrayList<Map<String, Object>>());
		}
		return (List<Map<String, Object>>) c.get("renewals");
	}

	/** The user's contract with the doctor, unless its sign-up order was cancelled; or null. */
	static Map<String, Object> contract(Store s, Object uid, Object docid) {
		for (Map<String, Object> c : s.where("contracts", "uid", uid)) {
			if (Store.same(c.get("docid"), docid) && !voided(s, c)) {
				return c;
			}
		}
		return null;
	}

	private static boolean voided(Store s, Map<String, Object> c) {
		Map<String, Object> o = s.find("orders", "sn", c.get("sn"));
		return o != null && ShopRoutes.CANCELLED.equals(Store.text(o.get("state")));
	}

	/** Paid, or nothing to pay (no order). */
	private static boolean paid(Store s, Object sn) {
		if (Store.text(sn).isEmpty()) {
			return true;
		}
		Map<String, Object> o = s.find("orders", "sn", sn);
		return o != null && ShopRoutes.PAID.equals(Store.text(o.get("state")));
	}

	private static boolean cancelled(Store s, Map<String, Object> g) {
		Map<String, Object> o = s.find("orders", "sn", g.get("sn"));
		return o != null && ShopRoutes.CANCELLED.equals(Store.text(o.get("state")));
	}

	/**
	 * The contract's days left and its last day ("yyyy-MM-dd"): it starts on the day its sign-up order was paid
	 * (or made, when it cost nothing) and runs for its days and those of the paid renewals; "999" and "" while
	 * the sign-up order waits for payment.
	 */
	static String[] term(Store s, Map<String, Object> c) {
		if (!paid(s, c.get("sn"))) {
			return new String[]{"999", ""};
		}
		Map<String, Object> o = s.find("orders", "sn", c.get("sn"));
		String start = o == null ? Store.text(c.get("add_time")) : Store.text(o.get("finish_time"));
		long days = Store.number(c.get("cost_day"));
		for (Map<String, Object> rn : renewals(c)) {
			if (paid(s, rn.get("sn"))) {
				days += Store.number(rn.get("cost_day"));
			}
		}
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		try {
			Calendar end = Calendar.getInstance();
			end.setTime(day.parse(start.length() >= 10 ? start.substring(0, 10) : Store.now("yyyy-MM-dd")));
			end.add(Calendar.DAY_OF_MONTH, (int) days);
			Date today = day.parse(Store.now("yyyy-MM-dd"));
			long left = Math.max(0, Math.round((end.getTimeInMillis() - today.getTime()) / 86400000.0));
			return new String[]{String.valueOf(left), day.format(end.getTime())};
		} catch (ParseException e) {
			return new String[]{"0", ""};
		}
	}

	private static List<Object> myDoctors(Store s, Object uid) {
		List<Map<String, Object>> mine = new ArrayList<>();
		for (Map<String, Object> c : s.where("contracts", "uid", uid)) {
			if (!voided(s, c) && doctor(s, c.get("docid")) != null) {
				mine.add(c);
			}
		}
		mine.sort((x, y) -> {
			int t = Long.compare(Store.number(y.get("top")), Store.number(x.get("top")));
			return t != 0 ? t : Store.text(y.get("add_time")).compareTo(Store.text(x.get("add_time")));
		});
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> c : mine) {
			Map<String, Object> d = doctor(s, c.get("docid"));
			Map<String, Object> h = s.find("hospitals", "id", d.get("hospital_id"));
			String[] term = term(s, c);
			out.add(LookRoutes.map("id", Store.text(d.get("id")), "name", Store.text(d.get("name")), "img", Store.text(d.get("img")),
					"air_hospital_name", h == null ? "" : Store.text(h.get("name")), "air_hospital_grade", h == null ? "" : Store.text(h.get("grade")),
					"first_department", Store.text(d.get("first_department")), "second_department", Store.text(d.get("second_department")),
					"practice_experience", Store.text(d.get("practice_experience")), "termtime", term[1], "surplus_day", term[0],
					"is_pay", paid(s, c.get("sn")) ? "1" : "0", "cost", Store.text(c.get("cost")), "sn", Store.text(c.get("sn"))));
		}
		return out;
	}

	/** The doctor's clinics in this week (from today on) or the next: {date, week, time, type}. */
	private static List<Object> clinics(Map<String, Object> d, int weeks) {
		List<Object> out = new ArrayList<>();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		String today = day.format(new Date());
		Calendar c = Calendar.getInstance();
		c.setFirstDayOfWeek(Calendar.MONDAY);
		c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		c.add(Calendar.DAY_OF_MONTH, 7 * weeks);
		for (int i = 0; i < 7; i++) {
			int weekday = c.get(Calendar.DAY_OF_WEEK) - 1;
			String date = day.format(c.getTime());
			if (date.compareTo(today) >= 0 && d.get("schedule") instanceof List) {
				for (Object o : (List<?>) d.get("schedule")) {
					Map<?, ?> slot = (Map<?, ?>) o;
					if (Store.number(slot.get("weekday")) == weekday) {
						out.add(LookRoutes.map("date", date, "week", WEEK[weekday], "time", Store.text(slot.get("time")),
								"type", Store.text(slot.get("type"))));
					}
				}
			}
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return out;
	}

	/** Whether the doctor has a clinic on the day at the time ("上午"). */
	private static boolean isClinic(Map<String, Object> d, String date, String time) {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		day.setLenient(false);
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(day.parse(date));
			int weekday = c.get(Calendar.DAY_OF_WEEK) - 1;
			if (d.get("schedule") instanceof List) {
				for (Object o : (List<?>) d.get("schedule")) {
					Map<?, ?> slot = (Map<?, ?>) o;
					if (Store.number(slot.get("weekday")) == weekday && Store.same(slot.get("time"), time)) {
						return true;
					}
				}
			}
		} catch (ParseException e) {
			return false;
		}
		return false;
	}
}
