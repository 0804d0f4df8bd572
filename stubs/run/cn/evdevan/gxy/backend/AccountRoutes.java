/*
 * Part of the backend replacement (see Backend): accounts. The update check, SMS codes, login by password
 * or SMS code, registration, password reset and change.
 */
package cn.evdevan.gxy.backend;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

final class AccountRoutes {
	/** An SMS code is good for ten minutes. */
	static final long SMS_VALID_MS = 10 * 60 * 1000L;

	private static final SecureRandom RANDOM = new SecureRandom();

	private AccountRoutes() {
	}

	static void install(Backend b) {
		final Store s = b.store;

		// code = the installed versionCode (ContactUs sends the versionName instead)
		b.route("/online/comm/getNewVersionApk", r -> {
			JsonObject v = s.data.getAsJsonObject("app_version");
			String code = r.p("code").trim();
			boolean newer;
			if (code.matches("\\d+")) {
				newer = v.get("code").getAsLong() > Long.parseLong(code);
			} else {
				newer = compareNames(v.get("name").getAsString(), code) > 0;
			}
			Map<String, Object> u = new LinkedHashMap<>();
			u.put("flag", newer ? "1" : "0");
			u.put("version", v.get("name").getAsString());
			u.put("remark", newer ? v.get("remark").getAsString() : "已是最新版本");
			u.put("apk_url", newer ? Store.url(v.get("apk").getAsString()) : "");
			return Store.reply("0", "查询成功", u);
		});

		// type=1: the phone must have an account (login, reset); no type: it must not (registration)
		b.route("/online/user/sendSms", r -> {
			String phone = r.p("phone").trim();
			if (!phone.matches("1\\d{10}")) {
				return Store.reply("1", "手机号格式不正确", "");
			}
			boolean registered = s.find("accounts", "phone", phone) != null;
			if ("1".equals(r.p("type")) && !registered) {
				return Store.reply("1", "该手机号尚未注册", "");
			}
			if (r.p("type").isEmpty() && registered) {
				return Store.reply("1", "该手机号已注册", "");
			}
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			Map<String, Object> row = s.find("sms", "phone", phone);
			if (row == null) {
				row = new LinkedHashMap<>();
				row.put("phone", phone);
				s.table("sms").add(row);
			}
			row.put("code", code);
			row.put("time", System.currentTimeMillis());
			Backend.log("SMS to " + phone + ": verification code " + code);
			return Store.reply("0", "验证码已发送", "");
		});

		// login_type 1: un + up = MD5("online_medical" + MD5(pwd)); login_type 2: un = phone + the SMS code
		b.route("/online/user/login", r -> {
			String un = r.p("un").trim();
			Map<String, Object> a = s.find("accounts", "phone", un);
			if ("2".equals(r.p("login_type"))) {
				if (a == null) {
					return Store.reply("1", "该手机号尚未注册", null);
				}
				if (!takeSmsCode(s, un, r.p("code"))) {
					return Store.reply("1", "验证码错误或已过期", null);
				}
			} else if (a == null || !Store.md5("online_medical" + Store.text(a.get("pwd_md5"))).equalsIgnoreCase(r.p("up").trim())) {
				return Store.reply("1", "用户名或密码错误", null);
			}
			a.put("token", UUID.randomUUID().toString().replace("-", ""));
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("token", a.get("token"));
			m.put("userid", Store.text(a.get("uid")));
			m.put("name", Store.text(a.get("name")));
			m.put("img", Store.text(a.get("img")));
			m.put("pwd", Store.text(a.get("pwd_md5")));
			return Store.reply("0", "登录成功", m);
		});

		// the logged-in user's IM token {code, rong_token}, made once an account; token and uid name the same account
		b.route("/online/user/getRongToken", r -> {
			Map<String, Object> a = s.find("accounts", "token", r.p("token"));
			if (r.p("token").isEmpty() || a == null || !Store.same(a.get("uid"), r.p("uid"))) {
				return Store.reply("1", "用户不存在", null);
			}
			a.putIfAbsent("rong_token", UUID.randomUUID().toString().replace("-", ""));
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("code", "0");
			m.put("rong_token", a.get("rong_token"));
			return m;
		});

		// up = MD5(pwd); kept as it is, login compares MD5("online_medical" + it)
		b.route("/online/user/register", r -> {
			String phone = r.p("phone").trim();
			if (!phone.matches("1\\d{10}")) {
				return Store.reply("1", "手机号格式不正确", "");
			}
			if (s.find("accounts", "phone", phone) != null) {
				return Store.reply("1", "该手机号已注册", "");
			}
			if (!r.p("up").matches("[0-9a-fA-F]{32}")) {
				return Store.reply("1", "密码不能为空", "");
			}
			if (!takeSmsCode(s, phone, r.p("code"))) {
				return Store.reply("1", "验证码错误或已过期", "");
			}
			Map<String, Object> a = new LinkedHashMap<>();
			a.put("uid", s.nextId());
			a.put("phone", phone);
			a.put("pwd_md5", r.p("up").toLowerCase());
			a.put("name", r.p("name"));
			a.put("token", "");
			a.put("img", "");
			a.put("balance", "0.00");
			a.put("points", 0);
			a.put("qx", "0");
			a.put("province", r.p("province"));
			a.put("city", r.p("city"));
			a.put("area", r.p("area"));
			a.put("certificate", "");
			a.put("edu", "");
			a.put("job", "");
			a.put("email", "");
			a.put("address", "");
			a.put("min_pay", "");
			a.put("max_pay", "");
			a.put("sign_days", 0);
			a.put("last_sign", "");
			a.put("awarded", "");
			s.table("accounts").add(a);
			return Store.reply("0", "注册成功", "");
		});

		// password = MD5(new pwd), smscode = the SMS code sent to mobile
		b.route("/online/pcweb/user/resetPassWord", r -> {
			String phone = r.p("mobile").trim();
			Map<String, Object> a = s.find("accounts", "phone", phone);
			if (a == null) {
				return Store.reply("1", "该手机号尚未注册", "");
			}
			if (!r.p("password").matches("[0-9a-fA-F]{32}")) {
				return Store.reply("1", "密码不能为空", "");
			}
			if (!takeSmsCode(s, phone, r.p("smscode"))) {
				return Store.reply("1", "验证码错误或已过期", "");
			}
			a.put("pwd_md5", r.p("password").toLowerCase());
			a.put("token", "");
			return Store.reply("0", "密码重置成功，请重新登录", "");
		});

		// old_password and new_password are MD5(pwd)
		b.route("/online/patients/updatePassword", r -> {
			Map<String, Object> a = s.account(r);
			if (a == null) {
				return Store.reply("1", "登录已失效，请重新登录", "");
			}
			if (!Store.text(a.get("pwd_md5")).equalsIgnoreCase(r.p("old_password").trim())) {
				return Store.reply("1", "原密码错误", "");
			}
			if (!r.p("new_password").matches("[0-9a-fA-F]{32}")) {
				return Store.reply("1", "新密码不能为空", "");
			}
			a.put("pwd_md5", r.p("new_password").toLowerCase());
			return Store.reply("0", "密码修改成功", "");
		});
	}

	/** True when the code is the one last sent to the phone, within its time; it is then used up. */
	static boolean takeSmsCode(Store s, String phone, String code) {
		Map<String, Object> row = s.find("sms", "phone", phone);
		if (row == null || code.trim().isEmpty() || !Store.text(row.get("code")).equals(code.trim())) {
			return false;
		}
		if (System.currentTimeMillis() - Store.number(row.get("time")) > SMS_VALID_MS) {
			return false;
		}
		s.table("sms").remove(row);
		return true;
	}

	/** Compares dotted version names ("1.10" > "1.9"). */
	static int compareNames(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length ? Store.number(x[i]) : 0, q = i < y.length ? Store.number(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}
}
