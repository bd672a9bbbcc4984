package elmevan.wjw.theboat.driving;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.amap.api.location.APSService;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.xutils.x;

import java.time.Duration;
import java.util.List;

import elmevan.wjw.theboat.AppTest;
import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.ConstantUtil;
import elmevan.wjw.theboat.MainActivity;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.service.LocationService;
import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the home and driving tests. */
abstract class DriveTest extends AppTest {

    /** The running LocationService, stopped after the test (its timer thread is real). */
    ServiceController<LocationService> tracking;

    @After
    public void stopTracking() {
        if (tracking != null) tracking.destroy();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static LocationManager gps() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Orders ad 1 at its first station (the server's order call); returns the order id. */
    static String orderAd() throws Throwable {
        JSONObject reply = x.http().postSync(ConstantUtil.getSubmitOrderParams(pref(Constant.TOKEN), "1", "11"), JSONObject.class);
        return reply.getJSONObject("data").getString("order_id");
    }

    /** An order of ad 1 that the station has installed. */
    static void orderInstalledAd() throws Throwable {
        StandInServer.confirmInstall(orderAd());
    }

    /** Location allowed, then the home screen once its button shows this label. */
    static MainActivity openHome(String label) {
        grantLocation();
        MainActivity main = start(MainActivity.class);
        waitUntil(() -> label(main).equals(label));
        return main;
    }

    /** Logged in with an installed order, on the home screen, tracking. */
    MainActivity readyToDrive() throws Throwable {
        logIn();
        orderInstalledAd();
        MainActivity main = openHome("开始任务");
        track();
        return main;
    }

    /** Runs the service the app asked to start, as the system would. */
    static <T extends Service> ServiceController<T> run(Class<T> service) {
        return Robolectric.buildService(service, startedService(service)).create().startCommand(0, 1);
    }

    /** The app's next request to start this service (others are passed over). */
    static Intent startedService(Class<?> service) {
        Intent[] intent = new Intent[1];
        waitUntil(() -> (intent[0] = shadowOf(app()).getNextStartedService()) != null
                && intent[0].getComponent().getClassName().equals(service.getName()));
        return intent[0];
    }

    /** Runs LocationService until it listens to the GPS (AMap's own service answers AMap's bind). */
    void track() {
        Intent aps = new Intent(app(), APSService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(aps.getComponent(),
                Robolectric.buildService(APSService.class, aps).create().get().onBind(aps));
        tracking = run(LocationService.class);
        waitUntil(() -> !shadowOf(gps()).getLocationUpdateListeners().isEmpty());
    }

    /** A GPS fix; time passes until AMap hands it to the app, and its upload is answered. */
    static void fix(double lat, double lng) {
        String before = pref(Constant.LAT);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5);
        fix.setSpeed(8);
        Bundle extras = new Bundle();
        extras.putInt("satellites", 7);
        fix.setExtras(extras);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(gps()).simulateLocation(fix);
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return !pref(Constant.LAT).equals(before);
        });
        settle();
    }

    /** The user pulls the home screen down. */
    static void pull(MainActivity main) {
        ((SmartRefreshLayout) main.findViewById(R.id.smartrefresh)).autoRefresh();
    }

    static String label(MainActivity main) {
        return text(main, R.id.AdSense);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Class names of the tab fragments on screen. */
    static String shown(MainActivity main) {
        StringBuilder names = new StringBuilder();
        List<Fragment> all = main.getSupportFragmentManager().getFragments();
        for (int i = 0; all != null && i < all.size(); i++) {
            if (all.get(i).isVisible() && all.get(i).getId() == R.id.main_fg) names.append(all.get(i).getClass().getSimpleName());
        }
        return names.toString();
    }

    /** Message of the latest framework AlertDialog. */
    static String dialogText() {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps a button of the latest framework AlertDialog. */
    static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a framework AlertDialog. */
    static void waitForDialog() {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    /** The next screen the app opened, with its "goods_id" or "title" extra. */
    static String started() {
        Intent next = nextStarted();
        return next == null ? null : next.getComponent().getClassName().replaceAll(".*\\.", "") + " "
                + (next.hasExtra("goods_id") ? next.getStringExtra("goods_id") : next.getStringExtra("title"));
    }
}
