/*
 * Part of the backend replacement (see Backend): my drugs and my devices. The user's drug courses (table
 * "drugs": uid, medic_id, pres_name, drugs [{drugs_code, drugs_name, drugs_does, drugs_frequent}], begin_time,
 * high, low, is_current "1" = still taken, msg_alert, remark, add_time), the drug barcodes, the device models
 * and the user's bound devices (table "devices": uid, d_type, device_imei, device_sn, device_phone,
 * validateDate, add_date).
 */
package cn.evdevan.gxy.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class DeviceDrugRoutes {
	static final int PAGE = 10;

	private DeviceDrugRoutes() {
	}

	static void install(Backend b) {
		final Store s = b.store;

		// uid, page_nums; newest first
		b.route("/online/drugs/getMyDrugsList", r -> {
			Map<String, Object> a = s.account(r);
			if (a == null) {
				return Store.reply("1", "登录已失效，请重新登录", null);
			}
			List<Map<String, Object>> mine = s.where("drugs", "uid", a.get("uid"));
			mine.sort((x, y) -> Store.text(y.get("add_time")).compareTo(Store.text(x.get("add_time"))));
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> d : Store.page(mine, r.i("page_nums", 1), PAGE)) {
				list.add(LookRoutes.map("medic_id", Store.text(d.get("medic_id")), "pres_name", Store.text(d.get("pres_name")),
						"drugs", LookRoutes.drugs(d.get("drugs")), "begin_time", Store.text(d.get("begin_time")),
						"high", Store.text(d.get("high")), "low", Store.text(d.get("low")),
						"is_current", Store.text(d.get("is_current")), "remark", Store.text(d.get("remark"))));
			}
			return Store.reply("0", "查询成功", LookRoutes.map("list", list));
		});

		b.route("/online/drugs/delMedic", r -> {
			Map<String, Object> a = s.account(r);
			Map<String, Object> d = s.find("drugs", "medic_id", r.p("medic_id"));
			if (a == null || d == null || !Store.same(d.get("uid"), a.get("uid"))) {
				return Store.reply("1", "用药记录不存在", "");
			}
			s.table("drugs").remove(d);
			return Store.reply("0", "删除成功", "");
		});

		// uid, remark(b), is_current ("0" = stopped), high, low, msg_alert, begin_date,
		// pres(b) = "code|name|when|dose $ code|name|when|dose" (when: 0 morning, 4 morning and evening, 3 three times)
		b.route("/online/drugs/addMyDrugs", r -> {
			Map<String, Object> a = s.account(r);
			if (a == null) {
				return Store.reply("1", "登录已失效，请重新登录", "");
			}
			List<Map<String, Object>> drugs = new ArrayList<>();
			for (String one : r.p("pres").split("\\$")) {
				String[] f = one.trim().split("\\|");
				if (f.length < 4 || f[1].trim().isEmpty()) {
					continue;
				}
				drugs.add(LookRoutes.map("drugs_code", f[0].trim(), "drugs_name", f[1].trim(),
						"drugs_does", f[3].trim(), "drugs_frequent", when(f[2].trim())));
			}
			if (drugs.isEmpty()) {
				return Store.reply("1", "请添加药品", "");
			}
			if (!r.p("begin_date").trim().matches("\\d{4}-\\d{2}-\\d{2}")) {
				return Store.reply("1", "请选择开始用药时间", "");
			}
			List<String> names = new ArrayList<>();
			for (Map<String, Object> d : drugs) {
				names.add(Store.text(d.get("drugs_name")));
			}
			Map<String, Object> row = addCourse(s, a.get("uid"), String.join("、", names), drugs, r.p("begin_date").trim(), r.p("remark"));
			row.put("is_current", "1".equals(r.p("is_current")) ? "1" : "0");
			row.put("high", r.p("high"));
			row.put("low", r.p("low"));
			row.put("msg_alert", r.p("msg_alert"));
			return Store.reply("0", "添加成功", "");
		});

		// token, uid; every device model, isbind "1" with the user's device in it
		b.route("/online/kang/getMyDeviceList", r -> {
			Map<String, Object> a = s.account(r);
			if (a == null) {
				return Store.reply("1", "登录已失效，请重新登录", null);
			}
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> model : s.table("device_models")) {
				Map<String, Object> bound = binding(s, a.get("uid"), model.get("id"));
				out.add(LookRoutes.map("id", Store.text(model.get("id")), "device_name", Store.text(model.get("device_name")),
						"device_imei", bound == null ? "" : Store.text(bound.get("device_imei")),
						"d_img", Store.text(model.get("d_img")), "type", Store.text(model.get("type")),
						"isbind", bound == null ? "0" : "1", "device_des", Store.text(model.get("device_des"))));
			}
			return Store.reply("0", "查询成功", out);
		});

		// uid, type = the kind of model ("0" = the network cuff); the user's device of that kind
		b.route("/online/kang/getDeviceInfo", r -> {
			Map<String, Object> a = s.account(r);
			if (a == null) {
				return Store.reply("1", "登录已失效，请重新登录", null);
			}
			for (Map<String, Object> d : s.where("devices", "uid", a.get("uid"))) {
				Map<String, Object> model = s.find("device_models", "id", d.get("d_type"));
				if (model != null && Store.same(model.get("type"), r.p("type").isEmpty() ? "0" : r.p("type"))) {
					return Store.reply("0", "查询成功", LookRoutes.map("add_date", Store.text(d.get("add_date")),
							"device_imei", Store.text(d.get("device_imei")), "device_phone", Store.text(d.get("device_phone")),
							"device_sn", Store.text(d.get("device_sn")), "user_id", Store.text(d.get("uid")),
							"validateDate", Store.text(d.get("validateDate"))));
				}
			}
			return Store.reply("1", "您还没有绑定该设备", null);
		});

		// uid, d_type = the model, device_str = the QR code's text (network cuff) or the Bluetooth address
		b.route("/online/kang/bindDevice", r -> {
			Map<String, Object> a = s.account(r);
			if (a == null) {
				return Store.reply("1", "登录已失效，请重新登录", "");
			}
			Map<String, Object> model = s.find("device_models", "id", r.p("d_type"));
			String str = r.p("device_str").trim();
			if (model == null) {
				return Store.reply("1", "设备类型不存在", "");
			}
			if (str.isEmpty()) {
				return Store.reply("1", "设备编号不能为空", "");
			}
			if (binding(s, a.get("uid"), model.get("id")) != null) {
				return Store.reply("1", "您已绑定该类设备，请先解除绑定", "");
			}
			Map<String, Object> d = new LinkedHashMap<>();
			d.put("uid", Store.text(a.get("uid")));
			d.put("d_type", Store.text(model.get("id")));
			if ("2".equals(Store.text(model.get("type")))) {
				d.put("device_imei", str);
				d.put("device_sn", "");
				d.put("device_phone", "");
				d.put("validateDate", "");
			} else {
				Map<String, Object> code = s.find("device_codes", "qr", str);
				if (code == null) {
					code = s.find("device_codes", "device_imei", str);
				}
				if (code == null || !Store.same(code.get("d_type"), model.get("id"))) {
					return Store.reply("1", "无效的设备二维码", "");
				}
				d.put("device_imei", Store.text(code.get("device_imei")));
				d.put("device_sn", Store.text(code.get("device_sn")));
				d.put("device_phone", Store.text(code.get("device_phone")));
				d.put("validateDate", Store.text(code.get("validateDate")));
			}
			for (Map<String, Object> other : s.where("devices", "device_imei", d.get("device_imei"))) {
				if (!Store.same(other.get("uid"), a.get("uid"))) {
					return Store.reply("1", "该设备已被其他用户绑定", "");
				}
			}
			d.put("add_date", Store.now("yyyy-MM-dd"));
			s.table("devices").add(d);
			return Store.reply("0", "绑定成功", "");
		});

		b.route("/online/kang/releaseDevice", r -> {
			Map<String, Object> a = s.account(r);
			if (a == null) {
				return Store.reply("1", "登录已失效，请重新登录", "");
			}
			for (Map<String, Object> d : s.where("devices", "uid", a.get("uid"))) {
				if (Store.same(d.get("device_imei"), r.p("device_imei"))) {
					s.table("devices").remove(d);
					return Store.reply("0", "解除绑定成功", "");
				}
			}
			return Store.reply("1", "没有找到该设备", "");
		});

		// bc = the barcode read; the drug's name from the data file's "barcodes"
		b.route("/online/querybarcode/findBarCode", r -> {
			Map<String, Object> bc = s.find("barcodes", "bc", r.p("bc").trim());
			if (bc == null) {
				return Store.reply("1", "没有找到该条码对应的药品", null);
			}
			return Store.reply("0", "查询成功", LookRoutes.map("brandName", Store.text(bc.get("brandName"))));
		});
	}

	/** The user's device of the model, or null. */
	private static Map<String, Object> binding(Store s, Object uid, Object model) {
		for (Map<String, Object> d : s.where("devices", "uid", uid)) {
			if (Store.same(d.get("d_type"), model)) {
				return d;
			}
		}
		return null;
	}

	/** The app's codes for when a drug is taken, as text. */
	private static String when(String code) {
		switch (code) {
		case "4":
			return "早晚";
		case "3":
			return "早中晚";
		default:
			return "早";
		}
	}

	/** Adds a drug course the user is taking from the day ("" = today); its row. */
	static Map<String, Object> addCourse(Store s, Object uid, String name, List<Map<String, Object>> drugs, String begin, String remark) {
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("uid", Store.text(uid));
		row.put("medic_id", s.nextId());
		row.put("pres_name", name);
		row.put("drugs", drugs);
		row.put("begin_time", begin.isEmpty() ? Store.now("yyyy-MM-dd") : begin);
		row.put("high", "");
		row.put("low", "");
		row.put("is_current", "1");
		row.put("msg_alert", "0");
		row.put("remark", remark);
		row.put("add_time", Store.now("yyyy-MM-dd HH:mm:ss"));
		s.table("drugs").add(row);
		return row;
	}
}
