/*
 * Part of the backend replacement (see Backend): the forum. Posts (pinned first, then newest), likes,
 * pinning (for accounts with qx "1"), deleting (the author or qx "1"), replies, and image uploads.
 */
package cn.evdevan.gxy.backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ForumRoutes {
	static final int PAGE = 10;

	private ForumRoutes() {
	}

	static void install(Backend b) {
		final Store s = b.store;

		// the forum passes userid (the viewer); "my posts" passes uid (only that user's posts)
		b.route("/online/picon/getAllPublish", r -> {
			Map<String, Object> viewer = s.account(r);
			String only = r.p("uid");
			List<Map<String, Object>> posts = new ArrayList<>();
			for (Map<String, Object> p : s.table("posts")) {
				if (only.isEmpty() || Store.same(p.get("userid"), only)) {
					posts.add(p);
				}
			}
			posts.sort((x, y) -> {
				int c = Store.text(y.get("zd")).compareTo(Store.text(x.get("zd")));
				return c != 0 ? c : Store.text(y.get("add_time")).compareTo(Store.text(x.get("add_time")));
			});
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> p : Store.page(posts, r.i("page_nums", 1), PAGE)) {
				list.add(item(s, p, viewer));
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("list", list);
			return Store.reply("0", "查询成功", m);
		});

		// code "0" done; "1" already liked / not liked
		b.route("/online/picon/addZan", r -> {
			Map<String, Object> a = s.account(r);
			Map<String, Object> p = s.find("posts", "id", r.p("id"));
			if (a == null || p == null) {
				return Store.reply("2", "帖子不存在", "");
			}
			List<String> zan = texts(p.get("zan"));
			if (zan.contains(Store.text(a.get("uid")))) {
				return Store.reply("1", "您已经赞过了", "");
			}
			zan.add(Store.text(a.get("uid")));
			p.put("zan", zan);
			return Store.reply("0", "点赞成功", "");
		});

		b.route("/online/picon/cacelZan", r -> {
			Map<String, Object> a = s.account(r);
			Map<String, Object> p = s.find("posts", "id", r.p("id"));
			if (a == null || p == null) {
				return Store.reply("2", "帖子不存在", "");
			}
			List<String> zan = texts(p.get("zan"));
			if (!zan.remove(Store.text(a.get("uid")))) {
				return Store.reply("1", "您还没有赞过", "");
			}
			p.put("zan", zan);
			return Store.reply("0", "已取消点赞", "");
		});

		b.route("/online/picon/topBbsPublish", r -> pin(s, r, "1"));
		b.route("/online/picon/cancelTopBbsPublish", r -> pin(s, r, "0"));

		b.route("/online/picon/delPublish", r -> {
			Map<String, Object> a = s.account(r);
			Map<String, Object> p = s.find("posts", "id", r.p("id"));
			if (a == null || p == null) {
				return Store.reply("1", "帖子不存在", "");
			}
			if (!Store.same(p.get("userid"), a.get("uid")) && !"1".equals(Store.text(a.get("qx")))) {
				return Store.reply("1", "无权删除该帖子", "");
			}
			s.table("posts").remove(p);
			s.table("replies").removeAll(s.where("replies", "mid", p.get("id")));
			return Store.reply("0", "删除成功", "");
		});

		// id = the post; replies oldest first
		b.route("/online/picon/getReplyById", r -> {
			List<Map<String, Object>> replies = s.where("replies", "mid", r.p("id"));
			replies.sort((x, y) -> Store.text(x.get("hf_time")).compareTo(Store.text(y.get("hf_time"))));
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> h : Store.page(replies, r.i("page_nums", 1), PAGE)) {
				Map<String, Object> u = s.find("accounts", "uid", h.get("userid"));
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("id", Store.text(h.get("id")));
				m.put("mid", Store.text(h.get("mid")));
				m.put("userid", Store.text(h.get("userid")));
				m.put("user_name", u == null ? "" : Store.text(u.get("name")));
				m.put("user_img", u == null ? "" : Store.text(u.get("img")));
				m.put("content", Store.text(h.get("content")));
				m.put("hf_time", Store.text(h.get("hf_time")));
				list.add(m);
			}
			Map<String, Object> reply = new LinkedHashMap<>();
			reply.put("list", list);
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("reply", reply);
			m.put("hf_nums", String.valueOf(replies.size()));
			return Store.reply("0", "查询成功", m);
		});

		// mid = the post, uid = the author, content(b)
		b.route("/online/picon/addReply", r -> {
			Map<String, Object> a = s.account(r);
			Map<String, Object> p = s.find("posts", "id", r.p("mid"));
			if (a == null || p == null) {
				return Store.reply("1", "帖子不存在", "");
			}
			if (r.p("content").trim().isEmpty()) {
				return Store.reply("1", "回复内容不能为空", "");
			}
			Map<String, Object> h = new LinkedHashMap<>();
			h.put("id", s.nextId());
			h.put("mid", Store.text(p.get("id")));
			h.put("userid", Store.text(a.get("uid")));
			h.put("content", r.p("content"));
			h.put("hf_time", Store.now("yyyy-MM-dd HH:mm:ss"));
			s.table("replies").add(h);
			return Store.reply("0", "回复成功", "");
		});

		b.route("/online/picon/delReply", r -> {
			Map<String, Object> a = s.account(r);
			Map<String, Object> h = s.find("replies", "id", r.p("id"));
			if (a == null || h == null) {
				return Store.reply("1", "回复不存在", "");
			}
			if (!Store.same(h.get("userid"), a.get("uid")) && !"1".equals(Store.text(a.get("qx")))) {
				return Store.reply("1", "无权删除该回复", "");
			}
			s.table("replies").remove(h);
			return Store.reply("0", "删除成功", "");
		});

		// imgdata(b) = Base64 images, each followed by ","; result = their URLs joined by ","
		b.route("/online/picon/uploadImages", r -> {
			if (s.account(r) == null) {
				return Store.reply("1", "登录已失效，请重新登录", "");
			}
			StringBuilder urls = new StringBuilder();
			for (String one : r.p("imgdata").split(",")) {
				if (one.trim().isEmpty()) {
					continue;
				}
				String path = s.keepImage(one, "/upload/bbs");
				if (path == null) {
					return Store.reply("1", "图片格式不正确", "");
				}
				urls.append(urls.length() == 0 ? "" : ",").append(Store.url(path));
			}
			if (urls.length() == 0) {
				return Store.reply("1", "没有收到图片", "");
			}
			return Store.reply("0", "上传成功", urls.toString());
		});

		// imgdata = the URLs uploadImages gave; is_nm "0" = anonymous, "1" = named
		b.route("/online/picon/addPublish", r -> {
			Map<String, Object> a = s.account(r);
			if (a == null) {
				return Store.reply("1", "登录已失效，请重新登录", "");
			}
			if (r.p("content").trim().isEmpty()) {
				return Store.reply("1", "请填写发布内容", "");
			}
			List<String> img = new ArrayList<>();
			for (String u : r.p("imgdata").split(",")) {
				if (!u.trim().isEmpty()) {
					img.add(u.trim());
				}
			}
			Map<String, Object> p = new LinkedHashMap<>();
			p.put("id", s.nextId());
			p.put("userid", Store.text(a.get("uid")));
			p.put("content", r.p("content"));
			p.put("img", img);
			p.put("is_nm", "0".equals(r.p("is_nm")) ? "0" : "1");
			p.put("add_time", Store.now("yyyy-MM-dd HH:mm:ss"));
			p.put("zd", "0");
			p.put("zan", new ArrayList<String>());
			s.table("posts").add(p);
			return Store.reply("0", "发布成功", "");
		});
	}

	/** id = the post, user = the caller; only accounts with qx "1" pin. */
	private static Object pin(Store s, Backend.Req r, String zd) {
		Map<String, Object> a = s.account(r);
		if (a == null) {
			a = s.find("accounts", "uid", r.p("user"));
		}
		Map<String, Object> p = s.find("posts", "id", r.p("id"));
		if (a == null || p == null) {
			return Store.reply("1", "帖子不存在", "");
		}
		if (!"1".equals(Store.text(a.get("qx")))) {
			return Store.reply("1", "无权操作", "");
		}
		p.put("zd", zd);
		return Store.reply("0", "1".equals(zd) ? "置顶成功" : "已取消置顶", "");
	}

	/** A post as the list shows it to the viewer. */
	private static Map<String, Object> item(Store s, Map<String, Object> p, Map<String, Object> viewer) {
		Map<String, Object> u = s.find("accounts", "uid", p.get("userid"));
		boolean anonymous = "0".equals(Store.text(p.get("is_nm")));
		List<String> zan = texts(p.get("zan"));
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", Store.text(p.get("id")));
		m.put("userid", Store.text(p.get("userid")));
		m.put("user_name", anonymous ? "匿名用户" : u == null ? "" : Store.text(u.get("name")));
		m.put("user_img", anonymous || u == null ? "" : Store.text(u.get("img")));
		m.put("content", Store.text(p.get("content")));
		m.put("img", texts(p.get("img")));
		m.put("now_", ago(Store.text(p.get("add_time"))));
		m.put("hf_nums", String.valueOf(s.where("replies", "mid", p.get("id")).size()));
		m.put("zanCount", zan.size());
		m.put("iszan", viewer != null && zan.contains(Store.text(viewer.get("uid"))) ? "1" : "0");
		m.put("zd", "1".equals(Store.text(p.get("zd"))) ? "1" : "0");
		m.put("qx", viewer != null && "1".equals(Store.text(viewer.get("qx"))) ? "1" : "0");
		return m;
	}

	private static List<String> texts(Object o) {
		List<String> out = new ArrayList<>();
		if (o instanceof List) {
			for (Object e : (List<?>) o) {
				out.add(Store.text(e));
			}
		}
		return out;
	}

	/** "刚刚", "5分钟前", "3小时前", else the date and time. */
	private static String ago(String time) {
		String full = time.length() == 16 ? time + ":00" : time;
		try {
			long t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(full).getTime();
			long min = (System.currentTimeMillis() - t) / 60000;
			if (min < 1) {
				return "刚刚";
			} else if (min < 60) {
				return min + "分钟前";
			} else if (min < 24 * 60) {
				return min / 60 + "小时前";
			}
		} catch (ParseException e) {
			return time;
		}
		return time.length() > 16 ? time.substring(0, 16) : time;
	}
}
