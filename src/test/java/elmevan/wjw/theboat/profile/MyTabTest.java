/*
 * Checks the "my" tab of MainActivity and the matching Main2Activity: account data loaded from the
 * server and the screen each entry opens. It also covers the logged-out state after a logout or a
 * frozen account, and that a reply arriving after the activity is destroyed is dropped. myTab taps
 * the tab and finds the view of its MyFragment. asksForLogin checks the logged-out behaviour of
 * many entries in one call.
 */
package elmevan.wjw.theboat.profile;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.MainActivity;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.activity.*;
import elmevan.wjw.theboat.fragment.MyFragment;
import standin.server.StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MyTabTest extends ProfileTest {

    /** Taps the "my" tab; its view. */
    private static View myTab(MainActivity main) {
        // The fragment attaches asynchronously, so the fragment manager is polled until a
        // MyFragment has a view. The one-element array carries the result out of the lambda, which
        // can only capture effectively final locals.
        click(main, R.id.main_my);
        View[] tab = new View[1];
        waitUntil(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments())
                if (f instanceof MyFragment) tab[0] = f.getView();
            return tab[0] != null;
        });
        // Showing the tab starts a permission request; consuming it here keeps it from being taken
        // for the screen an entry opens later.
        nextStarted(); // the location permission request
        return tab[0];
    }

    private static View header(View tab) {
        // The name and the person, service and settings entries sit in the drawer's header view,
        // not in the tab's own layout.
        return ((NavigationView) tab.findViewById(R.id.nav)).getHeaderView(0);
    }

    /** Each entry toasts "请登录！" and opens the login screen. */
    private static void asksForLogin(View root, int... entries) {
        for (int id : entries) {
            // Reset before each tap so that the assertion sees this entry's toast, not the
            // previous one's.
            ShadowToast.reset();
            opens(root, id, LoginActivity.class, null);
            assertEquals("请登录！", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void myTabShowsTheAccountFromTheServer() throws Exception {
        logInRider();
        // setup drives the activity to resumed, so a later pause and resume triggers its reload
        // again.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View tab = myTab(main.get());
        // 93.90 is the rider's amount, and balance, earnings and withdrawable all show it.
        waitUntil(() -> "93.90".equals(text(tab, R.id.balance)) && loaded(tab, R.id.head_icon));
        assertEquals("93.90", text(tab, R.id.earnings));
        assertEquals("93.90", text(tab, R.id.withdrawal));
        assertEquals("李师傅", text(tab, R.id.name));
        assertEquals("李师傅", text(header(tab), R.id.per_name));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.status_msg).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.login_register).getVisibility());

        ActivityController<Main2Activity> second = Robolectric.buildActivity(Main2Activity.class).setup();
        Main2Activity main2 = second.get();
        waitUntil(() -> "93.90".equals(text(main2, R.id.balance)) && loaded(root(main2), R.id.head_icon));
        assertEquals("李师傅", text(main2, R.id.name));
        assertEquals(View.VISIBLE, main2.findViewById(R.id.status_msg).getVisibility());

        // Logged out in the settings: back on either screen, the amounts and the dot are gone.
        click(start(SettingActivity.class), R.id.ll_exit);
        // Confirms the logout dialog; idling the main looper runs the click's work before the
        // screens resume.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both screens refresh on resume. After logout every amount falls back to 0.00 and the
        // status dot hides.
        main.pause().resume();
        second.pause().resume();
        for (View screen : new View[]{tab, root(main2)}) {
            assertEquals("0.00 0.00 0.00", text(screen, R.id.balance) + " " + text(screen, R.id.earnings) + " " + text(screen, R.id.withdrawal));
            assertEquals(View.GONE, screen.findViewById(R.id.status_msg).getVisibility());
        }
    }

    @Test
    public void everyEntryOpensItsScreen() {
        logIn();
        // Each opens call taps, idles, then checks the started class and its "title" extra, where
        // null means there is no title extra.
        View tab = myTab(start(MainActivity.class));
        opens(tab, R.id.message, AllListActivity.class, "消息");
        opens(tab, R.id.financials, AllListActivity.class, "资金明细");
        opens(tab, R.id.withdrawals, WithdrawalActivity.class, null);
        opens(tab, R.id.orders, AllTabListActivity.class, "我的订单");
        opens(tab, R.id.user_guide, AllListActivity.class, "用户指南");
        opens(tab, R.id.setting, SettingActivity.class, null);
        opens(tab, R.id.about, WebViewActivity.class, "关于众舟");
        opens(header(tab), R.id.person, PersonalDataActivity.class, null);
        opens(header(tab), R.id.ll_fuwu, WebViewActivity.class, "服务协议");
        opens(header(tab), R.id.ll_set, SettingActivity.class, null);

        Main2Activity main2 = start(Main2Activity.class);
        opens(root(main2), R.id.head_icon, PersonalDataActivity.class, null);
        // When logged in, back finishes Main2Activity; in the frozen test below it asks for login
        // instead.
        click(main2, R.id.back);
        assertTrue(main2.isFinishing());
    }

    @Test
    public void frozenAccountIsLoggedOutAndEntriesAskForLogin() {
        logIn();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View tab = myTab(main.get());
        waitUntil(() -> tab.findViewById(R.id.status_msg).getVisibility() == View.VISIBLE);
        // After the freeze, the reload triggered by resume gets the frozen reply. The app then
        // empties all five saved keys and shows the login entry.
        StandInServer.freeze(DRIVER_PHONE);
        main.pause().resume();
        waitForToast("该账号已被冻结");
        for (String key : new String[]{Constant.TOKEN, Constant.NAME, Constant.LEVEL, Constant.HEAD, Constant.PHONE})
            assertEquals("", pref(key));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.login_register).getVisibility());
        asksForLogin(tab, R.id.message, R.id.financials, R.id.withdrawals, R.id.orders, R.id.user_guide, R.id.setting);
        // Of the tab entries tried here, only "about" still opens its screen without login.
        opens(tab, R.id.about, WebViewActivity.class, "关于众舟");

        Main2Activity main2 = start(Main2Activity.class);
        assertEquals(View.VISIBLE, main2.findViewById(R.id.login_register).getVisibility());
        asksForLogin(root(main2), R.id.message, R.id.head_icon, R.id.back, R.id.financials, R.id.withdrawals,
                R.id.orders, R.id.user_guide, R.id.setting, R.id.recommended);
        ShadowToast.reset();
        // The login entry opens the login screen directly, without the "请登录！" toast.
        opens(root(main2), R.id.login_register, LoginActivity.class, null);
        assertNull(ShadowToast.getTextOfLatestToast());

        // Logging in again and opening Main2Activity gets the frozen reply there too, which clears
        // the token once more.
        logIn();
        ShadowToast.reset();
        start(Main2Activity.class);
        waitForToast("该账号已被冻结");
        assertEquals("", pref(Constant.TOKEN));
    }

    @Test
    public void anAnswerAfterTheScreenClosedIsDropped() {
        logIn();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        myTab(main.get());
        settle();
        ShadowToast.reset();
        // Resume sends a new request, then the activity is destroyed before settle delivers the
        // replies, so neither answer may raise a toast.
        main.pause().resume().pause().stop().destroy(); // the tab asks again on resume
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
