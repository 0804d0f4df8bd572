/*
 * Part of the backend replacement (see Backend): the look tab. The medical record (the data file's
 * "case_items", the user's values in table "case_values"), the knowledge library ("knowledge_sorts",
 * "knowledge") and the doctors' prescriptions (table "prescriptions", seeded from the data file).
 */
package cn.evdevan.gxy.backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LookRoutes {
	static final int PAGE = 10;

	private LookRoutes() {
	}

	static void install(Backend b) {
		final Store s = b.store;

		// token, id; every record item with its value; subInfos = the groups ("1" = the first)
		b.route("/online/user/getUserPatient_New", r -> {
			Map<String, Object> a = s.account(r);
			if (a == null) {
				return Store.reply("1", "登录已失效，请重新登录", null);
			}
			List<Object> items = new ArrayList<>();
			for (Map<String, Object> item : caseItems(s)) {
				items.add(caseDetails(item, caseValue(s, a.get("uid"), Store.text(item.get("name")))));
			}
			List<Object> groups = new ArrayList<>();
			int i = 1;
			for (Object g : list(s, "case_groups")) {
				groups.add(map("key", String.valueOf(i++), "value", Store.text(g)));
			}
			Map<String, Object> m = Store.reply("0", "查询成功", items);
			m.put("subInfos", groups);
			return m;
		});

		// id, name = the item's field, values = the text typed or the chosen option keys ("2,3,")
		b.route("/online/user/savePatientsPara", r -> {
			Map<String, Object> a = s.account(r);
			if (a == null) {
				return Store.reply("1", "登录已失效，请重新登录", "");
			}
			String error = saveCaseValue(s, a.get("uid"), r.p("name"), r.p("values"));
			return error == null ? Store.reply("0", "保存成功", "") : Store.reply("1", error, "");
		});

		// id; the first required item still empty (code "0"), or code "2" when none is
		b.route("/online/user/getMyPatientItems", r -> {
			Map<String, Object> a = s.account(r);
			if (a == null) {
				return Store.reply("1", "登录已失效，请重新登录", null);
			}
			List<Map<String, Object>> missing = missingItems(s, a.get("uid"), true);
			return missing.isEmpty() ? Store.reply("2", "病历已完善", null) : Store.reply("0", "查询成功", caseDetails(missing.get(0), ""));
		});

		// token; the top sorts (parent_id = their own id) with their sub-sorts
		b.route("/online/comm/showKnowledgeTree", r -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> top : s.where("knowledge_sorts", "parent_id", "0")) {
				List<Object> children = new ArrayList<>();
				for (Map<String, Object> sub : s.where("knowledge_sorts", "parent_id", top.get("sort_id"))) {
					children.add(map("name", Store.text(sub.get("name")), "sort_id", Store.text(sub.get("sort_id"))));
				}
				out.add(map("name", Store.text(top.get("name")), "parent_id", Store.text(top.get("sort_id")), "children", children));
			}
			return Store.reply("0", "查询成功", out);
		});

		// token, page_nums, keyword(b) or sort_id (a sub-sort, or a top sort for all its sub-sorts); newest first
		b.route("/online/comm/showKnowledgeSecond", r -> {
			String keyword = r.p("keyword").trim();
			String sort = r.p("sort_id").trim();
			List<Map<String, Object>> found = new ArrayList<>();
			for (Map<String, Object> art : s.table("knowledge")) {
				if (!keyword.isEmpty() && !Store.text(art.get("title")).contains(keyword) && !Store.text(art.get("content")).contains(keyword)) {
					continue;
				}
				if (!sort.isEmpty() && !Store.same(art.get("sort_id"), sort)) {
					Map<String, Object> sub = s.find("knowledge_sorts", "sort_id", art.get("sort_id"));
					if (sub == null || !Store.same(sub.get("parent_id"), sort)) {
						continue;
					}
				}
				found.add(art);
			}
			found.sort((x, y) -> Store.text(y.get("adddate")).compareTo(Store.text(x.get("adddate"))));
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> art : Store.page(found, r.i("page_nums", 1), PAGE)) {
				list.add(map("id", Store.text(art.get("id")), "title", Store.text(art.get("title")), "adddate", Store.text(art.get("adddate"))));
			}
			return Store.reply("0", "查询成功", map("list", list));
		});

		// token, id; the article (content is HTML)
		b.route("/online/comm/showKnowledgeSecondDetail", r -> {
			Map<String, Object> art = s.find("knowledge", "id", r.p("id"));
			if (art == null) {
				return Store.reply("1", "文章不存在", null);
			}
			return Store.reply("0", "查询成功", map("id", Store.text(art.get("id")), "title", Store.text(art.get("title")),
					"adddate", Store.text(art.get("adddate")), "content", Store.text(art.get("content"))));
		});

		// uid, page_nums; the doctors' prescriptions for the user, newest first
		b.route("/online/drugs/getTreamentList", r -> {
			Map<String, Object> a = s.account(r);
			if (a == null) {
				return Store.reply("1", "登录已失效，请重新登录", null);
			}
			List<Map<String, Object>> mine = s.where("prescriptions", "uid", a.get("uid"));
			mine.sort((x, y) -> Store.text(y.get("add_time")).compareTo(Store.text(x.get("add_time"))));
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> p : Store.page(mine, r.i("page_nums", 1), PAGE)) {
				list.add(map("pres_id", Store.text(p.get("pres_id")), "doc_name", Store.text(p.get("doc_name")),
						"pres_hand", Store.text(p.get("pres_hand")), "drugs", drugsText(p.get("drugs")),
						"pres_name", Store.text(p.get("pres_name")), "pres_result", Store.text(p.get("pres_result")),
						"remark", Store.text(p.get("remark"))));
			}
			return Store.reply("0", "查询成功", map("list", list));
		});

		b.route("/online/drugs/delPres", r -> {
			Map<String, Object> a = s.account(r);
			Map<String, Object> p = s.find("prescriptions", "pres_id", r.p("pres_id"));
			if (a == null || p == null || !Store.same(p.get("uid"), a.get("uid"))) {
				return Store.reply("1", "处方不存在", "");
			}
			s.table("prescriptions").remove(p);
			return Store.reply("0", "删除成功", "");
		});

		// presid; drugs [{drugs_code, drugs_name, drugs_does, drugs_frequent}], is_accept "0"/"1"
		b.route("/online/drugs/getPresDetail", r -> {
			Map<String, Object> p = prescription(s, r);
			if (p == null) {
				return Store.reply("1", "处方不存在", null);
			}
			return Store.reply("0", "查询成功", map("drugs", drugs(p.get("drugs")), "attachment", Store.text(p.get("attachment")),
					"is_accept", Store.text(p.get("is_accept")), "pres_hand", Store.text(p.get("pres_hand")),
					"pres_result", Store.text(p.get("pres_result")), "remark", Store.text(p.get("remark"))));
		});

		// presid; the user takes the prescription up: it becomes a current course in "my drugs"
		b.route("/online/drugs/accept", r -> {
			Map<String, Object> p = prescription(s, r);
			if (p == null) {
				return Store.reply("1", "处方不存在", "");
			}
			if ("1".equals(Store.text(p.get("is_accept")))) {
				return Store.reply("1", "该处方已采纳", "");
			}
			p.put("is_accept", "1");
			DeviceDrugRoutes.addCourse(s, p.get("uid"), Store.text(p.get("pres_name")), drugs(p.get("drugs")), "",
					"医生处方：" + Store.text(p.get("doc_name")));
			return Store.reply("0", "采纳成功", "");
		});
	}

	/** The prescription by "presid", if it is the caller's (when the caller is known). */
	private static Map<String, Object> prescription(Store s, Backend.Req r) {
		Map<String, Object> p = s.find("prescriptions", "pres_id", r.p("presid"));
		Map<String, Object> a = s.account(r);
		if (p == null || (a != null && !Store.same(p.get("uid"), a.get("uid")))) {
			return null;
		}
		return p;
	}

	/** The data file's record items, group by group in their order. */
	static List<Map<String, Object>> caseItems(Store s) {
		List<Map<String, Object>> items = new ArrayList<>(s.table("case_items"));
		items.sort((x, y) -> {
			long c = Store.number(x.get("subtype")) - Store.number(y.get("subtype"));
			return c != 0 ? (int) c : (int) (Store.number(x.get("order")) - Store.number(y.get("order")));
		});
		return items;
	}

	static Map<String, Object> caseItem(Store s, String name) {
		return s.find("case_items", "name", name);
	}

	/** The user's value of the item ("" when not filled): the text typed, or the option keys ("2,3"). */
	static String caseValue(Store s, Object uid, String name) {
		for (Map<String, Object> v : s.where("case_values", "uid", uid)) {
			if (Store.same(v.get("key"), name)) {
				return Store.text(v.get("value"));
			}
		}
		return "";
	}

	/** Keeps the user's value of the item; an error text, or null when kept. */
	static String saveCaseValue(Store s, Object uid, String name, String value) {
		Map<String, Object> item = caseItem(s, name);
		if (item == null) {
			return "没有该病历项目";
		}
		value = value.trim();
		if ("1".equals(Store.text(item.get("type")))) {
			List<String> keys = new ArrayList<>();
			for (String k : value.split(",")) {
				k = k.trim();
				if (k.isEmpty() || keys.contains(k)) {
					continue;
				}
				if (optionName(item, k) == null) {
					return "选项不存在";
				}
				keys.add(k);
			}
			if (keys.size() > 1 && !"1".equals(Store.text(item.get("isMulti")))) {
				return "该项目只能选择一项";
			}
			value = String.join(",", keys);
		}
		if (value.isEmpty()) {
			return "输入内容不能为空";
		}
		for (Map<String, Object> v : s.where("case_values", "uid", uid)) {
			if (Store.same(v.get("key"), name)) {
				v.put("value", value);
				return null;
			}
		}
		Map<String, Object> v = new LinkedHashMap<>();
		v.put("uid", Store.text(uid));
		v.put("key", name);
		v.put("value", value);
		s.table("case_values").add(v);
		return null;
	}

	/** The items the user has not filled: the required ones only, or all. */
	static List<Map<String, Object>> missingItems(Store s, Object uid, boolean required) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> item : caseItems(s)) {
			if ((!required || "1".equals(Store.text(item.get("isMust")))) && caseValue(s, uid, Store.text(item.get("name"))).isEmpty()) {
				out.add(item);
			}
		}
		return out;
	}

	/** The option's name for its key, or null. */
	static String optionName(Map<String, Object> item, String key) {
		Object options = item.get("options");
		if (options instanceof List) {
			for (Object o : (List<?>) options) {
				if (o instanceof Map && Store.same(((Map<?, ?>) o).get("key"), key)) {
					return Store.text(((Map<?, ?>) o).get("value"));
				}
			}
		}
		return null;
	}

	/** The value as the user reads it: the text with its units, or the chosen options' names. */
	static String display(Map<String, Object> item, String value) {
		if (value.isEmpty() || !"1".equals(Store.text(item.get("type")))) {
			return value.isEmpty() ? "" : value + Store.text(item.get("units"));
		}
		List<String> names = new ArrayList<>();
		for (String k : value.split(",")) {
			String n = optionName(item, k.trim());
			if (n != null) {
				names.add(n);
			}
		}
		return String.join(",", names);
	}

	/**
	 * One item as the app's CaseDetails reads it: key = the title, name = the field to save under; a typed item
	 * (type "0") has its text in value; a choice (type "1") has its options in value and the chosen ones in
	 * choose, {value, key} in that order (the app takes the text between the first "=" and ", key").
	 */
	private static Map<String, Object> caseDetails(Map<String, Object> item, String value) {
		Map<String, Object> m = map("key", Store.text(item.get("key")), "name", Store.text(item.get("name")),
				"type", Store.text(item.get("type")), "isMulti", Store.text(item.get("isMulti")),
				"isMust", Store.text(item.get("isMust")), "units", Store.text(item.get("units")),
				"order", Store.text(item.get("order")), "subtype", Store.text(item.get("subtype")));
		if ("1".equals(Store.text(item.get("type")))) {
			List<Object> options = new ArrayList<>();
			Object o = item.get("options");
			if (o instanceof List) {
				for (Object op : (List<?>) o) {
					Map<?, ?> opm = (Map<?, ?>) op;
					options.add(map("key", Store.text(opm.get("key")), "value", Store.text(opm.get("value"))));
				}
			}
			m.put("value", options);
			m.put("choose", value.isEmpty() ? null : map("value", display(item, value), "key", value));
		} else {
			m.put("value", value);
			m.put("choose", null);
		}
		return m;
	}

	/** Drugs as rows of text fields. */
	static List<Map<String, Object>> drugs(Object list) {
		List<Map<String, Object>> out = new ArrayList<>();
		if (list instanceof List) {
			for (Object o : (List<?>) list) {
				Map<?, ?> d = (Map<?, ?>) o;
				out.add(map("drugs_code", Store.text(d.get("drugs_code")), "drugs_name", Store.text(d.get("drugs_name")),
						"drugs_does", Store.text(d.get("drugs_does")), "drugs_frequent", Store.text(d.get("drugs_frequent"))));
			}
		}
		return out;
	}

	/** Drugs in one line, as the app's own lists write them: name/frequency/dose粒（片）; */
	static String drugsText(Object list) {
		StringBuilder sb = new StringBuilder();
		for (Map<String, Object> d : drugs(list)) {
			sb.append(d.get("drugs_name")).append("/").append(d.get("drugs_frequent")).append("/").append(d.get("drugs_does")).append("粒（片）;");
		}
		return sb.toString();
	}

	private static List<?> list(Store s, String key) {
		return s.data.has(key) ? Backend.GSON.fromJson(s.data.get(key), List.class) : Arrays.asList();
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}
}
