/*
 * Part of the backend replacement (see Backend): the smart diagnosis. Where the user stands (table
 * "diagnosis_progress": uid, read_status 0 = new, 1 = tutorial read, 2 = disclaimer agreed), the plan
 * computed from the medical record ("case_values") and the last week's readings with the data file's
 * "products" and "diagnosis" settings, the plans computed but not saved (table "treat_drafts": uid,
 * timestamp, plan) and the user's treatment (table "treatments": treat_id, uid, timestamp, plan, status
 * "3" saved, "0" sent for audit, "1" passed, "2" not passed, "5" taken up; create_time, submit_time,
 * audit_time, doc_name, remark, accept_time). A plan sent for audit is audited when it is next looked at.
 */
package cn.evdevan.gxy.backend;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class DiagnosisRoutes {
	static final String SAVED = "3", SENT = "0", PASSED = "1", FAILED = "2", TAKEN = "5";

	private DiagnosisRoutes() {
	}

	static void install(Backend b) {
		final Store s = b.store;

		// token, uid, card_number; result 0 new, 1 tutorial read, 2 record incomplete, 3 too few readings,
		// 4 ready, 5 a treatment in hand, 6 a treatment taken up; description = what to do next
		b.route("/online/hyp/getStatus", r -> {
			Map<String, Object> a = s.account(r);
			if (a == null) {
				return Store.reply("1", "登录已失效，请重新登录", "-1");
			}
			String[] st = status(s, a);
			return Store.reply("0", st[1], st[0]);
		});

		// token, uid, status (1 = the tutorial read, 2 = the disclaimer agreed); one step at a time: the disclaimer
		// is agreed after the tutorial is read (agreed before, the status stays 0 and the tutorial comes next)
		b.route("/online/hyp/updateReadStatus", r -> {
			Map<String, Object> a = s.account(r);
			if (a == null) {
				return Store.reply("1", "登录已失效，请重新登录", "-1");
			}
			int status = r.i("status", -1);
			if (status != 1 && status != 2) {
				return Store.reply("1", "状态有误", "-1");
			}
			Map<String, Object> d = progress(s, a.get("uid"));
			if (status == Store.number(d.get("read_status")) + 1) {
				d.put("read_status", String.valueOf(status));
			}
			return Store.reply("0", "操作成功", status(s, a)[0]);
		});

		// token, id; the record items not filled yet (edit_type 1 typed, 2 one choice, 3 several choices)
		b.route("/online/hyp/getCountInput_New", r -> {
			Map<String, Object> a = s.account(r);
			if (a == null) {
				return Store.reply("1", "登录已失效，请重新登录", null);
			}
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> item : LookRoutes.missingItems(s, a.get("uid"), false)) {
				String edit = "1".equals(Store.text(item.get("type"))) ? ("1".equals(Store.text(item.get("isMulti"))) ? "3" : "2") : "1";
				out.add(LookRoutes.map("item_name", Store.text(item.get("key")), "para_filed", Store.text(item.get("name")),
						"para_table_name", "case_items", "edit_type", edit, "units", Store.text(item.get("units")),
						"remark", Store.text(item.get("remark"))));
			}
			return Store.reply("0", "查询成功", out);
		});

		// uid, para_name = the item's field, para_table_name; its options [{para = key, value = name}] and values = the user's
		b.route("/online/hyp/getParams", r -> {
			Map<String, Object> a = s.account(r);
			Map<String, Object> item = LookRoutes.caseItem(s, r.p("para_name"));
			if (a == null || item == null) {
				return Store.reply("1", "没有该病历项目", null);
			}
			List<Object> params = new ArrayList<>();
			if (item.get("options") instanceof List) {
				for (Object o : (List<?>) item.get("options")) {
					Map<?, ?> op = (Map<?, ?>) o;
					params.add(LookRoutes.map("para", Store.text(op.get("key")), "value", Store.text(op.get("value"))));
				}
			}
			return Store.reply("0", "查询成功", LookRoutes.map("params", params,
					"values", LookRoutes.caseValue(s, a.get("uid"), r.p("para_name"))));
		});

		// uid, para_filed, p_value
		b.route("/online/hyp/saveParams", r -> {
			Map<String, Object> a = s.account(r);
			if (a == null) {
				return Store.reply("1", "登录已失效，请重新登录", "");
			}
			String error = LookRoutes.saveCaseValue(s, a.get("uid"), r.p("para_filed"), r.p("p_value"));
			return error == null ? Store.reply("0", "保存成功", "") : Store.reply("1", error, "");
		});

		// token, id, phone[, act=rb]: code "0" = a new plan (kept as a draft under its timestamp); without
		// act, the user's treatment when there is one: code "5" with its status, audit and the readings since
		b.route("/online/hyp/getWesternTreat", r -> {
			Map<String, Object> a = s.account(r);
			if (a == null) {
				return Store.reply("1", "登录已失效，请重新登录", null);
			}
			Map<String, Object> t = treatment(s, a.get("uid"));
			if (t != null && !"rb".equals(r.p("act"))) {
				audit(s, a, t);
				return treatmentReply(s, a, t);
			}
			String[] st = status(s, a);
			if (Integer.parseInt(st[0]) < 4) {
				return Store.reply("1", st[1], null);
			}
			Map<String, Object> plan = assess(s, a);
			String timestamp = String.valueOf(System.currentTimeMillis());
			for (Map<String, Object> old : s.where("treat_drafts", "uid", a.get("uid"))) {
				s.table("treat_drafts").remove(old);
			}
			s.table("treat_drafts").add(LookRoutes.map("uid", Store.text(a.get("uid")), "timestamp", timestamp, "plan", plan));
			Map<String, Object> m = Store.reply("0", "诊断完成", LookRoutes.map("key", "智能诊断结果", "order", "1", "value", sections(plan)));
			m.put("timestamp", timestamp);
			return m;
		});

		// token, id, timestamp, phone; keeps the plan computed under the timestamp as the user's treatment; result = treat_id
		b.route("/online/hyp/saveWesternTreat", r -> {
			Map<String, Object> a = s.account(r);
			if (a == null) {
				return Store.reply("1", "登录已失效，请重新登录", "");
			}
			Map<String, Object> t = fromDraft(s, a.get("uid"), r.p("timestamp"));
			if (t == null) {
				return Store.reply("1", "诊断结果已失效，请重新计算", "");
			}
			return Store.reply("0", "保存成功", t.get("treat_id"));
		});

		// token, id, treat_id (or, not saved yet, timestamp); sends the treatment to be audited
		b.route("/online/hyp/submitAudit", r -> {
			Map<String, Object> a = s.account(r);
			if (a == null) {
				return Store.reply("1", "登录已失效，请重新登录", "");
			}
			Map<String, Object> t = treatment(s, a.get("uid"));
			if (t == null || !Store.same(t.get("treat_id"), r.p("treat_id"))) {
				t = fromDraft(s, a.get("uid"), r.p("timestamp"));
			}
			if (t == null) {
				return Store.reply("1", "请先保存诊断结果", "");
			}
			if (!SAVED.equals(Store.text(t.get("status"))) && !FAILED.equals(Store.text(t.get("status")))) {
				return Store.reply("1", "该诊断报告已提交审核", "");
			}
			t.put("status", SENT);
			t.put("submit_time", Store.now("yyyy-MM-dd HH:mm:ss"));
			return Store.reply("0", "提交成功，请等待专家审核", t.get("treat_id"));
		});

		// token, uid, treat_id; takes up a passed treatment: its drugs become a current course in "my drugs"
		b.route("/online/hyp/acceptTeatMent", r -> {
			Map<String, Object> a = s.account(r);
			Map<String, Object> t = a == null ? null : treatment(s, a.get("uid"));
			if (t == null || !Store.same(t.get("treat_id"), r.p("treat_id"))) {
				return Store.reply("1", "诊疗方案不存在", "");
			}
			if (!PASSED.equals(Store.text(t.get("status")))) {
				return Store.reply("1", "该诊疗方案尚未通过审核", "");
			}
			t.put("status", TAKEN);
			t.put("accept_time", Store.now("yyyy-MM-dd HH:mm:ss"));
			List<Map<String, Object>> drugs = new ArrayList<>();
			for (Map<String, Object> d : planDrugs(t.get("plan"))) {
				drugs.add(LookRoutes.map("drugs_code", Store.text(d.get("zjk_code")), "drugs_name", Store.text(d.get("full_name")),
						"drugs_does", Store.text(d.get("dose")), "drugs_frequent", Store.text(d.get("frequent"))));
			}
			if (!drugs.isEmpty()) {
				Map<String, Object> course = DeviceDrugRoutes.addCourse(s, a.get("uid"), "智能诊疗方案", drugs, "",
						"审核医生：" + Store.text(t.get("doc_name")));
				t.put("medic_id", course.get("medic_id"));
			}
			return Store.reply("0", "已采纳该诊疗方案", "");
		});

		// token, uid, treat_id; gives the treatment up (its course, if taken up, is marked stopped)
		b.route("/online/hyp/abandonTreatMent", r -> {
			Map<String, Object> a = s.account(r);
			Map<String, Object> t = a == null ? null : treatment(s, a.get("uid"));
			if (t == null || !Store.same(t.get("treat_id"), r.p("treat_id"))) {
				return Store.reply("1", "诊疗方案不存在", "");
			}
			Map<String, Object> course = s.find("drugs", "medic_id", t.get("medic_id"));
			if (course != null) {
				course.put("is_current", "0");
			}
			s.table("treatments").remove(t);
			return Store.reply("0", "已放弃该诊疗方案", "");
		});
	}

	private static JsonObject settings(Store s) {
		return s.data.getAsJsonObject("diagnosis");
	}

	private static Map<String, Object> progress(Store s, Object uid) {
		Map<String, Object> d = s.find("diagnosis_progress", "uid", uid);
		if (d == null) {
			d = LookRoutes.map("uid", Store.text(uid), "read_status", "0");
			s.table("diagnosis_progress").add(d);
		}
		return d;
	}

	/** The user's diagnosis status and what it asks of the user. */
	static String[] status(Store s, Map<String, Object> a) {
		Object uid = a.get("uid");
		long read = Store.number(progress(s, uid).get("read_status"));
		if (read < 2) {
			return new String[]{String.valueOf(read), read == 0 ? "请先阅读使用说明" : "请阅读并同意免责条款"};
		}
		Map<String, Object> t = treatment(s, uid);
		if (t != null) {
			return TAKEN.equals(Store.text(t.get("status"))) ? new String[]{"6", "您正在执行智能诊疗方案"} : new String[]{"5", "您有一份诊断报告"};
		}
		List<Map<String, Object>> missing = LookRoutes.missingItems(s, uid, true);
		if (!missing.isEmpty()) {
			List<String> names = new ArrayList<>();
			for (Map<String, Object> item : missing) {
				names.add(Store.text(item.get("key")));
			}
			return new String[]{"2", "您的病历还缺少" + missing.size() + "项必填信息（" + String.join("、", names) + "），请先完善病历"};
		}
		int days = settings(s).get("days").getAsInt(), need = settings(s).get("min_readings").getAsInt();
		int have = BloodRoutes.readings(s, uid, BloodRoutes.day(1 - days), BloodRoutes.day(0)).size();
		if (have < need) {
			return new String[]{"3", "智能诊断需要您最近" + days + "天内至少测量" + need + "次血压，您已测量" + have + "次，请继续测量"};
		}
		return new String[]{"4", "您的病历和血压数据已满足诊断要求，可以开始智能诊断"};
	}

	private static Map<String, Object> treatment(Store s, Object uid) {
		return s.find("treatments", "uid", uid);
	}

	/** The draft under the timestamp made the user's (only) treatment, status saved; or null. */
	private static Map<String, Object> fromDraft(Store s, Object uid, String timestamp) {
		Map<String, Object> draft = null;
		for (Map<String, Object> d : s.where("treat_drafts", "uid", uid)) {
			if (Store.same(d.get("timestamp"), timestamp)) {
				draft = d;
			}
		}
		if (draft == null) {
			return null;
		}
		Map<String, Object> old = treatment(s, uid);
		if (old != null) {
			Map<String, Object> course = s.find("drugs", "medic_id", old.get("medic_id"));
			if (course != null) {
				course.put("is_current", "0");
			}
			s.table("treatments").remove(old);
		}
		s.table("treat_drafts").remove(draft);
		Map<String, Object> t = new LinkedHashMap<>();
		t.put("treat_id", s.nextId());
		t.put("uid", Store.text(uid));
		t.put("timestamp", timestamp);
		t.put("plan", draft.get("plan"));
		t.put("status", SAVED);
		t.put("create_time", Store.now("yyyy-MM-dd HH:mm:ss"));
		t.put("submit_time", "");
		t.put("audit_time", "");
		t.put("doc_name", "");
		t.put("remark", "");
		t.put("accept_time", "");
		s.table("treatments").add(t);
		return t;
	}

	/**
	 * Audits a treatment sent for audit: the user's signed doctor (a paid contract), else the data file's auditor,
	 * passes it unless its drugs cost more a month than the user's budget.
	 */
	private static void audit(Store s, Map<String, Object> a, Map<String, Object> t) {
		if (!SENT.equals(Store.text(t.get("status")))) {
			return;
		}
		String doctor = settings(s).get("auditor").getAsString();
		for (Map<String, Object> c : s.where("contracts", "uid", a.get("uid"))) {
			Map<String, Object> d = DoctorRoutes.doctor(s, c.get("docid"));
			String[] term = DoctorRoutes.term(s, c);
			if (d != null && !"999".equals(term[0]) && Store.number(term[0]) > 0) {
				doctor = Store.text(d.get("name"));
				break;
			}
		}
		boolean pass = Store.money(plan(t).get("monthly")).compareTo(budget(a)) <= 0;
		t.put("status", pass ? PASSED : FAILED);
		t.put("doc_name", doctor);
		t.put("audit_time", Store.now("yyyy-MM-dd HH:mm:ss"));
		t.put("remark", settings(s).get(pass ? "pass_remark" : "fail_remark").getAsString());
	}

	/** The treatment as the app's SubmitCaseResult reads it (code "5"). */
	private static Map<String, Object> treatmentReply(Store s, Map<String, Object> a, Map<String, Object> t) {
		String status = Store.text(t.get("status"));
		String from = BloodRoutes.day(-6);
		long weeks = 0;
		if (TAKEN.equals(status)) {
			String accepted = Store.text(t.get("accept_time"));
			from = accepted.length() >= 10 ? accepted.substring(0, 10) : from;
			weeks = daysSince(from) / 7;
		}
		List<Object> result = new ArrayList<>();
		List<Object> chart = BloodRoutes.chart(BloodRoutes.readings(s, a.get("uid"), from, BloodRoutes.day(0)));
		result.add(LookRoutes.map("key", "血压趋势", "order", "0", "value", Arrays.asList(LookRoutes.map("key", "血压趋势", "order", "0", "value", chart))));
		result.add(LookRoutes.map("key", "智能诊断结果", "order", "1", "value", sections(plan(t))));
		Map<String, Object> m = Store.reply("5", "查询成功", result);
		m.put("timestamp", Store.text(t.get("timestamp")));
		m.put("treat_id", Store.text(t.get("treat_id")));
		m.put("status", status);
		m.put("weeks", String.valueOf(weeks));
		m.put("doc_name", Store.text(t.get("doc_name")));
		m.put("audit_time", Store.text(t.get("audit_time")));
		m.put("remark", Store.text(t.get("remark")));
		return m;
	}

	private static long daysSince(String day) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		try {
			return Math.max(0, Math.round((f.parse(BloodRoutes.day(0)).getTime() - f.parse(day).getTime()) / 86400000.0));
		} catch (ParseException e) {
			return 0;
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> plan(Map<String, Object> t) {
		return (Map<String, Object>) t.get("plan");
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> planDrugs(Object plan) {
		return (List<Map<String, Object>>) ((Map<String, Object>) plan).get("drugs");
	}

	@SuppressWarnings("unchecked")
	private static List<String> lines(Map<String, Object> plan, String key) {
		return (List<String>) plan.get(key);
	}

	/** The user's monthly drug budget's upper end (300 when not set, as the app shows it). */
	private static BigDecimal budget(Map<String, Object> a) {
		String max = Store.text(a.get("max_pay")).trim();
		return max.isEmpty() ? new BigDecimal("300.00") : Store.money(max);
	}

	private static String value(Store s, Object uid, String name) {
		return LookRoutes.caseValue(s, uid, name);
	}

	private static boolean chose(Store s, Object uid, String name, String key) {
		return Arrays.asList(value(s, uid, name).split(",")).contains(key);
	}

	private static double number(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The plan: the last days' readings graded (2018 Chinese guideline), the risk factors from the record, the
	 * cardiovascular risk, and drugs chosen by simple rules (the conditions that call for a class first, classes the
	 * user can't take left out), the cheapest product of each class that keeps within the budget, and advice.
	 */
	static Map<String, Object> assess(Store s, Map<String, Object> a) {
		Object uid = a.get("uid");
		int days = settings(s).get("days").getAsInt();
		List<Map<String, Object>> rows = BloodRoutes.readings(s, uid, BloodRoutes.day(1 - days), BloodRoutes.day(0));
		long ss = Long.parseLong(BloodRoutes.avg(rows, "systolic_pressure"));
		long sz = Long.parseLong(BloodRoutes.avg(rows, "diastolic_pressure"));
		long hr = Long.parseLong(BloodRoutes.avg(rows, "resting_heart_rate"));
		int grade = rows.isEmpty() ? 0 : ss >= 180 || sz >= 110 ? 3 : ss >= 160 || sz >= 100 ? 2 : ss >= 140 || sz >= 90 ? 1 : 0;

		double age = number(value(s, uid, "age")), height = number(value(s, uid, "height")), weight = number(value(s, uid, "weight"));
		double bmi = height > 0 ? weight / (height / 100 * height / 100) : 0;
		boolean male = !"2".equals(value(s, uid, "sex"));
		boolean diabetes = chose(s, uid, "complications", "2") || number(value(s, uid, "blood_sugar")) >= 7.0;
		boolean coronary = chose(s, uid, "complications", "3"), stroke = chose(s, uid, "complications", "4");
		boolean kidney = chose(s, uid, "complications", "5") || number(value(s, uid, "creatinine")) > 133;
		boolean failure = chose(s, uid, "complications", "6"), gout = chose(s, uid, "complications", "7");
		List<String> risks = new ArrayList<>();
		if (age >= (male ? 55 : 65)) {
			risks.add("年龄（" + (long) age + "岁）");
		}
		if ("3".equals(value(s, uid, "smoke"))) {
			risks.add("吸烟");
		}
		if (!value(s, uid, "family_history").isEmpty() && !"1".equals(value(s, uid, "family_history"))) {
			risks.add("家族史");
		}
		if (number(value(s, uid, "cholesterol")) >= 6.2) {
			risks.add("总胆固醇升高");
		}
		if (bmi >= 28) {
			risks.add("肥胖（BMI " + String.format(Locale.ROOT, "%.1f", bmi) + "）");
		}
		if ("1".equals(value(s, uid, "exercise"))) {
			risks.add("缺乏运动");
		}
		int factors = risks.size();
		if (diabetes) {
			risks.add("糖尿病");
		}
		for (String[] c : new String[][]{{"3", "冠心病"}, {"4", "脑卒中"}, {"5", "慢性肾病"}, {"6", "心力衰竭"}, {"7", "痛风"}}) {
			if (chose(s, uid, "complications", c[0])) {
				risks.add(c[1]);
			}
		}
		boolean clinical = coronary || stroke || kidney || failure;
		String level = grade == 0 ? "" : clinical ? "很高危"
				: grade == 3 ? (factors >= 1 || diabetes ? "很高危" : "高危")
				: factors >= 3 || diabetes ? "高危" : grade == 2 || factors >= 1 ? "中危" : "低危";

		// the classes the conditions call for first, then the usual first choices
		List<String> prefer = new ArrayList<>();
		if (diabetes || kidney || failure) {
			prefer.add("ACEI");
		}
		if (coronary || failure || hr >= 80) {
			prefer.add("BB");
		}
		if (stroke || age >= 65) {
			prefer.add("CCB");
		}
		prefer.addAll(Arrays.asList("CCB", "ACEI", "DIU", "BB"));
		List<String> avoid = new ArrayList<>();
		for (String[] c : new String[][]{{"2", "ACEI"}, {"3", "CCB"}, {"4", "DIU"}, {"5", "BB"}}) {
			if (chose(s, uid, "allergy", c[0])) {
				avoid.add(c[1]);
			}
		}
		if (gout) {
			avoid.add("DIU");
		}
		int n = grade == 0 ? 0 : grade == 1 && !"高危".equals(level) && !"很高危".equals(level) ? 1 : 2;
		List<String> classes = new ArrayList<>();
		for (String c : prefer) {
			String use = "ACEI".equals(c) && avoid.contains("ACEI") ? "ARB" : c;
			if (classes.size() < n && !avoid.contains(use) && !classes.contains(use)) {
				classes.add(use);
			}
		}
		BigDecimal left = budget(a), monthly = BigDecimal.ZERO;
		List<Map<String, Object>> drugs = new ArrayList<>();
		for (String c : classes) {
			Map<String, Object> best = null;
			BigDecimal bestCost = null;
			for (Map<String, Object> p : s.where("products", "drug_class", c)) {
				BigDecimal cost = monthly(p);
				boolean fits = cost.compareTo(left) <= 0, bestFits = bestCost != null && bestCost.compareTo(left) <= 0;
				if (best == null || (fits && !bestFits) || (fits == bestFits && cost.compareTo(bestCost) < 0)) {
					best = p;
					bestCost = cost;
				}
			}
			if (best != null) {
				left = left.subtract(bestCost);
				monthly = monthly.add(bestCost);
				drugs.add(LookRoutes.map("id", Store.text(best.get("id")), "full_name", Store.text(best.get("full_name")),
						"zjk_code", Store.text(best.get("zjk_code")), "spec", Store.text(best.get("spec")),
						"price", Store.money(best.get("price")).toPlainString(), "dose", Store.text(best.get("dose")),
						"frequent", Store.text(best.get("frequent")), "class", c,
						"class_name", s.data.getAsJsonObject("drug_classes").get(c).getAsString(), "monthly", bestCost.toPlainString()));
			}
		}

		List<String> advice = new ArrayList<>();
		advice.add("每天食盐不超过5克，少吃腌制食品");
		if ("3".equals(value(s, uid, "smoke"))) {
			advice.add("戒烟，并避免吸二手烟");
		}
		if ("3".equals(value(s, uid, "drink"))) {
			advice.add("限制饮酒，最好不饮酒");
		}
		if (bmi >= 24) {
			advice.add("控制体重，使BMI降到24以下");
		}
		if (value(s, uid, "exercise").isEmpty() || "1".equals(value(s, uid, "exercise"))) {
			advice.add("每周至少5天、每天30分钟的中等强度有氧运动");
		}
		if ("3".equals(value(s, uid, "salt"))) {
			advice.add("您的口味偏咸，烹调时请用控盐勺");
		}
		advice.add("每天早晚各测量一次血压并记录");

		Map<String, Object> plan = new LinkedHashMap<>();
		plan.put("count", String.valueOf(rows.size()));
		plan.put("ss", String.valueOf(ss));
		plan.put("sz", String.valueOf(sz));
		plan.put("hr", String.valueOf(hr));
		plan.put("grade", String.valueOf(grade));
		plan.put("level", level);
		plan.put("risks", risks);
		plan.put("drugs", drugs);
		plan.put("monthly", monthly.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString());
		plan.put("advice", advice);
		plan.put("days", String.valueOf(days));
		return plan;
	}

	/** What a month of the product costs at its dose: the boxes needed for 30 days ("早", "早晚", "早中晚": 1 to 3 times a day). */
	private static BigDecimal monthly(Map<String, Object> p) {
		double perDay = number(Store.text(p.get("dose"))) * Store.text(p.get("frequent")).length();
		long pieces = Math.max(1, Store.number(p.get("pieces")));
		long boxes = (long) Math.ceil(30 * perDay / pieces);
		return Store.money(p.get("price")).multiply(BigDecimal.valueOf(Math.max(1, boxes)));
	}

	private static String gradeText(Map<String, Object> plan) {
		switch (Store.text(plan.get("grade"))) {
		case "1":
			return "1级高血压";
		case "2":
			return "2级高血压";
		case "3":
			return "3级高血压";
		default:
			return Store.number(plan.get("ss")) >= 120 || Store.number(plan.get("sz")) >= 80 ? "正常高值" : "正常血压";
		}
	}

	private static String drugLine(Map<String, Object> d) {
		return Store.text(d.get("full_name")) + "（" + Store.text(d.get("spec")) + "，" + Store.text(d.get("class_name")) + "），每次" + Store.text(d.get("dose")) + "片，"
				+ Store.text(d.get("frequent")) + "服，约¥" + Store.text(d.get("monthly")) + "/月";
	}

	/** An OkeyValue: a titled section of lines ({key, value} each). */
	private static Map<String, Object> section(String key, String order, List<String> lines) {
		List<Object> value = new ArrayList<>();
		for (int i = 0; i < lines.size(); i++) {
			value.add(LookRoutes.map("key", String.valueOf(i + 1), "value", lines.get(i)));
		}
		return LookRoutes.map("key", key, "order", order, "value", value);
	}

	private static List<String> pressureLines(Map<String, Object> plan) {
		if (Store.number(plan.get("count")) == 0) {
			return Arrays.asList("最近" + Store.text(plan.get("days")) + "天没有血压记录，请按时测量血压");
		}
		return Arrays.asList("最近" + Store.text(plan.get("days")) + "天测量" + Store.text(plan.get("count")) + "次，平均血压"
				+ Store.text(plan.get("ss")) + "/" + Store.text(plan.get("sz")) + "mmHg，平均心率" + Store.text(plan.get("hr")) + "次/分",
				"血压水平：" + gradeText(plan));
	}

	private static List<String> riskLines(Map<String, Object> plan) {
		List<String> out = new ArrayList<>(lines(plan, "risks"));
		if (out.isEmpty()) {
			out.add("暂未发现其他心血管危险因素");
		}
		if (!Store.text(plan.get("level")).isEmpty()) {
			out.add("心血管风险：" + Store.text(plan.get("level")));
		}
		return out;
	}

	private static List<String> drugLines(Map<String, Object> plan) {
		List<String> out = new ArrayList<>();
		for (Map<String, Object> d : planDrugs(plan)) {
			out.add(drugLine(d));
		}
		if (out.isEmpty()) {
			out.add("暂不需要药物治疗，请坚持健康的生活方式");
		} else {
			out.add("预计月购药费用¥" + Store.text(plan.get("monthly")));
		}
		return out;
	}

	/** The plan's sections as the diagnosis screen shows them (order 0..3). */
	private static List<Object> sections(Map<String, Object> plan) {
		List<Object> out = new ArrayList<>();
		out.add(section("血压评估", "0", pressureLines(plan)));
		out.add(section("危险因素", "1", riskLines(plan)));
		out.add(section("推荐用药", "2", drugLines(plan)));
		out.add(section("生活建议", "3", lines(plan, "advice")));
		return out;
	}

	/**
	 * The health report as the app's JiankangResult reads it: the chart (order "0", not shown), then the sections
	 * (order 0..4) and the drugs to buy (order "-1", "id|full_name|zjk_code|spec|price"): those of the treatment the
	 * user has taken up, else of the plan computed now.
	 */
	static List<Object> report(Store s, Map<String, Object> a) {
		Map<String, Object> plan = assess(s, a);
		Map<String, Object> t = treatment(s, a.get("uid"));
		Map<String, Object> prescribed = t != null && TAKEN.equals(Store.text(t.get("status"))) ? plan(t) : plan;
		List<String> current = new ArrayList<>();
		for (Map<String, Object> d : s.where("drugs", "uid", a.get("uid"))) {
			if ("1".equals(Store.text(d.get("is_current")))) {
				current.add(Store.text(d.get("pres_name")) + "：" + LookRoutes.drugsText(d.get("drugs")));
			}
		}
		if (current.isEmpty()) {
			current.add("暂无正在服用的药物");
		}
		List<String> conclusion = new ArrayList<>();
		if (Store.number(plan.get("count")) == 0) {
			conclusion.add("暂无足够的血压数据，无法给出诊断结论");
		} else {
			conclusion.add(gradeText(plan) + (Store.text(plan.get("level")).isEmpty() ? "" : "，" + Store.text(plan.get("level"))));
		}
		if (!LookRoutes.missingItems(s, a.get("uid"), true).isEmpty()) {
			conclusion.add("您的病历尚未完善，结论仅供参考");
		}
		List<Object> order = new ArrayList<>();
		for (Map<String, Object> d : planDrugs(prescribed)) {
			order.add(LookRoutes.map("key", Store.text(d.get("id")), "value", Store.text(d.get("id")) + "|" + Store.text(d.get("full_name"))
					+ "|" + Store.text(d.get("zjk_code")) + "|" + Store.text(d.get("spec")) + "|" + Store.text(d.get("price"))));
		}
		List<Object> parts = new ArrayList<>();
		parts.add(section("血压概况", "0", pressureLines(plan)));
		parts.add(section("当前用药", "1", current));
		parts.add(section("危险因素", "2", riskLines(plan)));
		parts.add(section("诊断结论", "3", conclusion));
		parts.add(section("推荐处方", "4", drugLines(prescribed)));
		parts.add(LookRoutes.map("key", "推荐处方", "order", "-1", "value", order));
		List<Object> result = new ArrayList<>();
		List<Object> chart = BloodRoutes.chart(BloodRoutes.readings(s, a.get("uid"), BloodRoutes.day(1 - settings(s).get("days").getAsInt()), BloodRoutes.day(0)));
		result.add(LookRoutes.map("key", "血压趋势", "order", "0", "value", Arrays.asList(LookRoutes.map("key", "血压趋势", "order", "0", "value", chart))));
		result.add(LookRoutes.map("key", "健康报告", "order", "1", "value", parts));
		return result;
	}
}
