package elmevan.wjw.theboat.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import elmevan.wjw.theboat.AppTest;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.activity.LoginActivity;
import elmevan.wjw.theboat.activity.WebViewActivity;
import elmevan.wjw.theboat.util.ActivityUtil;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the account tests. */
abstract class AccountTest extends AppTest {

    /** The screen the app started last must be this one; it then runs with the app's intent. */
    static <T extends Activity> T follow(Class<T> screen) {
        Intent next = nextStarted();
        assertNotNull("no screen started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return start(screen, next);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** This device becomes another phone (another ANDROID_ID, so another device id). */
    static void useAnotherPhone() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "another-phone");
    }

    /** The text of the captcha image the screen fetched for this device. */
    static String captcha() {
        String device = ActivityUtil.getUniquePseudoID();
        waitUntil(() -> StandInServer.captcha(device) != null);
        return StandInServer.captcha(device);
    }

    /** An SMS code other than the one last sent to the driver. */
    static String wrongSms() {
        return StandInServer.lastSms(DRIVER_PHONE).equals("000000") ? "111111" : "000000";
    }

    /** Taps the view and waits for the toast it must bring. */
    static void tapFor(Activity activity, int id, String toast) {
        ShadowToast.reset();
        click(activity, id);
        waitForToast(toast);
    }

    /** A new login screen, where the driver's phone and this password are sent. */
    static LoginActivity logInWith(String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.phone, DRIVER_PHONE);
        type(login, R.id.pwd, password);
        ShadowToast.reset();
        click(login, R.id.login);
        return login;
    }

    static AlertDialog waitForDialog(String title) {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The link opens the web page of this title, and the server has that page. */
    static void assertPageOpens(Activity from, int link, String title) throws Exception {
        click(from, link);
        WebViewActivity page = follow(WebViewActivity.class);
        assertEquals(title, text(page, R.id.title));
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, http.getResponseCode());
        http.disconnect();
    }
}
