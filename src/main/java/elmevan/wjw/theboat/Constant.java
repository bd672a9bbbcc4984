package elmevan.wjw.theboat;

import java.util.ArrayList;

/**
 * App-wide constants: server addresses, preference keys (stored through PreUtil), the AES key
 * and IV used by AesEncryptionUtil, and the shared state of the image picker.
 */
public class Constant {

    /** Server root without a trailing slash; paths are appended as "/Controller/action". */
    public static final String BASE_URL = System.getProperty("theboat.server", "http://127.0.0.1:8686");
    /** Base of the relative image paths the server returns (e.g. "upload/1.png"). */
    public static final String IMAG_URL = BASE_URL + "/";

    /** AES/CBC/PKCS5Padding key and IV (16 characters each) for names, ID and bank numbers. */
    public static final String KEY = "TheBoat@AesKey16";
    public static final String IV = "BoatIv1234567890";

    /** Toast shown when a request fails: no network, a server error or a reply it could not read. */
    public static final String REQUEST_FAILED = "请求失败，请稍后重试";

    // Preference keys: account
    public static final String TOKEN = "token";
    public static final String NAME = "name";
    public static final String HEAD = "head";
    public static final String LEVEL = "level";
    public static final String PHONE = "phone";

    // Preference keys: current order and task
    public static final String ORDER_ID = "order_id";
    public static final String ORDER_Status = "order_status";
    public static final String IS_START = "is_start";
    public static final String IS_STARTS = "is_starts";

    // Preference keys: the latest location fix
    public static final String LAT = "lat";
    public static final String LNT = "lnt";
    public static final String CITY = "city";
    public static final String District = "district";
    public static final String ACC = "acc";
    public static final String SPEED = "speed";
    public static final String AG = "ag";

    // Preference keys: comma-joined trail buffers not yet uploaded
    public static final String LATS = "lats";
    public static final String LNTS = "lnts";
    public static final String TIMES = "times";
    public static final String ACCS = "accs";
    public static final String SPEEDS = "speeds";
    public static final String AGS = "ags";
    /** Step count since the last upload ("" when none). */
    public static final String Step = "step";

    /** Request code of the image picker. */
    public static final int REQUEST_IMAGE = 2;
    /** Most pictures the picker may return; every caller uses only the first one. */
    public static final int max = 1;
    /** Paths picked last (shared by the screens that upload a picture). */
    public static ArrayList<String> SelectBitmap = new ArrayList<>();
}
