/*
 * Tests the home screen of MainActivity. It covers the dashboard figures and the advert and
 * ranking lists filled from the server, the drawer and entries that open other screens, and what a
 * visitor gets after logging out. Trip data is seeded before login through serveData. Helpers read
 * list rows and draw the screen so the drawer moves. DriveTest's openHome, pull and started reach
 * the screen and report which activity each click launched, as class name plus goods_id or title.
 */
package elmevan.wjw.theboat.driving;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.MainActivity;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.activity.SettingActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** HomeFragment: the dashboard, its entries, and what a logged-out visitor gets. */
public class HomeTest extends DriveTest {

    /** The seeded driver drove 10 km for ad 1 (0.50/km) today. */
    void driveTenKmToday() throws Exception {
        // Adds a 10.0 km trip for ad 1 at days_ago 0 to the first seeded driver; at 0.50 per km
        // that is the 5.00 income the tests wait for.
        serveData(data -> data.getJSONArray("drivers").getJSONObject(0)
                .put("trips", JSON.parseArray("[{\"goods_id\": \"1\", \"days_ago\": 0, \"distance\": 10.0}]")));
    }

    static RecyclerView list(MainActivity main, int id) {
        return (RecyclerView) main.findViewById(id);
    }

    static String row(MainActivity main, int list, int row, int id) {
        // getChildAt indexes laid-out children rather than adapter positions, so only rows on
        // screen can be read.
        return ((TextView) list(main, list).getChildAt(row).findViewById(id)).getText().toString();
    }

    /** A second passes and the screen is drawn, which moves the drawer. */
    static void slide(MainActivity main) {
        // Advancing the main looper by a second runs pending frames, and drawing into a bitmap
        // lets the opened drawer reach a visible position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = main.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void dashboardIsFilledFromTheServer() throws Throwable {
        driveTenKmToday();
        logIn();
        MainActivity main = openHome("开始接单赚钱");
        // Waiting for 5.00 (10 km at 0.50) ensures the dashboard reply has arrived before the
        // other fields are checked.
        waitUntil(() -> text(main, R.id.income).equals("5.00"));
        assertEquals("10.00", text(main, R.id.distance));
        assertEquals("1", text(main, R.id.days));
        assertEquals(View.VISIBLE, main.findViewById(R.id.status_msg).getVisibility());
        assertEquals("张师傅", text(main, R.id.per_name));
        assertEquals(4, list(main, R.id.advertising_list).getAdapter().getItemCount());
        assertEquals("城市之光饮品 车身广告", row(main, R.id.advertising_list, 0, R.id.title));
        assertEquals(3, list(main, R.id.ranking_list).getAdapter().getItemCount());
        assertEquals("李师傅", row(main, R.id.ranking_list, 0, R.id.name));
        // After an installed order is added, a pull refresh turns the button into "开始任务" and
        // stores order id "1" in preferences.
        orderInstalledAd();
        pull(main);
        waitUntil(() -> label(main).equals("开始任务"));
        assertEquals("1", pref(Constant.ORDER_ID));
        // Row 1 of the advert list opens the detail with goods_id "2".
        list(main, R.id.advertising_list).getChildAt(1).performClick();
        assertEquals("AdvertisingDetailActivity 2", started());
    }

    @Test
    public void drawerAndEntriesOpenTheirScreens() {
        logIn();
        MainActivity main = openHome("开始接单赚钱");
        click(main, R.id.head);
        // The drawer opens through an animation, so slide must run before its visibility is
        // checked.
        slide(main);
        assertTrue(((DrawerLayout) main.findViewById(R.id.fragment_home)).isDrawerVisible(main.findViewById(R.id.nav)));
        click(main, R.id.person);
        // started() reports "null" when the intent has neither a goods_id nor a title extra.
        assertEquals("PersonalDataActivity null", started());
        click(main, R.id.ll_fuwu);
        assertEquals("WebViewActivity 服务协议", started());
        click(main, R.id.ll_set);
        assertEquals("SettingActivity null", started());
        click(main, R.id.message);
        assertEquals("AllListActivity 消息", started());
        click(main, R.id.more_rank);
        assertEquals("AllTabListActivity 排行榜", started());
    }

    @Test
    public void loggedOutHomeShowsTheAdvertsOnly() throws Exception {
        driveTenKmToday();
        logIn();
        grantLocation();
        // Built through a controller so home can be paused while logging out in settings, then
        // resumed as a user returning to it would.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitUntil(() -> text(main, R.id.income).equals("5.00"));
        controller.pause();
        SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.ll_exit);
        // Confirming exit opens LoginActivity; after resuming, the name is empty and a pull
        // reloads the figures as zeros.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("LoginActivity null", started());
        controller.resume();
        assertEquals("", text(main, R.id.per_name));
        pull(main);
        waitUntil(() -> text(main, R.id.income).equals("0.00"));
        assertEquals("0", text(main, R.id.days));
        // Resetting toasts makes the count cover only the next two clicks: tapping an advert and
        // tapping the task button each show "请登录！" and start no screen.
        ShadowToast.reset();
        list(main, R.id.advertising_list).getChildAt(0).performClick();
        click(main, R.id.AdSense);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("请登录！", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        // The head and message entries send a logged-out user to LoginActivity.
        click(main, R.id.head);
        assertEquals("LoginActivity null", started());
        click(main, R.id.message);
        assertEquals("LoginActivity null", started());
    }
}
