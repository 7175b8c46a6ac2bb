// Replacement for the user server (a sign-in service at a fixed address that can't be reached from
// here): a plain stand-in that keeps the accounts it is given in memory, so register, SMS code,
// login, profile, profile update, head picture, password reset, notices and the points-mall link
// run through the app's code. The captcha is a placeholder and its code is not checked.
package replacement.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import com.google.gson.JsonObject;

import static replacement.server.Network.map;

final class Users {
	static final String[] FIELDS = { "user_phone", "user_email", "user_firstname", "nickname", "description", "age", "sex", "idcard" };

	static final class Account {
		String uid, login, pass, token = "";
		int integral;
		byte[] pic;
		final Map<String, String> profile = new LinkedHashMap<>();
	}

	private final ReplacementServer server;
	final Map<String, Account> accounts = new ConcurrentHashMap<>(); // by login (phone)
	final Map<String, String> codes = new ConcurrentHashMap<>(); // phone -> SMS code
	private final Map<String, Account> sessions = new ConcurrentHashMap<>();

	Users(ReplacementServer server) {
		this.server = server;
	}

	private static Map<String, Object> fail(int code, String msg) {
		return map("code", code, "msg", msg);
	}

	/** The account of the session cookie, or of uid and token when given. */
	private Account current(ReplacementServer.Req r) {
		Account a = byUid(r.get("uid"));
		if (a != null && !a.token.isEmpty() && a.token.equals(r.get("token")))
			return a;
		String sid = r.cookie("PHPSESSID");
		return sid == null ? null : sessions.get(sid);
	}

	Object answer(ReplacementServer.Req r) throws Exception {
		if (r.path.startsWith("/user/headpic")) {
			Account a = byUid(r.get("uid"));
			return a == null || a.pic == null ? null : new ReplacementServer.Raw(200, "image/png", a.pic);
		}
		if (r.path.startsWith("/user/mall")) {
			Account a = byUid(r.get("uid"));
			return a == null ? null : ReplacementServer.Raw.html("积分商城", "<p>用户 " + ReplacementServer.esc(a.login) + " 可用积分 " + a.integral + "</p>");
		}
		if (r.form.containsKey("duiba")) {
			Account a = current(r);
			return a == null ? fail(-1, "请先登录")
					: map("code", 0, "url", server.userUrl() + "mall?uid=" + a.uid + "&credits=" + a.integral + "&timestamp=" + System.currentTimeMillis());
		}
		String phone = r.get("phone"), login = r.get("user_login");
		Account a;
		switch (r.get("action")) {
		case "check_code":
			if (phone.isEmpty())
				return fail(1, "手机号不能为空");
			codes.put(phone, String.format("%06d", ThreadLocalRandom.current().nextInt(1000000)));
			System.out.println("replacement server: SMS code for " + phone + " is " + codes.get(phone));
			return map("code", 0, "msg", "验证码已发送");
		case "register":
			if (login.isEmpty() || r.get("user_pass").isEmpty())
				return fail(1, "手机号和密码不能为空");
			if (accounts.containsKey(login))
				return fail(2, "该手机号已注册");
			if (!r.get("code").equals(codes.get(login)))
				return fail(3, "短信验证码错误");
			codes.remove(login);
			a = new Account();
			a.uid = "" + (accounts.size() + 1);
			a.login = login;
			a.pass = r.get("user_pass");
			a.integral = server.data.get("signupIntegral").getAsInt();
			for (String f : FIELDS)
				a.profile.put(f, "");
			a.profile.put("user_phone", login);
			a.profile.put("user_email", r.get("user_email"));
			accounts.put(login, a);
			return map("code", 0, "msg", "注册成功");
		case "login":
			a = accounts.get(login);
			if (a == null)
				return fail(1, "用户不存在");
			if (!a.pass.equals(r.get("password")))
				return fail(2, "密码错误");
			a.token = UUID.randomUUID().toString().replace("-", "");
			String sid = UUID.randomUUID().toString().replace("-", "");
			sessions.put(sid, a);
			r.ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + sid + "; Path=/");
			return map("code", 0, "uid", a.uid, "token", a.token);
		case "user":
			a = current(r);
			if (a == null)
				return fail(-1, "未登录");
			Map<String, Object> u = map("ID", a.uid, "user_login", a.login);
			u.putAll(a.profile);
			u.put("integral", a.integral);
			u.put("headpic", a.pic == null ? "" : server.userUrl() + "headpic?uid=" + a.uid);
			return u;
		case "updateuser":
			a = current(r);
			if (a == null)
				return fail(-1, "请先登录");
			for (String f : FIELDS)
				if (!r.get(f).isEmpty())
					a.profile.put(f, r.get(f));
			if (!r.get("user_pass").isEmpty())
				a.pass = r.get("user_pass");
			return map("code", 0, "msg", "修改成功");
		case "updateuserpic":
			a = current(r);
			if (a == null)
				return fail(-1, "请先登录");
			if (r.file == null || r.file.length == 0)
				return fail(1, "没有收到图片");
			a.pic = r.file;
			return ReplacementServer.Raw.text("上传成功"); // the app shows the answer text as it is
		case "updateuserpass1":
			a = accounts.get(phone);
			if (a == null)
				return fail(1, "该手机号未注册");
			if (!r.get("code").equals(codes.get(phone)))
				return fail(2, "短信验证码错误");
			if (r.get("user_pass").isEmpty())
				return fail(3, "密码不能为空");
			codes.remove(phone);
			a.pass = r.get("user_pass");
			return map("code", 0, "msg", "密码已重置");
		case "posts":
			if (r.get("id").isEmpty())
				return server.news(r.get("catid"));
			JsonObject n = server.newsItem(r.get("id"));
			return n == null ? fail(1, "公告不存在")
					: map("content", "<h3>" + ReplacementServer.esc(n.get("title").getAsString()) + "</h3><p>" + ReplacementServer.esc(n.get("content").getAsString()) + "</p>");
		default:
			return fail(1, "未知操作");
		}
	}

	private Account byUid(String uid) {
		for (Account a : accounts.values())
			if (a.uid.equals(uid))
				return a;
		return null;
	}
}
