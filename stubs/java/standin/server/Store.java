// Stand-in for the app's backend, which can't be had: the in-memory state (accounts, adverts,
// orders, money, messages), seeded from one data file and changed only by requests.
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {

    static final int PAGE_SIZE = 10;
    /** A taken order must be installed at the station within this time, or it is cancelled. */
    static final long INSTALL_WINDOW_MS = 30 * 60 * 1000L;
    /** SMS codes and a verified "forgot password" mobile stay valid this long. */
    static final long CODE_VALID_MS = 10 * 60 * 1000L;

    static final String SMS_REGISTER = "register";
    static final String SMS_ACCOUNT = "account";

    static final class User {
        String id, mobile, password, deviceNo, token;
        /** "1" frozen, "2" not verified, "3" pending review, "4" verified. */
        String level = "2";
        String username = "", sex = "0", age = "", headPic = "";
        long balance, totalIncome;
        /** Verification data as submitted (plain text); keys as in the API. */
        final Map<String, String> prove = new HashMap<>();
        /** Bank card (plain text), null when none is bound. */
        Map<String, String> bank;
        final List<Earning> earnings = new ArrayList<>();
        final List<Finance> finances = new ArrayList<>();
        final List<Message> messages = new ArrayList<>();
    }

    static final class Earning {
        String date, orderId, goodsName;
        long cents, time;
        double km;
    }

    static final class Finance {
        String money, desc, changeTime, balance;
    }

    static final class Message {
        String id, category, title, message, sendTime, status = "0";
    }

    static final class Pickup {
        String id, name, address, lat, lng;
    }

    static final class Ad {
        String id, name, catId, cityId, originalImg;
        double price;
        int cars;
        String onTime, downTime;
        final List<String> imgs = new ArrayList<>();
        final List<Pickup> pickups = new ArrayList<>();
    }

    static final class Order {
        String id, userId, goodsId, pickupId;
        long installTime;
        /** "0" awaiting installation, "1" running, "2" finished, "3" cancelled. */
        String status = "0";
        double km;
        long cents;
        final Set<String> days = new LinkedHashSet<>();
        Trip trip;
        String city = "", district = "";
    }

    /** One driving task, from start to end. */
    static final class Trip {
        long startMillis;
        double km;
        double lastLat, lastLng;
        long firstTime, lastTime;
        int points;
    }

    static final class Sms {
        String code, purpose;
        long time;
    }

    // Seed data that never changes
    final JSONObject version;
    final String plateRegion;
    final JSONArray regions, onlineCars, brands, cities, help;
    final JSONObject pages, pageAliases;
    final Map<String, Ad> ads = new LinkedHashMap<>();

    // Live state
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, String> captchas = new HashMap<>();
    final Map<String, Sms> sms = new HashMap<>();
    final Map<String, String> lastSms = new HashMap<>();
    final Map<String, Long> resetAllowed = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final List<JSONObject> feedbacks = new ArrayList<>();
    private int nextUser = 1, nextOrder = 1, nextMessage = 1, nextUpload = 1;

    Store(String dataPath) throws IOException {
        JSONObject d = JSON.parseObject(new String(Files.readAllBytes(Paths.get(dataPath)), StandardCharsets.UTF_8));
        version = d.getJSONObject("version");
        plateRegion = d.getString("plate_region");
        regions = d.getJSONArray("regions");
        onlineCars = d.getJSONArray("online_cars");
        brands = d.getJSONArray("car_brands");
        cities = d.getJSONArray("cities");
        help = d.getJSONArray("help");
        pages = d.getJSONObject("pages");
        pageAliases = d.getJSONObject("page_aliases");
        for (Object o : d.getJSONArray("ads")) {
            JSONObject a = (JSONObject) o;
            Ad ad = new Ad();
            ad.id = a.getString("goods_id");
            ad.name = a.getString("goods_name");
            ad.catId = a.getString("cat_id");
            ad.cityId = a.getString("city_id");
            ad.price = a.getDoubleValue("shop_price");
            ad.cars = a.getIntValue("cars");
            ad.onTime = day(addDays(new Date(), a.getIntValue("on_days")));
            ad.downTime = day(addDays(new Date(), a.getIntValue("down_days")));
            ad.originalImg = a.getString("original_img");
            for (Object img : a.getJSONArray("img")) ad.imgs.add((String) img);
            for (Object p : a.getJSONArray("pickups")) {
                JSONObject pj = (JSONObject) p;
                Pickup pickup = new Pickup();
                pickup.id = pj.getString("pickup_id");
                pickup.name = pj.getString("pickup_name");
                pickup.address = pj.getString("pickup_address");
                pickup.lat = pj.getString("latitude");
                pickup.lng = pj.getString("longitude");
                ad.pickups.add(pickup);
            }
            ads.put(ad.id, ad);
        }
        for (Object o : d.getJSONArray("drivers")) {
            JSONObject u = (JSONObject) o;
            User user = newUser(u.getString("mobile"), u.getString("password"), u.getString("device_no"));
            user.level = u.getString("level");
            user.username = u.getString("username");
            user.sex = u.getString("sex");
            user.age = u.getString("age");
            user.headPic = u.getString("head_pic");
            JSONObject prove = u.getJSONObject("prove");
            if (prove != null) for (String k : prove.keySet()) user.prove.put(k, prove.getString(k));
            JSONObject bank = u.getJSONObject("bank");
            if (bank != null) {
                user.bank = new HashMap<>();
                for (String k : bank.keySet()) user.bank.put(k, bank.getString(k));
            }
            // Past driving, given as days before today, so rankings have rows whatever the date.
            JSONArray trips = u.getJSONArray("trips");
            if (trips != null) for (Object t : trips) {
                JSONObject tj = (JSONObject) t;
                Ad ad = ads.get(tj.getString("goods_id"));
                Date when = addDays(new Date(), -tj.getIntValue("days_ago"));
                credit(user, ad, null, tj.getDoubleValue("distance"), when.getTime());
            }
        }
    }

    // ---- Accounts ----

    User newUser(String mobile, String password, String deviceNo) {
        User u = new User();
        u.id = String.valueOf(nextUser++);
        u.mobile = mobile;
        u.password = password;
        u.deviceNo = deviceNo;
        u.username = mobile.substring(0, 3) + "****" + mobile.substring(7);
        users.put(u.id, u);
        message(u, "系统通知", "欢迎加入众舟", "欢迎加入众舟！完善资料并通过认证后即可接单投放广告，开车就能赚钱。");
        return u;
    }

    User byToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (User u : users.values()) if (token.equals(u.token)) return u;
        return null;
    }

    User byMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    User byDevice(String deviceNo) {
        for (User u : users.values()) if (u.deviceNo != null && u.deviceNo.equals(deviceNo)) return u;
        return null;
    }

    boolean captchaOk(String deviceNo, String text) {
        String expected = captchas.get(deviceNo);
        return expected != null && text != null && expected.equalsIgnoreCase(text.trim());
    }

    String sendSms(String mobile, String purpose) {
        Sms s = new Sms();
        s.code = Support.smsCode();
        s.purpose = purpose;
        s.time = Support.now();
        sms.put(mobile, s);
        lastSms.put(mobile, s.code);
        System.out.println("SMS " + mobile + " " + s.code);
        return s.code;
    }

    /** Checks and, when right, uses up the SMS code last sent to the mobile for this purpose. */
    boolean useSms(String mobile, String purpose, String code) {
        Sms s = sms.get(mobile);
        if (s == null || !s.purpose.equals(purpose) || code == null || !s.code.equals(code.trim())
                || Support.now() - s.time > CODE_VALID_MS) return false;
        sms.remove(mobile);
        return true;
    }

    void message(User u, String category, String title, String text) {
        Message m = new Message();
        m.id = String.valueOf(nextMessage++);
        m.category = category;
        m.title = title;
        m.message = text;
        m.sendTime = time(Support.now());
        u.messages.add(0, m);
    }

    String saveUpload(String ext, byte[] data) {
        String path = "upload/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/"
                + Support.now() + "_" + (nextUpload++) + ext;
        uploads.put(path, data);
        return path;
    }

    // ---- Adverts and orders ----

    /** "未开始", "投放中" or "已结束" for today. */
    String adState(Ad ad) {
        String today = day(new Date(Support.now()));
        if (today.compareTo(ad.onTime) < 0) return "未开始";
        if (today.compareTo(ad.downTime) > 0) return "已结束";
        return "投放中";
    }

    int daysLeft(Ad ad) {
        long ms = parseDay(ad.downTime).getTime() - parseDay(day(new Date(Support.now()))).getTime();
        return (int) Math.max(0, Math.round(ms / (24 * 3600 * 1000.0))); // rounded: a DST change makes a day 23 or 25 h
    }

    Order newOrder(User u, Ad ad, String pickupId) {
        Order o = new Order();
        o.id = String.valueOf(nextOrder++);
        o.userId = u.id;
        o.goodsId = ad.id;
        o.pickupId = pickupId;
        o.installTime = Support.now();
        orders.put(o.id, o);
        return o;
    }

    /** Applies the clock: an order not installed in time is cancelled, one whose ad ended is finished. */
    void refresh(Order o) {
        if (o.status.equals("0") && Support.now() > o.installTime + INSTALL_WINDOW_MS) {
            o.status = "3";
        } else if (o.status.equals("1") && adState(ads.get(o.goodsId)).equals("已结束")) {
            if (o.trip != null) endTrip(users.get(o.userId), o);
            o.status = "2";
        }
    }

    /** The user's orders, newest first, with the clock applied. */
    List<Order> ordersOf(User u) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.userId.equals(u.id)) {
                refresh(o);
                list.add(0, o);
            }
        }
        return list;
    }

    /** The order awaiting installation or running, or null. */
    Order activeOrder(User u) {
        for (Order o : ordersOf(u)) if (o.status.equals("0") || o.status.equals("1")) return o;
        return null;
    }

    int activeCount(Ad ad) {
        int n = 0;
        for (Order o : orders.values()) {
            refresh(o);
            if (o.goodsId.equals(ad.id) && (o.status.equals("0") || o.status.equals("1"))) n++;
        }
        return n;
    }

    /** Adds one fix to the running trip; walking batches (steps counted) add no distance. */
    void addPoint(Order o, double lat, double lng, long timeSec, boolean walking) {
        Trip t = o.trip;
        if (lat == 0 || lng == 0 || Math.abs(lat) > 90 || Math.abs(lng) > 180) return;
        if (t.points > 0 && timeSec <= t.lastTime) return;
        if (t.points > 0 && !walking) t.km += Support.haversineKm(t.lastLat, t.lastLng, lat, lng);
        if (t.points == 0) t.firstTime = timeSec;
        t.lastLat = lat;
        t.lastLng = lng;
        t.lastTime = timeSec;
        t.points++;
    }

    long tripCents(Order o) {
        return Math.round(o.trip.km * ads.get(o.goodsId).price * 100);
    }

    /** Ends the running trip and pays it out. Returns the money earned in cents. */
    long endTrip(User u, Order o) {
        double km = o.trip.km;
        long cents = credit(u, ads.get(o.goodsId), o, km, Support.now());
        o.trip = null;
        return cents;
    }

    /** Pays distance × price per km: balance, total income, the day's earning and a fund entry. */
    long credit(User u, Ad ad, Order o, double km, long when) {
        long cents = Math.round(km * ad.price * 100);
        u.balance += cents;
        u.totalIncome += cents;
        Earning e = new Earning();
        e.date = day(new Date(when));
        e.time = when;
        e.cents = cents;
        e.km = km;
        e.goodsName = ad.name;
        e.orderId = o == null ? "" : o.id;
        u.earnings.add(e);
        if (o != null) {
            o.km += km;
            o.cents += cents;
            o.days.add(e.date);
        }
        finance(u, "+" + Support.yuan(cents), ad.name + " 投放收益", when);
        return cents;
    }

    void finance(User u, String money, String desc, long when) {
        Finance f = new Finance();
        f.money = money;
        f.desc = desc;
        f.changeTime = time(when);
        f.balance = Support.yuan(u.balance);
        u.finances.add(0, f);
    }

    // ---- Dates ----

    static String day(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd").format(d);
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static Date parseDay(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(s);
        } catch (Exception e) {
            return null;
        }
    }

    static Date addDays(Date d, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }
}
