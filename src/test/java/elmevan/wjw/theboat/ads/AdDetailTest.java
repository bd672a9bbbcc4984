/*
 * Tests the ad detail screen (AdvertisingDetailActivity) against StandInServer's data: opening an
 * ad from the receipt list, choosing an install station, taking the order, showing the panel for
 * each order state, and opening a station on the map. Each test after the first opens the detail
 * through AdsTest helpers that wait for the screen's replies, since the server answers
 * asynchronously and waitUntil polls until the views show them. Orders go through the server, so
 * their order matters: after one order, a second is refused until the first has finished.
 */
package elmevan.wjw.theboat.ads;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.MainActivity;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.activity.AdvertisingDetailActivity;
import elmevan.wjw.theboat.activity.MapActivity;
import elmevan.wjw.theboat.activity.RegistAuditActivity;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdDetailTest extends AdsTest {

    @Test
    public void adFromTheListIsTakenAtTheChosenStation() {
        logIn();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.main_receipt);
        // The receipt list has rows only once its request has been answered, so tapping earlier
        // would find no child.
        waitUntil(() -> rows(main, 0, R.id.title).size() > 0);
        list(main, 0).getChildAt(0).performClick();
        // started() returns the intent the row tap launched, so the detail is built with exactly
        // the extras the list passes.
        AdvertisingDetailActivity detail = start(AdvertisingDetailActivity.class, started());
        // Stations come with the detail's reply; waiting for the second row means both rows are
        // bound before they are read.
        waitUntil(() -> station(detail, 1) != null);
        assertEquals("城市之光饮品 车身广告", text(detail, R.id.adver_name));
        assertEquals("0.50元/公里", text(detail, R.id.price));
        assertEquals("投放车辆：50辆", text(detail, R.id.number));
        // The served dates are relative to today: day(-30) and day(60) format 30 days back and 60
        // ahead, which is also why 60 days remain.
        assertEquals("投放时间：" + day(-30) + "~" + day(60), text(detail, R.id.star_time));
        assertEquals("剩余时间：60天", text(detail, R.id.end_time));
        assertEquals("投放中", text(detail, R.id.status));
        ViewGroup banner = (ViewGroup) detail.findViewById(R.id.banner_convenient);
        // The banner's second child holds the page dots, so two dots mean two images.
        assertEquals(2, ((ViewGroup) banner.getChildAt(1)).getChildCount()); // one dot per image
        assertEquals("福田车贴服务站", text(station(detail, 0), R.id.name));
        assertEquals("南山车贴服务站", text(station(detail, 1), R.id.name));

        station(detail, 0).findViewById(R.id.checkbox).performClick();
        station(detail, 1).findViewById(R.id.checkbox).performClick();
        // Station choice is single: after tapping station 0 and then station 1, only station 1
        // stays checked.
        waitUntil(() -> !chosen(detail, 0) && chosen(detail, 1));
        click(detail, R.id.order_receiving);
        waitForToast("接单成功，请在30分钟内到服务站安装广告");
        waitUntil(() -> shown(detail, R.id.ll_rest_time));
        assertFalse(shown(detail, R.id.order_receiving));
        assertTrue(chosen(detail, 1));
        assertFalse(chosen(detail, 0));
        // The countdown starts at 30 minutes, so it reads 30m0s if no second has passed and 29m
        // with some seconds otherwise; the first argument shows the actual text on failure.
        assertTrue(text(detail, R.id.rest_time), text(detail, R.id.rest_time).matches("0天0小时(29分\\d+|30分0)秒"));
    }

    @Test
    public void orderNeedsOneStationAndNoOtherOpenOrder() {
        logIn();
        AdvertisingDetailActivity detail = openDetail("1");
        click(detail, R.id.order_receiving);
        assertEquals("请选择广告安装服务站！", ShadowToast.getTextOfLatestToast());
        // A second tap on the chosen station clears the choice.
        station(detail, 0).findViewById(R.id.checkbox).performClick();
        station(detail, 0).findViewById(R.id.checkbox).performClick();
        // Resetting makes the next assertion see only this tap's toast, not the identical one from
        // the first tap.
        ShadowToast.reset();
        click(detail, R.id.order_receiving);
        assertEquals("请选择广告安装服务站！", ShadowToast.getTextOfLatestToast());

        // The open order on ad 1 is what makes ad 3's order below fail with the open-order toast.
        order("1", 0);
        AdvertisingDetailActivity other = openDetail("3");
        station(other, 0).findViewById(R.id.checkbox).performClick();
        click(other, R.id.order_receiving);
        waitForToast("您已有进行中的订单");
        assertTrue(shown(other, R.id.order_receiving));

        // With the server stopped the request fails; the button must stay enabled so the driver
        // can try again.
        server.stop();
        ShadowToast.reset();
        click(other, R.id.order_receiving);
        waitForToast(Constant.REQUEST_FAILED);
        assertTrue(other.findViewById(R.id.order_receiving).isEnabled());
    }

    @Test
    public void unverifiedDriverIsAskedToCompleteTheProfile() throws Exception {
        // Setting level "2" on the first driver before logging in makes the server report an
        // unverified driver, which triggers the dialog instead of an order.
        serveData(data -> data.getJSONArray("drivers").getJSONObject(0).put("level", "2"));
        logIn();
        AdvertisingDetailActivity detail = openDetail("1");
        station(detail, 0).findViewById(R.id.checkbox).performClick();
        click(detail, R.id.order_receiving);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您需要完善资料后，方可接单。", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's positive button leads to the profile screen, RegistAuditActivity.
        assertEquals(RegistAuditActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void eachOrderStateShowsItsPanel() {
        logIn();
        order("1", 0);
        assertTrue(StandInServer.confirmInstall("1")); // the first order of a fresh server
        // Once installed, the detail shows only the success panel, with no countdown, station list
        // or order button.
        AdvertisingDetailActivity installed = openDetail("1");
        waitUntil(() -> shown(installed, R.id.ll_success));
        assertFalse(shown(installed, R.id.ll_rest_time) || shown(installed, R.id.service_list) || shown(installed, R.id.order_receiving));

        // The driver starts the task on the home tab: the page shows what it has brought so far.
        MainActivity main = start(MainActivity.class);
        // The home tab's button offers to start only once it knows of the installed order; tapping
        // flips it to pause.
        waitUntil(() -> "开始任务".equals(text(main, R.id.AdSense)));
        click(main, R.id.AdSense);
        waitUntil(() -> "暂停任务".equals(text(main, R.id.AdSense)));
        AdvertisingDetailActivity running = openDetail("1");
        waitUntil(() -> shown(running, R.id.ll_toufang));
        assertFalse(shown(running, R.id.ll_success));
        View panel = running.findViewById(R.id.ll_toufang);
        // Days, distance and income all read zero because no trips have been recorded yet.
        assertEquals(Arrays.asList("0", "0.00", "0.00"), Arrays.asList(text(panel, R.id.all_day), text(panel, R.id.all_distance), text(panel, R.id.all_income)));

        StandInServer.advanceClock(61L * 24 * 3600 * 1000); // the ad's last day has passed
        AdvertisingDetailActivity finished = openDetail("1");
        // 61 days later is past the end date of day(60), so the order counts as finished.
        waitUntil(() -> shown(finished, R.id.ll_finish));
        assertFalse(shown(finished, R.id.ll_toufang));

        // The finished order no longer blocks, so a new order on ad 3 can be taken.
        order("3", 0);
        StandInServer.advanceClock(31L * 60 * 1000); // not installed within 30 minutes
        AdvertisingDetailActivity cancelled = openDetail("3");
        waitUntil(() -> shown(cancelled, R.id.ll_failure));
        assertFalse(shown(cancelled, R.id.ll_rest_time));
    }

    @Test
    public void stationAddressAndNavigationShowItOnTheMap() {
        AdvertisingDetailActivity detail = openDetail("1");
        station(detail, 0).findViewById(R.id.address).performClick();
        MapActivity map = start(MapActivity.class, started());
        assertEquals("福田车贴服务站", text(map, R.id.name));
        assertEquals("深圳市福田区深南大道1001号", text(map, R.id.address));
        assertEquals("纬度：22.540503  经度：114.055123", text(map, R.id.position));

        station(detail, 1).findViewById(R.id.daohang).performClick();
        MapActivity other = start(MapActivity.class, started());
        assertEquals("南山车贴服务站", text(other, R.id.name));
    }

    /**
     * Formats today plus fromToday days as yyyy-MM-dd in the default time zone; Calendar.add rolls
     * over months, so for example -30 from March 10 gives a date in February.
     */
    private static String day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }
}
