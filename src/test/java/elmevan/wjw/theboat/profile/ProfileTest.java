package elmevan.wjw.theboat.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.bumptech.glide.request.Request;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.*;
import java.util.*;

import elmevan.wjw.theboat.AppTest;
import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.activity.*;
import elmevan.wjw.theboat.util.ActivityUtil;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import standin.server.StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the profile tests. */
abstract class ProfileTest extends AppTest {

    /** The seeded ride-hailing driver, with income, on another device. */
    static final String RIDER = "13900000001";

    /** A form POST to the stand-in; the reply. */
    static String post(String path, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        URLConnection c = new URL(Constant.BASE_URL + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** Moves the account to the device with the server's calls (captcha, SMS code, deviceBind). */
    static void bind(String mobile, String device) throws Exception {
        post("/Login/vertify", "device_no", device);
        String captcha = StandInServer.captcha(device);
        post("/Login/sendCode", "mobile", mobile, "vertify", captcha, "device_no", device);
        String reply = post("/Login/deviceBind", "mobile", mobile, "device_no", device, "vertify", captcha,
                "code", StandInServer.lastSms(mobile));
        assertTrue(reply, reply.contains("\"status\":\"1\""));
    }

    /** The ride-hailing driver takes this device over and logs in on the login screen. */
    static void logInRider() throws Exception {
        bind(DRIVER_PHONE, "another-device");
        bind(RIDER, ActivityUtil.getUniquePseudoID());
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.phone, RIDER);
        type(login, R.id.pwd, DRIVER_PASSWORD);
        click(login, R.id.login);
        waitUntil(() -> !pref(Constant.TOKEN).isEmpty());
        nextStarted();
    }

    /** Registers a new driver (level "2") on the register screen, once the seeded one left this device. */
    static void registerNewDriver(String phone) throws Exception {
        bind(DRIVER_PHONE, "another-device");
        String device = ActivityUtil.getUniquePseudoID();
        RegisterActivity register = start(RegisterActivity.class);
        waitUntil(() -> StandInServer.captcha(device) != null);
        type(register, R.id.phone, phone);
        type(register, R.id.check, StandInServer.captcha(device));
        click(register, R.id.get);
        waitUntil(() -> StandInServer.lastSms(phone) != null);
        type(register, R.id.msg, StandInServer.lastSms(phone));
        type(register, R.id.pwd, "654321");
        click(register, R.id.register);
        waitUntil(() -> !pref(Constant.TOKEN).isEmpty());
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Answers the image picker the screen opened with a real picture and waits for the upload. */
    static void pickImage(Activity screen) throws Exception {
        Intent request = nextStarted();
        assertEquals(MultiImageSelectorActivity.class.getName(), request.getComponent().getClassName());
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                MultiImageSelectorActivity.EXTRA_RESULT, new ArrayList<>(Arrays.asList(file.getAbsolutePath()))));
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Turns the wheels of the picker dialog showing to these values and taps its submit text. */
    static void pick(String submit, int... values) {
        List<View> views = views(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        int n = 0;
        for (View v : views) if (v instanceof NumberPicker) ((NumberPicker) v).setValue(values[n++]);
        assertEquals(values.length, n);
        for (View v : views) if (v instanceof TextView && submit.equals(((TextView) v).getText().toString())) v.performClick();
    }

    private static List<View> views(View view) {
        List<View> all = new ArrayList<>(Arrays.asList(view));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            all.addAll(views(((ViewGroup) view).getChildAt(i)));
        return all;
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static View root(Activity screen) {
        return screen.getWindow().getDecorView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(root(screen), id);
    }

    /** True when Glide has shown the image it was asked for (not its error image). */
    static boolean loaded(View root, int id) {
        Object request = root.findViewById(id).getTag();
        return request instanceof Request && ((Request) request).isComplete();
    }

    /** Taps the view and checks the screen it opened and its "title" extra. */
    static void opens(View root, int id, Class<?> screen, String title) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        opened(screen, title);
    }

    static Intent opened(Class<?> screen, String title) {
        Intent next = nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(title, next.getStringExtra("title"));
        return next;
    }
}
