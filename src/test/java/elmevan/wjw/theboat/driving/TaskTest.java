/*
 * Exercises the home screen's AdSense button against StandInServer, starting and ending a task. A
 * start needs a logged-in, verified driver with an installed ad order, and refusals come back as
 * toasts or dialogs. State is read back from shared preferences (IS_START, IS_STARTS, LATS) and
 * from the button's label. taskRunning brings a test to the point where a task is running, which
 * the two end-of-task tests build on.
 */
package elmevan.wjw.theboat.driving;

import android.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.xutils.x;

import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.ConstantUtil;
import elmevan.wjw.theboat.MainActivity;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.service.JumpSrevice;
import standin.server.StandInServer;

import static org.junit.Assert.*;

/** Starting and ending a task with the home screen's button (AdSense). */
public class TaskTest extends DriveTest {

    /**
     * Logs in and orders an installed ad, then presses the button and waits until the label
     * changes to the running text; the returned activity has a task in progress.
     */
    static MainActivity taskRunning() throws Throwable {
        logIn();
        orderInstalledAd();
        MainActivity main = openHome("开始任务");
        click(main, R.id.AdSense);
        waitUntil(() -> label(main).equals("暂停任务"));
        return main;
    }

    @Test
    public void startTaskUploadsTheFirstPosition() throws Throwable {
        MainActivity main = readyToDrive();
        // A position fix is set before the click so the start has a first point to upload.
        fix(22.54, 114.05);
        click(main, R.id.AdSense);
        // The stored latitudes are emptied after the upload, so this waits for that upload to
        // finish.
        waitUntil(() -> pref(Constant.LATS).isEmpty());
        assertEquals("暂停任务", label(main));
        assertEquals("1", pref(Constant.IS_START));
        assertEquals("0", pref(Constant.IS_STARTS));
    }

    @Test
    public void startWithoutAnInstalledOrder() throws Throwable {
        logIn();
        MainActivity main = openHome("开始接单赚钱");
        click(main, R.id.AdSense);
        run(JumpSrevice.class);
        waitUntil(() -> shown(main).equals("ReceiptFragment"));
        // The order is placed but not installed, so the next start is refused with a toast and the
        // label stays unchanged.
        orderAd();
        click(main, R.id.main_home);
        click(main, R.id.AdSense);
        waitForToast("请先到服务站安装广告");
        assertEquals("开始接单赚钱", label(main));
        assertEquals("0", pref(Constant.IS_START));

        // With the server down, the request fails, its loading dialog must be dismissed, and
        // IS_START stays "0".
        server.stop();
        click(main, R.id.AdSense);
        waitForToast(Constant.REQUEST_FAILED);
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog
        assertEquals("0", pref(Constant.IS_START));
    }

    @Test
    public void unverifiedDriverIsSentToVerification() throws Exception {
        // Sets the first seeded driver's level to "2"; the start is then refused with a dialog
        // whose positive button opens RegistAuditActivity.
        serveData(data -> data.getJSONArray("drivers").getJSONObject(0).put("level", "2"));
        logIn();
        MainActivity main = openHome("开始接单赚钱");
        click(main, R.id.AdSense);
        waitForDialog();
        assertEquals("您需要完善资料后，方可接单。", dialogText());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("RegistAuditActivity null", started());
        assertEquals("0", pref(Constant.IS_START));
    }

    @Test
    public void endTaskShowsTheRecordAndPaysTheTrip() throws Throwable {
        MainActivity main = taskRunning();
        long t = System.currentTimeMillis() / 1000;
        // Posts two fixes straight to the server with the app's own parameter builder. Latitude
        // goes from 22.54 to 22.63 over 600 s at a constant longitude. That is 0.09 degrees, about
        // 10.01 km, which works out to 60.05 km/h over ten minutes; both figures are asserted
        // below.
        x.http().postSync(ConstantUtil.getUpdateLocationParams(pref(Constant.TOKEN), pref(Constant.ORDER_ID), "22.54,22.63",
                "114.05,114.05", t + "," + (t + 600), "0", "深圳市", "5,5", "10,10", "0,0", "0", "福田区"), JSONObject.class);
        click(main, R.id.AdSense);
        waitForDialog();
        assertEquals("有效平均速度：60.05KM/小时\n预计可得收益：5.00元\n", dialogText());
        // In this dialog the negative button confirms the end; the positive one keeps the task, as
        // the last test shows.
        press(AlertDialog.BUTTON_NEGATIVE);
        waitForToast("本次任务已结束，收益5.00元");
        assertEquals("开始任务", label(main));
        assertEquals("0", pref(Constant.IS_START));
        // A pull to refresh reloads the totals: 5.00 earned, 10.01 km, one day.
        pull(main);
        waitUntil(() -> text(main, R.id.income).equals("5.00"));
        assertEquals("10.01", text(main, R.id.distance));
        assertEquals("1", text(main, R.id.days));
    }

    @Test
    public void cancelledEndKeepsTheTaskAndServerRefusalIsShown() throws Throwable {
        MainActivity main = taskRunning();
        click(main, R.id.AdSense);
        waitForDialog();
        // The positive button closes the dialog and leaves IS_START at "1".
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("1", pref(Constant.IS_START));
        pull(main);
        // After the refresh the button shows a different running label, which is the state the
        // server refusal is tested from.
        waitUntil(() -> label(main).equals("暂停投放"));
        // Moves the server clock 61 days ahead. The L suffix keeps the product in long arithmetic,
        // because 61×24×3600×1000 = 5,270,400,000 overflows an int.
        StandInServer.advanceClock(61L * 24 * 3600 * 1000);
        click(main, R.id.AdSense);
        waitForToast("任务未开始");
        assertEquals("1", pref(Constant.IS_START));
    }
}
