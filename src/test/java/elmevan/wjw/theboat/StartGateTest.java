/*
 * Checks how the app gates entry on a login. A launch while logged out leads to the login screen,
 * and MainActivity itself answers every tab tap with a login prompt until a login happens. A
 * logged-in launch lands on the home fragment, and each tab then shows exactly one fragment in
 * main_fg. The tests drive the screens through AppTest's helpers against the server's verified
 * driver.
 */
package elmevan.wjw.theboat;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import elmevan.wjw.theboat.activity.LoginActivity;
import elmevan.wjw.theboat.activity.StartActivity;
import elmevan.wjw.theboat.fragment.HomeFragment;
import elmevan.wjw.theboat.fragment.IncomeFragment;
import elmevan.wjw.theboat.fragment.MyFragment;
import elmevan.wjw.theboat.fragment.ReceiptFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class StartGateTest extends AppTest {

    /**
     * Tapped in this order by the logged-out loop, so each of the four tabs gets its own login
     * check.
     */
    private static final int[] TABS = {R.id.main_home, R.id.main_income, R.id.main_receipt, R.id.main_my};

    /**
     * nextStarted takes one started intent off Robolectric's queue, so each call checks a separate
     * login launch; if nothing was started, next is null and the test fails on it.
     */
    private static void assertLoginOpened() {
        assertEquals("请登录！", ShadowToast.getTextOfLatestToast());
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The one fragment shown in main_fg, after a tap on the tab (0: none). */
    private static Class<?> shown(MainActivity main, int tab) {
        // Runs what is still posted, such as fragment transactions and ButterKnife re-enabling
        // clicks, so the tap and the fragment list below see a settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        if (tab != 0) click(main, tab);
        Class<?> shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Null entries are skipped, and only visible fragments in the main_fg container count;
            // a second match fails at the assertNull, so the result is the single shown fragment
            // or null.
            if (f != null && f.getId() == R.id.main_fg && f.isVisible()) {
                assertNull("two tabs shown", shown);
                shown = f.getClass();
            }
        }
        return shown;
    }

    @Test
    public void loggedOutStartOpensLoginThenHome() {
        // The manifest's launcher must be StartActivity, so this test starts the app the way a
        // user's launch does.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("elmevan.wjw.theboat");
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
        start(StartActivity.class, launch);
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // StartActivity marks the login it opens with the title extra "启动"; the same intent is
        // reused for the login below.
        assertEquals("启动", login.getStringExtra("title"));

        // MainActivity's own gate, as when it is reached logged out.
        MainActivity main = start(MainActivity.class);
        assertLoginOpened();
        for (int tab : TABS) {
            shadowOf(Looper.getMainLooper()).idle();
            // Clearing the toast makes the check below see this tap's toast and not one left by
            // the previous tap.
            ShadowToast.reset();
            click(main, tab);
            assertLoginOpened();
        }
        // No fragment was ever added while logged out, so the support manager's list is still null
        // rather than empty.
        assertNull(main.getSupportFragmentManager().getFragments());

        // Logging in on the screen opened with StartActivity's intent must start MainActivity,
        // which then shows the home fragment.
        Intent next = logIn(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(HomeFragment.class, shown(start(MainActivity.class, next), 0));
    }

    @Test
    public void loggedInStartShowsHomeAndTabsSwitch() {
        logIn();
        start(StartActivity.class);
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = start(MainActivity.class, next);
        assertEquals(HomeFragment.class, shown(main, 0));
        assertEquals(IncomeFragment.class, shown(main, R.id.main_income));
        assertEquals(ReceiptFragment.class, shown(main, R.id.main_receipt));
        assertEquals(MyFragment.class, shown(main, R.id.main_my));
        // Tapping home last checks that a switch back works too, not only the first show.
        assertEquals(HomeFragment.class, shown(main, R.id.main_home));
    }
}
