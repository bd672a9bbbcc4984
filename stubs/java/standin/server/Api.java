// Stand-in for the app's backend, which can't be had: one handler per call the app makes
// (ConstantUtil), replying {"status","msg","data"} in the shape the app reads.
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Api {

    static final class Req {
        final String path, host;
        final Map<String, String> fields;
        final Map<String, Support.Part> files;

        Req(String path, String host, Map<String, String> fields, Map<String, Support.Part> files) {
            this.path = path;
            this.host = host;
            this.fields = fields;
            this.files = files;
        }

        String get(String name) {
            String v = fields.get(name);
            return v == null ? "" : v.trim();
        }
    }

    static final class Reply {
        final int code;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new HashMap<>();

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    interface Handler {
        Reply handle(Req r);
    }

    /** Thrown by auth() to answer with status "0". */
    private static final class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg, null, false, false);
        }
    }

    final Store s;
    final Map<String, Handler> routes = new LinkedHashMap<>();

    Api(Store store) {
        s = store;
        // Account
        routes.put("/Login/vertify", this::captcha);
        routes.put("/Login/registerCode", this::registerCode);
        routes.put("/Login/sendCode", this::sendCode);
        routes.put("/Login/register", this::register);
        routes.put("/Login/login", this::login);
        routes.put("/Login/checkCode", this::checkCode);
        routes.put("/Login/updatePwd", this::updatePwd);
        routes.put("/Login/deviceBind", this::deviceBind);
        routes.put("/User/changePwd", this::changePwd);
        routes.put("/Index/version", this::version);
        routes.put("/Index/download", this::download);
        // Profile and verification
        routes.put("/User/index", this::userIndex);
        routes.put("/User/info", this::userInfo);
        routes.put("/User/saveInfo", this::saveInfo);
        routes.put("/User/savePicture", this::savePicture);
        routes.put("/User/feedback", this::feedback);
        routes.put("/Prove/info", this::proveInfo);
        routes.put("/Prove/next", this::proveNext);
        routes.put("/Prove/submit", this::proveSubmit);
        routes.put("/Car/brands", this::carBrands);
        routes.put("/Car/series", this::carSeries);
        routes.put("/Car/models", this::carModels);
        routes.put("/Car/types", this::carTypes);
        // Bank card and money
        routes.put("/Bank/info", this::bankInfo);
        routes.put("/Bank/bind", this::bankBind);
        routes.put("/Bank/submit", this::bankSubmit);
        routes.put("/Money/withdrawInfo", this::withdrawInfo);
        routes.put("/Money/withdraw", this::withdraw);
        routes.put("/Money/income", this::income);
        routes.put("/Money/monthList", this::monthList);
        routes.put("/Money/finance", this::financeList);
        routes.put("/Money/rank", this::rank);
        // Home, adverts, orders, driving
        routes.put("/Index/home", this::home);
        routes.put("/Index/ads", this::homeAds);
        routes.put("/Goods/cities", this::cities);
        routes.put("/Goods/lists", this::adList);
        routes.put("/Goods/detail", this::adDetail);
        routes.put("/Order/submit", this::orderSubmit);
        routes.put("/Order/lists", this::orderList);
        routes.put("/Order/start", this::taskStart);
        routes.put("/Order/restart", this::taskRestart);
        routes.put("/Order/location", this::location);
        routes.put("/Order/record", this::taskRecord);
        routes.put("/Order/end", this::taskEnd);
        // Messages and pages
        routes.put("/Message/lists", this::messageList);
        routes.put("/Message/delete", this::messageDelete);
        routes.put("/Message/detail", this::messageDetail);
        routes.put("/Article/help", this::helpList);
        routes.put("/Article/detail", this::articlePage);
        routes.put("/Article/page", this::titlePage);
        // The back office's part (station installs the ad, staff approve a verification)
        routes.put("/Admin/confirmInstall", r -> confirmInstall(r.get("order_id")));
        routes.put("/Admin/approve", r -> approve(r.get("mobile")));
    }

    /** Runs a route; images under upload/ and images/ are served as files. */
    Reply handle(Req r) {
        Handler h = routes.get(r.path);
        try {
            if (h != null) return h.handle(r);
        } catch (Fail f) {
            return fail(f.getMessage());
        }
        String rel = r.path.substring(1);
        if (s.uploads.containsKey(rel)) return new Reply(200, imageType(rel), s.uploads.get(rel));
        if (rel.startsWith("images/") && rel.endsWith(".png")) return new Reply(200, "image/png", Support.placeholderPng(rel));
        return new Reply(404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    // ---- Replies ----

    static Reply ok(String msg, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("status", "1");
        o.put("msg", msg);
        o.put("data", data == null ? new JSONObject() : data);
        return json(o);
    }

    static Reply fail(String msg) {
        JSONObject o = new JSONObject(true);
        o.put("status", "0");
        o.put("msg", msg);
        o.put("data", new JSONObject());
        return json(o);
    }

    private static Reply json(JSONObject o) {
        return new Reply(200, "application/json; charset=UTF-8", o.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title) + "</title>"
                + "<style>body{font-family:sans-serif;padding:12px;line-height:1.6;color:#333}h3{color:#FF6D00}</style>"
                + "</head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
        return new Reply(200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static String imageType(String path) {
        return path.endsWith(".jpg") || path.endsWith(".jpeg") ? "image/jpeg" : "image/png";
    }

    /** The logged-in user; a frozen account is refused unless {@code frozenOk}. */
    private Store.User auth(Req r, boolean frozenOk) {
        Store.User u = s.byToken(r.get("token"));
        if (u == null) throw new Fail("请先登录");
        if (!frozenOk && u.level.equals("1")) throw new Fail("该账号已被冻结");
        return u;
    }

    private static int page(Req r) {
        return Math.max(1, Support.parseInt(r.get("page"), 1));
    }

    private static <T> List<T> slice(List<T> all, int page) {
        int from = (page - 1) * Store.PAGE_SIZE;
        if (from >= all.size()) return new ArrayList<>();
        return all.subList(from, Math.min(all.size(), from + Store.PAGE_SIZE));
    }

    private static boolean isMobile(String m) {
        return m.matches("1\\d{10}");
    }

    /** 15 digits, or 17 digits and the GB 11643 check character. */
    private static boolean isIdCard(String id) {
        if (id.matches("\\d{15}")) return true;
        if (!id.matches("\\d{17}[\\dXx]")) return false;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * weights[i];
        return Character.toUpperCase(id.charAt(17)) == "10X98765432".charAt(sum % 11);
    }

    private static boolean pwdOk(String p) {
        return p.length() >= 6 && p.length() <= 16;
    }

    private JSONObject account(Store.User u) {
        return obj("token", u.token, "user_id", u.id, "name", u.username, "level", u.level,
                "head", u.headPic, "mobile", u.mobile);
    }

    // ---- Account ----

    private Reply captcha(Req r) {
        String device = r.get("device_no");
        if (device.isEmpty()) return new Reply(400, "text/plain; charset=UTF-8", "device_no".getBytes(StandardCharsets.UTF_8));
        String text = Support.captchaText();
        s.captchas.put(device, text);
        System.out.println("CAPTCHA " + device + " " + text);
        Reply reply = new Reply(200, "image/png", Support.captchaPng(text));
        reply.headers.put("Cache-Control", "no-store");
        return reply;
    }

    private Reply registerCode(Req r) {
        String mobile = r.get("mobile");
        if (!isMobile(mobile)) return fail("请输入正确的手机号码");
        if (!s.captchaOk(r.get("device_no"), r.get("vertify"))) return fail("图形验证码错误");
        if (s.byDevice(r.get("device_no")) != null) return fail("该设备已注册过账号");
        if (s.byMobile(mobile) != null) return fail("该手机号已注册");
        s.sendSms(mobile, Store.SMS_REGISTER);
        return ok("验证码已发送", null);
    }

    private Reply sendCode(Req r) {
        String mobile = r.get("mobile");
        if (!isMobile(mobile)) return fail("请输入正确的手机号码");
        if (!s.captchaOk(r.get("device_no"), r.get("vertify"))) return fail("图形验证码错误");
        if (s.byMobile(mobile) == null) return fail("该手机号未注册");
        s.sendSms(mobile, Store.SMS_ACCOUNT);
        return ok("验证码已发送", null);
    }

    private Reply register(Req r) {
        String mobile = r.get("mobile"), device = r.get("device_no"), pwd = r.get("password");
        if (mobile.isEmpty() || r.get("vertify").isEmpty() || r.get("code").isEmpty() || pwd.isEmpty() || device.isEmpty())
            return fail("请输入完整信息！");
        if (!isMobile(mobile)) return fail("请输入正确的手机号码");
        if (s.byDevice(device) != null) return fail("该设备已注册过账号");
        if (s.byMobile(mobile) != null) return fail("该手机号已注册");
        if (!s.captchaOk(device, r.get("vertify"))) return fail("图形验证码错误");
        if (!pwdOk(pwd)) return fail("请输入6-16位密码！");
        if (!s.useSms(mobile, Store.SMS_REGISTER, r.get("code"))) return fail("短信验证码错误或已过期");
        Store.User u = s.newUser(mobile, pwd, device);
        u.token = Support.token();
        return ok("注册成功", account(u));
    }

    private Reply login(Req r) {
        Store.User u = s.byMobile(r.get("mobile"));
        if (u == null || !u.password.equals(r.get("password"))) return fail("手机号或密码错误");
        if (!r.get("device_no").equals(u.deviceNo)) return fail("该设备不能登录此账号");
        u.token = Support.token();
        return ok("登录成功", account(u));
    }

    private Reply checkCode(Req r) {
        String mobile = r.get("mobile");
        if (s.byMobile(mobile) == null) return fail("该手机号未注册");
        if (!s.useSms(mobile, Store.SMS_ACCOUNT, r.get("code"))) return fail("短信验证码错误或已过期");
        s.resetAllowed.put(mobile, Support.now());
        return ok("验证成功", obj("mobile", mobile));
    }

    private Reply updatePwd(Req r) {
        String mobile = r.get("mobile"), pwd = r.get("password");
        Long verified = s.resetAllowed.get(mobile);
        Store.User u = s.byMobile(mobile);
        if (u == null || verified == null || Support.now() - verified > Store.CODE_VALID_MS)
            return fail("请先验证手机号");
        if (!pwd.equals(r.get("repassword"))) return fail("请确认密码一致");
        if (!pwdOk(pwd)) return fail("请填写6-16位密码！");
        u.password = pwd;
        u.token = null;
        s.resetAllowed.remove(mobile);
        return ok("密码重置成功，请登录", null);
    }

    private Reply deviceBind(Req r) {
        String mobile = r.get("mobile"), device = r.get("device_no");
        Store.User u = s.byMobile(mobile);
        if (u == null) return fail("该手机号未注册");
        if (device.isEmpty() || !s.captchaOk(device, r.get("vertify"))) return fail("图形验证码错误");
        Store.User other = s.byDevice(device);
        if (other != null && other != u) return fail("该设备已注册过账号");
        if (!s.useSms(mobile, Store.SMS_ACCOUNT, r.get("code"))) return fail("短信验证码错误或已过期");
        u.deviceNo = device;
        u.token = null;
        return ok("更换成功，请重新登录", null);
    }

    private Reply changePwd(Req r) {
        Store.User u = auth(r, false);
        String pwd = r.get("new_password");
        if (!u.password.equals(r.get("password"))) return fail("原密码错误");
        if (!pwd.equals(r.get("new_password_sure"))) return fail("请确认密码一致");
        if (!pwdOk(pwd)) return fail("请填写6-16位密码！");
        u.password = pwd;
        return ok("密码修改成功", null);
    }

    private Reply version(Req r) {
        JSONObject v = s.version;
        return ok("", obj("version", v.getIntValue("version"), "title", v.getString("title"),
                "desc", v.getString("desc"), "download", "http://" + r.host + "/Index/download"));
    }

    /** The update package: a zip (as an APK is) holding the version. */
    private Reply download(Req r) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(out);
            ZipEntry entry = new ZipEntry("assets/version.txt");
            entry.setTime(0); // the same bytes on every download, as a published file
            zip.putNextEntry(entry);
            zip.write((s.version.getString("title") + " (" + s.version.getIntValue("version") + ")\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.close();
            Reply reply = new Reply(200, "application/vnd.android.package-archive", out.toByteArray());
            reply.headers.put("Content-Disposition", "attachment; filename=\"" + s.version.getString("file_name") + "\"");
            return reply;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- Profile and verification ----

    private boolean hasUnread(Store.User u) {
        for (Store.Message m : u.messages) if (m.status.equals("0")) return true;
        return false;
    }

    private Reply userIndex(Req r) {
        Store.User u = auth(r, true);
        return ok("", obj("level", u.level, "no_read", hasUnread(u) ? "1" : "0",
                "user_money", Support.yuan(u.balance), "total_amount", Support.yuan(u.totalIncome),
                "name", u.username, "username", u.username, "head_pic", u.headPic, "mobile", u.mobile));
    }

    private static String idValidated(String level) {
        return level.equals("4") ? "2" : level.equals("3") ? "1" : "0";
    }

    private Reply userInfo(Req r) {
        Store.User u = auth(r, false);
        return ok("", obj("user", obj("mobile", u.mobile, "sex", u.sex, "username", u.username, "age", u.age,
                "id_validated", idValidated(u.level), "head_pic", u.headPic)));
    }

    private Reply saveInfo(Req r) {
        Store.User u = auth(r, false);
        String sex = r.get("sex"), age = r.get("age"), name = r.get("username");
        if (name.isEmpty()) return fail("请输入昵称");
        if (!age.isEmpty() && !age.matches("\\d{1,3}")) return fail("请选择正确的出生日期");
        u.username = name;
        u.sex = sex.matches("[012]") ? sex : "0";
        u.age = age;
        if (!r.get("head_pic").isEmpty()) u.headPic = r.get("head_pic");
        return ok("保存成功", null);
    }

    private Reply savePicture(Req r) {
        auth(r, false);
        Support.Part photo = r.files.get("photo");
        if (photo == null || photo.data.length == 0) return fail("请选择图片");
        String name = photo.filename == null ? "" : photo.filename.toLowerCase();
        String ext = name.endsWith(".jpg") || name.endsWith(".jpeg") ? ".jpg" : ".png";
        return ok("上传成功", obj("url", s.saveUpload(ext, photo.data)));
    }

    private Reply feedback(Req r) {
        Store.User u = auth(r, false);
        if (r.get("content").isEmpty()) return fail("请输入反馈内容");
        s.feedbacks.add(obj("user_id", u.id, "content", r.get("content"), "email", r.get("email"),
                "image", r.get("image"), "time", Store.time(Support.now())));
        return ok("提交成功，感谢您的反馈", null);
    }

    /** [province name, city name, district name] for the ids, or three "" when any is unknown. */
    private String[] regionNames(String p, String c, String d) {
        for (Object po : s.regions) {
            JSONObject prv = (JSONObject) po;
            if (!prv.getString("region_id").equals(p)) continue;
            for (Object co : prv.getJSONArray("city")) {
                JSONObject city = (JSONObject) co;
                if (!city.getString("region_id").equals(c)) continue;
                for (Object ao : city.getJSONArray("area")) {
                    JSONObject area = (JSONObject) ao;
                    if (area.getString("region_id").equals(d))
                        return new String[]{prv.getString("region_name"), city.getString("region_name"), area.getString("region_name")};
                }
            }
        }
        return new String[]{"", "", ""};
    }

    /** The car model with this id as {brand, series, model}, or null. */
    private String[] carModel(String id) {
        for (Object bo : s.brands) {
            JSONObject b = (JSONObject) bo;
            for (Object so : b.getJSONArray("series")) {
                JSONObject se = (JSONObject) so;
                for (Object mo : se.getJSONArray("models")) {
                    JSONObject m = (JSONObject) mo;
                    if (m.getString("id").equals(id))
                        return new String[]{b.getString("brand"), se.getString("series"), m.getString("model")};
                }
            }
        }
        return null;
    }

    private String pv(Store.User u, String key, String def) {
        String v = u.prove.get(key);
        return v == null ? def : v;
    }

    private Reply proveInfo(Req r) {
        Store.User u = auth(r, false);
        String[] names = regionNames(pv(u, "province", ""), pv(u, "city", ""), pv(u, "district", ""));
        String[] model = carModel(pv(u, "car_type", ""));
        JSONObject d = obj("name", Support.encrypt(pv(u, "name", "")), "id_card", Support.encrypt(pv(u, "id_card", "")),
                "company", pv(u, "company", "0"), "nickname", pv(u, "nickname", s.plateRegion),
                "car_type", pv(u, "car_type", ""), "car_type_name", model == null ? "" : model[2],
                "car_color", pv(u, "car_color", ""), "car_origin", pv(u, "car_origin", "0"),
                "online_car_type", pv(u, "online_car_type", ""), "online_cars", s.onlineCars,
                "province", pv(u, "province", ""), "city", pv(u, "city", ""), "district", pv(u, "district", ""),
                "province_name", names[0], "city_name", names[1], "district_name", names[2],
                "car_pic", pv(u, "car_pic", ""), "driving_pic", pv(u, "driving_pic", ""),
                "id_card_pic", pv(u, "id_card_pic", ""), "online_car_pic", pv(u, "online_car_pic", ""));
        return ok("", d);
    }

    private static final String[] PROVE_FIELDS = {"name", "id_card", "province", "city", "district", "company",
            "nickname", "car_type", "car_origin", "car_color", "online_car_type"};

    /** The verification form's checks; null when it is complete. */
    private String proveError(Req r) {
        if (r.get("name").isEmpty()) return "请输入真实姓名";
        if (!isIdCard(r.get("id_card"))) return "请输入正确的身份证号！";
        if (regionNames(r.get("province"), r.get("city"), r.get("district"))[0].isEmpty()) return "请选择所在城市";
        if (r.get("nickname").length() < 2) return "请输入车牌号";
        if (carModel(r.get("car_type")) == null) return "请选择车辆型号";
        String origin = r.get("car_origin");
        if (!origin.equals("1") && !origin.equals("2")) return "请选择车辆来源";
        if (origin.equals("1") && r.get("online_car_type").isEmpty()) return "请选择网约车平台";
        if (r.get("car_color").isEmpty()) return "请选择车体颜色";
        return null;
    }

    private Reply proveNext(Req r) {
        Store.User u = auth(r, false);
        String error = proveError(r);
        if (error != null) return fail(error);
        JSONObject d = new JSONObject(true);
        for (String k : PROVE_FIELDS) d.put(k, r.get(k));
        for (String k : new String[]{"car_pic", "driving_pic", "id_card_pic", "online_car_pic"}) d.put(k, pv(u, k, ""));
        return ok("", d);
    }

    private Reply proveSubmit(Req r) {
        Store.User u = auth(r, false);
        String error = proveError(r);
        if (error != null) return fail(error);
        if (r.get("car_pic").isEmpty() || r.get("driving_pic").isEmpty()) return fail("请上传车辆及行驶证照片！");
        for (String k : PROVE_FIELDS) u.prove.put(k, r.get(k));
        u.prove.put("car_pic", r.get("car_pic"));
        u.prove.put("driving_pic", r.get("driving_pic"));
        u.prove.put("id_card_pic", r.get("shen_pic"));
        u.prove.put("online_car_pic", r.get("car_origin").equals("1") ? r.get("wang_pic") : "");
        u.level = "3";
        return ok("提交成功，请耐心等待审核", null);
    }

    private Reply carBrands(Req r) {
        JSONArray list = new JSONArray();
        for (Object bo : s.brands) {
            JSONObject b = (JSONObject) bo;
            list.add(obj("brand", b.getString("brand"), "letter", b.getString("letter")));
        }
        return ok("", list);
    }

    private Reply carSeries(Req r) {
        for (Object bo : s.brands) {
            JSONObject b = (JSONObject) bo;
            if (!b.getString("brand").equals(r.get("brand"))) continue;
            JSONArray list = new JSONArray();
            for (Object so : b.getJSONArray("series"))
                list.add(obj("brand", b.getString("brand"), "series", ((JSONObject) so).getString("series")));
            return ok("", list);
        }
        return fail("没有找到该品牌");
    }

    private Reply carModels(Req r) {
        for (Object bo : s.brands) {
            for (Object so : ((JSONObject) bo).getJSONArray("series")) {
                JSONObject se = (JSONObject) so;
                if (!se.getString("series").equals(r.get("series"))) continue;
                JSONArray list = new JSONArray();
                for (Object mo : se.getJSONArray("models")) {
                    JSONObject m = (JSONObject) mo;
                    list.add(obj("id", m.getString("id"), "series", se.getString("series"), "model", m.getString("model")));
                }
                return ok("", list);
            }
        }
        return fail("没有找到该车系");
    }

    private Reply carTypes(Req r) {
        JSONArray list = new JSONArray();
        for (Object bo : s.brands)
            for (Object so : ((JSONObject) bo).getJSONArray("series"))
                for (Object mo : ((JSONObject) so).getJSONArray("models")) {
                    JSONObject m = (JSONObject) mo;
                    list.add(obj("id", m.getString("id"), "model", m.getString("model"), "name", m.getString("model")));
                }
        return ok("", list);
    }

    // ---- Bank card and money ----

    private static final String[] BANK_FIELDS = {"bank_name", "bank_address", "bank_account_name", "bank_id_card", "bank_account"};

    private String bank(Store.User u, String key) {
        return u.bank == null || u.bank.get(key) == null ? "" : u.bank.get(key);
    }

    private Reply bankInfo(Req r) {
        Store.User u = auth(r, false);
        return ok("", obj("bank_name", bank(u, "bank_name"), "bank_address", bank(u, "bank_address"),
                "bank_account_name", Support.encrypt(bank(u, "bank_account_name")),
                "bank_id_card", Support.encrypt(bank(u, "bank_id_card")),
                "bank_account", Support.encrypt(bank(u, "bank_account"))));
    }

    private String bankError(Req r) {
        for (String k : BANK_FIELDS) if (r.get(k).isEmpty()) return "请输入完整信息！";
        if (!isIdCard(r.get("bank_id_card"))) return "请输入正确的身份证号！";
        if (!r.get("bank_account").matches("\\d{12,19}")) return "请输入正确的银行卡号！";
        return null;
    }

    private Reply bankBind(Req r) {
        auth(r, false);
        String error = bankError(r);
        if (error != null) return fail(error);
        JSONObject d = new JSONObject(true);
        for (String k : BANK_FIELDS) d.put(k, r.get(k));
        return ok("请验证手机号", d);
    }

    private Reply bankSubmit(Req r) {
        Store.User u = auth(r, false);
        String error = bankError(r);
        if (error != null) return fail(error);
        if (!s.captchaOk(r.get("device_no"), r.get("vertify"))) return fail("图形验证码错误");
        if (!s.useSms(u.mobile, Store.SMS_ACCOUNT, r.get("code"))) return fail("短信验证码错误或已过期");
        u.bank = new HashMap<>();
        for (String k : BANK_FIELDS) u.bank.put(k, r.get(k));
        return ok("银行卡绑定成功", null);
    }

    private Reply withdrawInfo(Req r) {
        Store.User u = auth(r, false);
        return ok("", obj("user_money", Support.yuan(u.balance), "bank_name", bank(u, "bank_name"),
                "bank_address", bank(u, "bank_address"), "bank_account_name", bank(u, "bank_account_name"),
                "bank_id_card", bank(u, "bank_id_card"), "bank_account", bank(u, "bank_account")));
    }

    private Reply withdraw(Req r) {
        Store.User u = auth(r, false);
        if (u.bank == null) return fail("请先去绑定银行卡！");
        long cents = Support.cents(r.get("money"));
        if (cents <= 0) return fail("请输入正确的提现金额");
        if (cents > u.balance) return fail("提现金额超出可提现余额");
        u.balance -= cents;
        String account = bank(u, "bank_account");
        s.finance(u, "-" + Support.yuan(cents), "提现至" + bank(u, "bank_name") + "(尾号"
                + account.substring(Math.max(0, account.length() - 4)) + ")", Support.now());
        return ok("提现申请已提交", null);
    }

    private Reply income(Req r) {
        Store.User u = auth(r, false);
        double km = 0;
        Set<String> days = new HashSet<>();
        String date = r.get("date").isEmpty() ? Store.day(new Date()) : r.get("date");
        long dayCents = 0;
        double dayKm = 0;
        for (Store.Earning e : u.earnings) {
            km += e.km;
            days.add(e.date);
            if (e.date.equals(date)) {
                dayCents += e.cents;
                dayKm += e.km;
            }
        }
        return ok("", obj("user", obj("money", Support.yuan(u.totalIncome), "distance", Support.km(km), "days", String.valueOf(days.size())),
                "daily", obj("date", date, "money", Support.yuan(dayCents), "distance", Support.km(dayKm))));
    }

    private Reply monthList(Req r) {
        Store.User u = auth(r, false);
        int page = page(r);
        TreeMap<String, List<Store.Earning>> byMonth = new TreeMap<>(Collections.<String>reverseOrder());
        for (Store.Earning e : u.earnings) {
            List<Store.Earning> l = byMonth.get(e.date.substring(0, 7));
            if (l == null) byMonth.put(e.date.substring(0, 7), l = new ArrayList<>());
            l.add(0, e);
        }
        JSONArray datas = new JSONArray();
        for (String month : slice(new ArrayList<>(byMonth.keySet()), page)) {
            long sum = 0;
            JSONArray lists = new JSONArray();
            for (Store.Earning e : byMonth.get(month)) {
                sum += e.cents;
                lists.add(obj("desc", e.goodsName + " 投放收益", "money", "+" + Support.yuan(e.cents),
                        "change_time", Store.time(e.time), "distance", Support.km(e.km)));
            }
            datas.add(obj("date", month, "amount", Support.yuan(sum), "lists", lists));
        }
        return ok("", obj("page", page, "datas", datas));
    }

    private Reply financeList(Req r) {
        Store.User u = auth(r, false);
        JSONArray list = new JSONArray();
        for (Store.Finance f : slice(u.finances, page(r)))
            list.add(obj("money", f.money, "desc", f.desc, "change_time", f.changeTime, "balance", f.balance));
        return ok("", list);
    }

    /** First day (yyyy-MM-dd) of the period "day", "week" (from Monday) or "month", or null. */
    private static String periodStart(String type) {
        Calendar c = Calendar.getInstance();
        switch (type) {
            case "day":
                break;
            case "week":
                int back = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
                c.add(Calendar.DAY_OF_MONTH, -back);
                break;
            case "month":
                c.set(Calendar.DAY_OF_MONTH, 1);
                break;
            default:
                return null;
        }
        return Store.day(c.getTime());
    }

    /** Users with income in the period, best first, with their amount in cents. */
    private List<Object[]> ranking(String from) {
        List<Object[]> rows = new ArrayList<>();
        for (Store.User u : s.users.values()) {
            long sum = 0;
            for (Store.Earning e : u.earnings) if (e.date.compareTo(from) >= 0) sum += e.cents;
            if (sum > 0) rows.add(new Object[]{u, sum});
        }
        rows.sort((a, b) -> Long.compare((Long) b[1], (Long) a[1]));
        return rows;
    }

    private static JSONObject rankRow(int k, Object[] row) {
        Store.User u = (Store.User) row[0];
        return obj("k", String.valueOf(k), "user_id", u.id, "username", u.username,
                "amount", Support.yuan((Long) row[1]), "head_pic", u.headPic);
    }

    private Reply rank(Req r) {
        String from = periodStart(r.get("type"));
        if (from == null) return fail("排行类型错误");
        Store.User me = s.byToken(r.get("token"));
        List<Object[]> rows = ranking(from);
        int page = page(r);
        JSONArray users = new JSONArray();
        List<Object[]> part = slice(rows, page);
        for (int i = 0; i < part.size(); i++) users.add(rankRow((page - 1) * Store.PAGE_SIZE + i + 1, part.get(i)));
        JSONObject mine = obj("k", "", "name", Support.encrypt(me == null ? "" : me.username), "amount", "0",
                "head_pic", me == null ? "" : me.headPic);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i)[0] == me) {
                mine.put("k", String.valueOf(i + 1));
                mine.put("amount", Support.yuan((Long) rows.get(i)[1]));
            }
        }
        return ok("", obj("mine", mine, "users", users));
    }

    // ---- Home, adverts, orders ----

    private JSONObject advert(Store.Ad ad) {
        return obj("goods_id", ad.id, "goods_name", ad.name, "cat_id", ad.catId, "city_id", ad.cityId,
                "shop_price", String.format(Locale.ROOT, "%.2f", ad.price), "state", s.adState(ad),
                "on_time", ad.onTime, "down_time", ad.downTime, "days", String.valueOf(s.daysLeft(ad)),
                "original_img", ad.originalImg);
    }

    private List<Store.Ad> liveAds() {
        List<Store.Ad> list = new ArrayList<>();
        for (Store.Ad ad : s.ads.values()) if (!s.adState(ad).equals("已结束")) list.add(ad);
        return list;
    }

    private JSONArray homeAdverts() {
        JSONArray ads = new JSONArray();
        for (Store.Ad ad : liveAds()) if (ads.size() < 5) ads.add(advert(ad));
        return ads;
    }

    private Reply home(Req r) {
        Store.User u = s.byToken(r.get("token"));
        JSONArray users = new JSONArray();
        List<Object[]> rows = ranking(periodStart("day"));
        for (int i = 0; i < rows.size() && i < Store.PAGE_SIZE; i++) users.add(rankRow(i + 1, rows.get(i)));
        JSONObject mine = obj("no_read", "0", "money", "0.00", "distance", "0.00", "days", "0", "head_pic", "", "username", "");
        String orderId = "", orderStatus = "0";
        if (u != null) {
            double km = 0;
            Set<String> days = new HashSet<>();
            for (Store.Earning e : u.earnings) {
                km += e.km;
                days.add(e.date);
            }
            mine = obj("no_read", hasUnread(u) ? "1" : "0", "money", Support.yuan(u.totalIncome), "distance", Support.km(km),
                    "days", String.valueOf(days.size()), "head_pic", u.headPic, "username", u.username);
            Store.Order o = s.activeOrder(u);
            if (o != null) {
                orderId = o.id;
                orderStatus = o.status;
            }
        }
        return ok("", obj("order_id", orderId, "order_status", orderStatus, "mine", mine, "ads", homeAdverts(), "users", users));
    }

    private Reply homeAds(Req r) {
        return ok("", homeAdverts());
    }

    private Reply cities(Req r) {
        return ok("", s.cities);
    }

    private Reply adList(Req r) {
        String cat = r.get("cat_id"), city = r.get("city_id");
        List<Store.Ad> match = new ArrayList<>();
        for (Store.Ad ad : liveAds())
            if ((cat.isEmpty() || ad.catId.equals(cat)) && (city.isEmpty() || ad.cityId.equals(city))) match.add(ad);
        JSONArray list = new JSONArray();
        for (Store.Ad ad : slice(match, page(r))) list.add(advert(ad));
        return ok("", list);
    }

    private static final String[] ORDER_STATES = {"待安装", "投放中", "已完成", "已取消"};

    private Reply adDetail(Req r) {
        Store.Ad ad = s.ads.get(r.get("goods_id"));
        if (ad == null) return fail("广告不存在");
        JSONObject detail = advert(ad);
        detail.put("store_count", String.valueOf(ad.cars));
        JSONArray img = new JSONArray();
        for (String path : ad.imgs) img.add(obj("image", path));
        detail.put("img", img);
        Store.User u = s.byToken(r.get("token"));
        if (u != null) {
            for (Store.Order o : s.ordersOf(u)) {
                if (!o.goodsId.equals(ad.id)) continue;
                detail.put("order_id", o.id);
                detail.put("order_status", o.status);
                detail.put("pick_up", o.pickupId);
                detail.put("install_time", Store.time(o.installTime));
                detail.put("is_start", o.trip == null ? "0" : "1");
                detail.put("order_days", String.valueOf(o.days.size()));
                detail.put("distance", Support.km(o.km + (o.trip == null ? 0 : o.trip.km)));
                detail.put("money", Support.yuan(o.cents + (o.trip == null ? 0 : s.tripCents(o))));
                break;
            }
        }
        double lat = Support.parseDouble(r.get("lat"), 0), lng = Support.parseDouble(r.get("lnt"), 0);
        JSONArray pickups = new JSONArray();
        for (Store.Pickup p : ad.pickups) {
            JSONObject row = obj("pickup_id", p.id, "pickup_name", p.name, "pickup_address", p.address,
                    "latitude", p.lat, "longitude", p.lng);
            if (lat != 0 && lng != 0)
                row.put("distance", Support.km(Support.haversineKm(lat, lng, Double.parseDouble(p.lat), Double.parseDouble(p.lng))));
            pickups.add(row);
        }
        return ok("", obj("detail", detail, "pickups", pickups));
    }

    private Reply orderSubmit(Req r) {
        Store.User u = auth(r, false);
        if (u.level.equals("3")) return fail("资料审核中，审核通过后方可接单");
        if (!u.level.equals("4")) return fail("去完善资料");
        Store.Ad ad = s.ads.get(r.get("goods_id"));
        if (ad == null) return fail("广告不存在");
        if (!s.adState(ad).equals("投放中")) return fail("该广告不在投放期内");
        boolean stationOk = false;
        for (Store.Pickup p : ad.pickups) stationOk |= p.id.equals(r.get("pickup_id"));
        if (!stationOk) return fail("请选择广告安装服务站！");
        if (s.activeOrder(u) != null) return fail("您已有进行中的订单");
        if (s.activeCount(ad) >= ad.cars) return fail("该广告投放车辆已满");
        Store.Order o = s.newOrder(u, ad, r.get("pickup_id"));
        s.message(u, "订单通知", "接单成功", "您已接单“" + ad.name + "”，请在30分钟内到所选服务站安装广告。");
        return ok("接单成功，请在30分钟内到服务站安装广告", obj("order_id", o.id));
    }

    private Reply orderList(Req r) {
        Store.User u = auth(r, false);
        boolean done = r.get("type").equals("1");
        List<Store.Order> match = new ArrayList<>();
        for (Store.Order o : s.ordersOf(u)) {
            boolean finished = o.status.equals("2") || o.status.equals("3");
            if (finished == done) match.add(o);
        }
        JSONArray list = new JSONArray();
        for (Store.Order o : slice(match, page(r))) {
            JSONObject row = advert(s.ads.get(o.goodsId));
            row.put("order_id", o.id);
            row.put("order_status", o.status);
            row.put("state", ORDER_STATES[Integer.parseInt(o.status)]);
            list.add(row);
        }
        return ok("", list);
    }

    /** The running order of the user (installed, status "1"), or null. */
    private Store.Order runningOrder(Store.User u) {
        Store.Order o = s.activeOrder(u);
        return o != null && o.status.equals("1") ? o : null;
    }

    private Reply taskStart(Req r) {
        Store.User u = auth(r, false);
        if (!u.level.equals("4")) return fail("您需要完善资料后，方可接单。");
        Store.Order o = s.activeOrder(u);
        if (o == null) return fail("");
        if (o.status.equals("0")) return fail("请先到服务站安装广告");
        if (o.trip != null) return ok("任务进行中", obj("order_id", o.id));
        o.trip = new Store.Trip();
        o.trip.startMillis = Support.now();
        return ok("任务已开始", obj("order_id", o.id));
    }

    private Reply taskRestart(Req r) {
        Store.User u = auth(r, false);
        Store.Order o = runningOrder(u);
        if (o == null) return fail("没有进行中的订单");
        if (o.trip == null) {
            o.trip = new Store.Trip();
            o.trip.startMillis = Support.now();
        }
        return ok("任务已恢复", obj("order_id", o.id));
    }

    /** Adds the fixes of a request (one value or parallel comma-joined lists). */
    private void addPoints(Store.Order o, Req r, boolean walking) {
        String[] lats = r.get("lat").split(","), lngs = r.get("lnt").split(","), times = r.get("time").split(",");
        int n = Math.min(lats.length, Math.min(lngs.length, times.length));
        for (int i = 0; i < n; i++) {
            long t;
            try {
                t = Long.parseLong(times[i].trim());
            } catch (NumberFormatException e) {
                continue;
            }
            s.addPoint(o, Support.parseDouble(lats[i], 0), Support.parseDouble(lngs[i], 0), t, walking);
        }
        if (!r.get("city").isEmpty()) o.city = r.get("city");
        if (!r.get("district").isEmpty()) o.district = r.get("district");
    }

    private Store.Order runningTrip(Store.User u) {
        Store.Order o = runningOrder(u);
        if (o == null || o.trip == null) throw new Fail("任务未开始");
        return o;
    }

    private Reply location(Req r) {
        Store.User u = auth(r, false);
        Store.Order o = runningTrip(u);
        addPoints(o, r, r.get("status").equals("1"));
        return ok("上传成功", obj("distance", Support.km(o.trip.km)));
    }

    private Reply taskRecord(Req r) {
        Store.User u = auth(r, false);
        Store.Order o = runningTrip(u);
        Store.Trip t = o.trip;
        long moving = t.points > 1 ? t.lastTime - t.firstTime : 0;
        double speed = moving > 0 ? t.km / (moving / 3600.0) : 0;
        int elapsed = (int) ((Support.now() - t.startMillis) / 1000);
        return ok("", obj("time", elapsed, "speed", Support.km(speed), "money", Support.yuan(s.tripCents(o)),
                "distance", Support.km(t.km)));
    }

    private Reply taskEnd(Req r) {
        Store.User u = auth(r, false);
        Store.Order o = runningTrip(u);
        addPoints(o, r, false);
        long cents = s.endTrip(u, o);
        return ok("本次任务已结束，收益" + Support.yuan(cents) + "元", null);
    }

    // ---- Messages and pages ----

    private static JSONObject messageRow(Store.Message m) {
        return obj("msg_id", m.id, "category", m.category, "title", m.title, "message", m.message,
                "send_time", m.sendTime, "status", m.status);
    }

    private Store.Message findMessage(Store.User u, String id) {
        for (Store.Message m : u.messages) if (m.id.equals(id)) return m;
        throw new Fail("消息不存在");
    }

    private Reply messageList(Req r) {
        Store.User u = auth(r, false);
        JSONArray list = new JSONArray();
        for (Store.Message m : slice(u.messages, page(r))) list.add(messageRow(m));
        return ok("", list);
    }

    private Reply messageDelete(Req r) {
        Store.User u = auth(r, false);
        u.messages.remove(findMessage(u, r.get("msg_id")));
        return ok("删除成功", null);
    }

    private Reply messageDetail(Req r) {
        Store.User u = auth(r, false);
        Store.Message m = findMessage(u, r.get("msg_id"));
        m.status = "1";
        return ok("", messageRow(m));
    }

    private Reply helpList(Req r) {
        JSONArray list = new JSONArray();
        for (Object o : s.help) {
            JSONObject a = (JSONObject) o;
            list.add(obj("article_id", a.getString("article_id"), "title", a.getString("title")));
        }
        return ok("", list);
    }

    private Reply articlePage(Req r) {
        for (Object o : s.help) {
            JSONObject a = (JSONObject) o;
            if (a.getString("article_id").equals(r.get("article_id"))) return html(a.getString("title"), a.getString("content"));
        }
        return new Reply(404, "text/html; charset=UTF-8", "<html><body>文章不存在</body></html>".getBytes(StandardCharsets.UTF_8));
    }

    private Reply titlePage(Req r) {
        String title = r.get("title");
        String key = s.pageAliases.containsKey(title) ? s.pageAliases.getString(title) : title;
        String body = s.pages.getString(key);
        if (body == null) return new Reply(404, "text/html; charset=UTF-8", "<html><body>页面不存在</body></html>".getBytes(StandardCharsets.UTF_8));
        return html(title, body);
    }

    // ---- Back office ----

    Reply confirmInstall(String orderId) {
        Store.Order o = s.orders.get(orderId);
        if (o == null) return fail("订单不存在");
        s.refresh(o);
        if (!o.status.equals("0")) return fail("订单不是待安装状态");
        o.status = "1";
        s.message(s.users.get(o.userId), "订单通知", "广告安装成功", "您的广告“" + s.ads.get(o.goodsId).name + "”已安装成功，开始任务即可获得收益。");
        System.out.println("INSTALLED order " + orderId);
        return ok("安装已确认", null);
    }

    Reply approve(String mobile) {
        Store.User u = s.byMobile(mobile);
        if (u == null) return fail("该手机号未注册");
        if (!u.level.equals("3")) return fail("该账号没有待审核的资料");
        u.level = "4";
        s.message(u, "系统通知", "认证审核通过", "您的认证资料已审核通过，现在可以接单了。");
        System.out.println("APPROVED " + mobile);
        return ok("审核通过", null);
    }
}
