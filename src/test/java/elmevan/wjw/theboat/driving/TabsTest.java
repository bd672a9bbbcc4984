/*
 * Drives MainActivity under Robolectric to check its tab switching, the jump to the receipt tab
 * through JumpSrevice, and when location tracking starts. nextService takes one started service
 * off the application's shadow queue. Each assertion therefore consumes one start, and a following
 * null proves nothing else was started. The three tests cover a logged-in driver, GPS switched off
 * while location permission is granted, and a refused permission with no login.
 */
package elmevan.wjw.theboat.driving;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import elmevan.wjw.theboat.MainActivity;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.service.JumpSrevice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity: the four tabs, the jump to the receipt tab and the start of location tracking. */
public class TabsTest extends DriveTest {

    /**
     * Returns the short class name of the next service start, such as ".service.LocationService",
     * or null once the queue is empty.
     */
    static String nextService() {
        Intent next = shadowOf(app()).getNextStartedService();
        return next == null ? null : next.getComponent().getShortClassName();
    }

    @Test
    public void tabsShowTheirFragmentsAndMoreAdsJumpsToReceipt() {
        logIn();
        MainActivity main = openHome("开始接单赚钱");
        // Exactly one start is expected: the name here, then null on the next poll.
        assertEquals(".service.LocationService", nextService());
        assertNull(nextService());
        assertEquals("HomeFragment", shown(main));
        click(main, R.id.main_income);
        assertEquals("IncomeFragment", shown(main));
        click(main, R.id.main_my);
        assertEquals("MyFragment", shown(main));
        click(main, R.id.main_home);
        assertEquals("HomeFragment", shown(main));
        click(main, R.id.more_adv);
        // The jump runs through JumpSrevice, so the fragment switch is awaited rather than
        // asserted at once.
        run(JumpSrevice.class);
        waitUntil(() -> shown(main).equals("ReceiptFragment"));
        // The tab bar must agree with the fragment, so the receipt radio button has to be checked
        // as well.
        assertTrue(((RadioButton) main.findViewById(R.id.main_receipt)).isChecked());
    }

    @Test
    public void gpsOffAsksForTheSettingsAndTrackingStartsOnceItIsOn() {
        grantLocation();
        // GPS is off before the activity starts, so it shows the settings prompt instead of
        // starting tracking.
        shadowOf(gps()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity main = start(MainActivity.class);
        assertEquals("请点击\"设置\"-\"定位服务\"-打开定位功能", dialogText());
        press(AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // Every return from settings uses RESULT_CANCELED, so only the provider state decides
        // whether tracking starts.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertNull(nextService());
        shadowOf(gps()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(".service.LocationService", nextService());
        // A third return, with tracking already started, starts nothing again.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertNull(nextService());
    }

    @Test
    public void refusedLocationShowsTheTipsAndTabsNeedALogin() {
        MainActivity main = start(MainActivity.class);
        // Two permissions are asked for; both are then answered as denied.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(2, asked.length);
        main.onRequestPermissionsResult(8, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("当前应用缺少定位权限，该功能暂时无法使用。如若需要，请单击\"设置\"按钮进入应用设置，打开所需权限。",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(nextService());
        // Clears the earlier activity start so that started() below sees only the login screen.
        nextStarted();
        click(main, R.id.main_receipt);
        waitForToast("请登录！");
        assertEquals("LoginActivity null", started());
        // No fragment is shown without a login.
        assertEquals("", shown(main));
    }
}
