/*
 * Builds the xUtils request for every server call. Each factory passes a path such as
 * "/Login/login" and alternating field names and values to one shared helper. The helper prefixes
 * Constant.BASE_URL and adds each pair as a POST body field, sending a null value as an empty
 * string. Callers post the returned RequestParams themselves, as MessageDetailActivity does with
 * x.http().post. The two URL builders at the end make no request; they return GET addresses with
 * one URL-encoded query value for a WebView to load. No state is kept between calls, so the
 * factories can be used in any order.
 */
package elmevan.wjw.theboat;

import org.xutils.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * One factory per server call. Each returns a POST-ready RequestParams for
 * {@code Constant.BASE_URL + "/Controller/action"} with the form fields named after the
 * arguments. A null argument is sent as "".
 */
public class ConstantUtil {

    /**
     * nameValues must alternate name, value, name, value. The loop steps by two and reads i + 1,
     * so an odd count throws ArrayIndexOutOfBoundsException on the last name. With no pairs, as
     * for "/Index/version", the request carries only its URL. Example: params("/Message/delete",
     * "token", "t1", "msg_id", null) targets BASE_URL + "/Message/delete" with body token=t1 and
     * an empty msg_id.
     */
    private static RequestParams params(String path, String... nameValues) {
        RequestParams params = new RequestParams(Constant.BASE_URL + path);
        for (int i = 0; i < nameValues.length; i += 2) {
            String value = nameValues[i + 1];
            // Turning null into an empty value keeps every named field in the body, so the server
            // gets the same set of field names whatever the caller passes.
            params.addBodyParameter(nameValues[i], value == null ? "" : value);
        }
        return params;
    }

    // ---- Account ----

    public static RequestParams getLoginParams(String mobile, String password, String device_no) {
        // device_no is sent with login and also with the register, both SMS code, device bind and
        // bank submit calls below.
        return params("/Login/login", "mobile", mobile, "password", password, "device_no", device_no);
    }

    /** SMS code for registering a new mobile. */
    public static RequestParams getCodeParams(String mobile, String vertify, String device_no) {
        return params("/Login/registerCode", "mobile", mobile, "vertify", vertify, "device_no", device_no);
    }

    /**
     * The SMS pair vertify and code also appears in deviceBind and the bank submit, always as two
     * separate fields.
     */
    public static RequestParams getSignInParams(String mobile, String vertify, String code, String password, String device_no) {
        return params("/Login/register", "mobile", mobile, "vertify", vertify, "code", code,
                "password", password, "device_no", device_no);
    }

    /** SMS code for a registered mobile (forgotten password, change handset, bank card). */
    public static RequestParams getForGetCodeParams(String mobile, String vertify, String device_no) {
        return params("/Login/sendCode", "mobile", mobile, "vertify", vertify, "device_no", device_no);
    }

    public static RequestParams getCheckVertifyCodeParams(String mobile, String code) {
        // Sends only mobile and code; updatePwd below has no code field of its own.
        return params("/Login/checkCode", "mobile", mobile, "code", code);
    }

    public static RequestParams getUpdatePwdParams(String mobile, String password, String repassword) {
        return params("/Login/updatePwd", "mobile", mobile, "password", password, "repassword", repassword);
    }

    public static RequestParams getDeviceBindParams(String mobile, String vertify, String code, String device_no) {
        return params("/Login/deviceBind", "mobile", mobile, "vertify", vertify, "code", code, "device_no", device_no);
    }

    public static RequestParams getChangePwdParams(String token, String password, String new_password, String new_password_sure) {
        // Unlike updatePwd, which is keyed by mobile, this call is keyed by the login token. It
        // carries the current password and the new one twice.
        return params("/User/changePwd", "token", token, "password", password,
                "new_password", new_password, "new_password_sure", new_password_sure);
    }

    public static RequestParams getVersionCodeParams() {
        // No fields at all, so the POST body is empty.
        return params("/Index/version");
    }

    // ---- Profile and verification ----

    public static RequestParams getMyCodeParams(String token) {
        return params("/User/index", "token", token);
    }

    public static RequestParams getMyInfoParams(String token) {
        return params("/User/info", "token", token);
    }

    public static RequestParams getSaveMyInfoParams(String token, String head_pic, String sex, String age, String username) {
        // head_pic goes as a plain text field. The picture file itself is uploaded through
        // getSavePictureParams, the only multipart request here.
        return params("/User/saveInfo", "token", token, "head_pic", head_pic, "sex", sex, "age", age, "username", username);
    }

    /** The caller adds the file part ("photo"); the request is multipart. */
    public static RequestParams getSavePictureParams(String token) {
        RequestParams params = params("/User/savePicture", "token", token);
        // Every other factory leaves the request as a plain form post; only this one switches to
        // multipart so a file part can be added.
        params.setMultipart(true);
        return params;
    }

    public static RequestParams getFeedBackParams(String token, String content, String email, String image) {
        return params("/User/feedback", "token", token, "content", content, "email", email, "image", image);
    }

    public static RequestParams getMyproveInfoParams(String token) {
        return params("/Prove/info", "token", token);
    }

    public static RequestParams getMyproveNextParams(String token, String name, String id_card, String province, String city,
                                                     String district, String company, String nickname, String car_type,
                                                     String car_origin, String car_color, String online_car_type) {
        // Sends the text fields of the verification form under the same names that /Prove/submit
        // uses below.
        return params("/Prove/next", "token", token, "name", name, "id_card", id_card, "province", province,
                "city", city, "district", district, "company", company, "nickname", nickname, "car_type", car_type,
                "car_origin", car_origin, "car_color", car_color, "online_car_type", online_car_type);
    }

    public static RequestParams getMyproveSubmitParams(String token, String name, String id_card, String province, String city,
                                                       String district, String company, String nickname, String car_type,
                                                       String car_origin, String car_color, String car_pic, String driving_pic,
                                                       String online_car_type, String shen_pic, String wang_pic) {
        // Repeats every field of /Prove/next and adds car_pic, driving_pic, shen_pic and wang_pic.
        // A form field added to one call needs adding to the other for both to stay in step.
        return params("/Prove/submit", "token", token, "name", name, "id_card", id_card, "province", province,
                "city", city, "district", district, "company", company, "nickname", nickname, "car_type", car_type,
                "car_origin", car_origin, "car_color", car_color, "car_pic", car_pic, "driving_pic", driving_pic,
                "online_car_type", online_car_type, "shen_pic", shen_pic, "wang_pic", wang_pic);
    }

    public static RequestParams getCarTypeCodeParams() {
        // The types list and the brand list below take no fields.
        return params("/Car/types");
    }

    public static RequestParams getALLCarBrandParams() {
        return params("/Car/brands");
    }

    public static RequestParams getALLCarSeriesParams(String brand) {
        // The lookups chain: brands take nothing, series take a brand value, and models take a
        // series value.
        return params("/Car/series", "brand", brand);
    }

    public static RequestParams getALLCarModelParams(String series) {
        return params("/Car/models", "series", series);
    }

    // ---- Bank card and money ----

    public static RequestParams getMyBankInfoParams(String token) {
        return params("/Bank/info", "token", token);
    }

    public static RequestParams getBindBankParams(String token, String bank_name, String bank_address,
                                                  String bank_account_name, String bank_id_card, String bank_account) {
        // Sends the five card fields without the SMS check; /Bank/submit sends the same five.
        return params("/Bank/bind", "token", token, "bank_name", bank_name, "bank_address", bank_address,
                "bank_account_name", bank_account_name, "bank_id_card", bank_id_card, "bank_account", bank_account);
    }

    public static RequestParams getBindBankSubmitParams(String token, String bank_name, String bank_address,
                                                        String bank_account_name, String bank_id_card, String bank_account,
                                                        String vertify, String code, String device_no) {
        // Same card fields as /Bank/bind, plus vertify, code and device_no for the SMS check.
        return params("/Bank/submit", "token", token, "bank_name", bank_name, "bank_address", bank_address,
                "bank_account_name", bank_account_name, "bank_id_card", bank_id_card, "bank_account", bank_account,
                "vertify", vertify, "code", code, "device_no", device_no);
    }

    public static RequestParams getMywithdrawInfoParams(String token) {
        return params("/Money/withdrawInfo", "token", token);
    }

    public static RequestParams getWithdrawParams(String token, String bank_name, String bank_address, String bank_account_name,
                                                  String bank_id_card, String bank_account, String money) {
        // money goes as the caller's string, with no formatting or range check here.
        return params("/Money/withdraw", "token", token, "bank_name", bank_name, "bank_address", bank_address,
                "bank_account_name", bank_account_name, "bank_id_card", bank_id_card, "bank_account", bank_account,
                "money", money);
    }

    /** date "" for the totals only, or "yyyy-MM-dd" for one day as well. */
    public static RequestParams getMyIncomeParams(String token, String date) {
        return params("/Money/income", "token", token, "date", date);
    }

    public static RequestParams getMyMonthListParams(String token, String page) {
        // page is a String and is sent unchanged, so callers turn their page counter into text
        // themselves.
        return params("/Money/monthList", "token", token, "page", page);
    }

    public static RequestParams getMyFinanceParams(String token, String page) {
        return params("/Money/finance", "token", token, "page", page);
    }

    /** type "day", "week" or "month". */
    public static RequestParams getRankListParams(String token, String type, String page) {
        return params("/Money/rank", "token", token, "type", type, "page", page);
    }

    // ---- Home, adverts and orders ----

    public static RequestParams getHomeParams(String token) {
        return params("/Index/home", "token", token);
    }

    /** Home adverts for a visitor who is not logged in. */
    public static RequestParams getHomeCodeParams() {
        return params("/Index/ads");
    }

    public static RequestParams getCityListCodeParams() {
        return params("/Goods/cities");
    }

    /** cat_id "0" (in and outside the car) or "1" (outside only); city_id "" for all cities. */
    public static RequestParams getReceiptListParams(String token, String cat_id, String city_id, String page) {
        return params("/Goods/lists", "token", token, "cat_id", cat_id, "city_id", city_id, "page", page);
    }

    public static RequestParams getAdvertDetailParams(String token, String goods_id, String lat, String lnt) {
        // The position goes as two string fields, lat and lnt, the same names the location and end
        // calls use.
        return params("/Goods/detail", "token", token, "goods_id", goods_id, "lat", lat, "lnt", lnt);
    }

    public static RequestParams getSubmitOrderParams(String token, String goods_id, String pickup_id) {
        return params("/Order/submit", "token", token, "goods_id", goods_id, "pickup_id", pickup_id);
    }

    /** type "0" taken (running) orders, "1" finished ones. */
    public static RequestParams getOrderListParams(String token, String type, String page) {
        return params("/Order/lists", "token", token, "type", type, "page", page);
    }

    /** Start the driving task of the current order. */
    public static RequestParams getAdSensesParams(String token, String order_id) {
        return params("/Order/start", "token", token, "order_id", order_id);
    }

    public static RequestParams getRestartParams(String token, String order_id) {
        // Same fields as the start call; only the path differs.
        return params("/Order/restart", "token", token, "order_id", order_id);
    }

    /**
     * Trail upload. lat, lnt, time (unix seconds), acc, speed and ag are single values or parallel
     * comma-joined lists; status "1" means steps were counted since the last upload.
     */
    public static RequestParams getUpdateLocationParams(String token, String order_id, String lat, String lnt, String time,
                                                       String is_start, String city, String acc, String speed, String ag,
                                                       String status, String district) {
        // The argument order matches the field order one to one. Every value is a String, so two
        // arguments swapped at a call site are sent under each other's names without any error.
        return params("/Order/location", "token", token, "order_id", order_id, "lat", lat, "lnt", lnt, "time", time,
                "is_start", is_start, "city", city, "acc", acc, "speed", speed, "ag", ag, "status", status,
                "district", district);
    }

    /** Statistics of the running task (time, average speed, money). */
    public static RequestParams getRecordSensesParams(String token, String order_id) {
        return params("/Order/record", "token", token, "order_id", order_id);
    }

    /** End the running task with the last fix. */
    public static RequestParams getCancelSensesParams(String token, String order_id, String lat, String lnt, String time,
                                                      String city, String acc, String speed) {
        // Sends part of the location fields: time, lat, lnt, city, acc and speed, but no is_start,
        // ag, status or district.
        return params("/Order/end", "token", token, "order_id", order_id, "lat", lat, "lnt", lnt, "time", time,
                "city", city, "acc", acc, "speed", speed);
    }

    // ---- Messages and articles ----

    public static RequestParams getMyMessageListParams(String token, String page) {
        return params("/Message/lists", "token", token, "page", page);
    }

    public static RequestParams getDeleteMessageParams(String token, String msg_id) {
        // Delete and detail take the same two fields, token and msg_id.
        return params("/Message/delete", "token", token, "msg_id", msg_id);
    }

    /** One message (marks it read), for MessageDetailActivity. */
    public static RequestParams getMessageDetailParams(String token, String msg_id) {
        return params("/Message/detail", "token", token, "msg_id", msg_id);
    }

    public static RequestParams getHelpParams() {
        // No fields; the reply comes back from the plain POST.
        return params("/Article/help");
    }

    /** HTML page for a WebViewActivity title (服务协议, 关于我们, 隐私权条款, ...). */
    public static String getPageUrl(String title) {
        // The title is the only query value. For example, a space becomes "+" and Chinese
        // characters become percent-escaped UTF-8 bytes. A null title gives a URL ending in
        // "title=".
        return Constant.BASE_URL + "/Article/page?title=" + encode(title);
    }

    /** HTML page of one help article. */
    public static String getArticleUrl(String article_id) {
        // Same pattern as getPageUrl, with article_id as the query value.
        return Constant.BASE_URL + "/Article/detail?article_id=" + encode(article_id);
    }

    private static String encode(String s) {
        // UTF-8 is a charset every Java platform must support, so the catch is not expected to
        // run. Rethrowing it unchecked spares both URL builders a checked exception.
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
