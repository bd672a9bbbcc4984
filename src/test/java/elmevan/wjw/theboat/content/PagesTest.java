/*
 * Checks that entries leading to information pages open WebViewActivity with the expected title
 * and with a URL whose server response carries that title and a known phrase. opensPage takes the
 * intent the last click fired and starts it. It then reads the URL the shadow WebView was asked to
 * load and fetches that URL through Calls.get. Pages are reached from the user guide list, from
 * the drawer headers of the home and "my" tabs, from the "my" tab's about entry, and from the
 * settings and registration screens.
 */
package elmevan.wjw.theboat.content;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;

import elmevan.wjw.theboat.AppTest;
import elmevan.wjw.theboat.MainActivity;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.activity.AllListActivity;
import elmevan.wjw.theboat.activity.RegisterActivity;
import elmevan.wjw.theboat.activity.SettingActivity;
import elmevan.wjw.theboat.activity.WebViewActivity;
import elmevan.wjw.theboat.fragment.MyFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user guide and the agreement, privacy and about pages: each shows the server's page for its title. */
public class PagesTest extends AppTest {

    /**
     * Phrases from page bodies: pages with different titles can share one body, for example every
     * agreement title shows AGREEMENT.
     */
    private static final String AGREEMENT = "注册即表示您同意按约定在车辆上投放广告";
    private static final String PRIVACY = "不会向第三方出售";
    private static final String ABOUT = "本平台是一个车身广告平台";

    /** Opens the WebView screen the app just asked for; checks its title, and that its URL answers with that page. */
    private static void opensPage(String title, String text) throws Exception {
        // Calls.started yields the intent the latest click fired, so each opensPage call must
        // directly follow the click it checks.
        WebViewActivity page = start(WebViewActivity.class, Calls.started(WebViewActivity.class));
        assertEquals(title, ((TextView) page.findViewById(R.id.title)).getText().toString());
        // The shadow only records the URL instead of loading it, so the page is fetched separately
        // to inspect its HTML.
        String html = Calls.get(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        // Passing the HTML as the assertion message makes a failure print the page that was
        // received.
        assertTrue(html, html.contains("<title>" + title + "</title>") && html.contains(text));
    }

    private static View header(View root, int id) {
        // The drawer header is header view 0 of the NavigationView found under root, so the home
        // and "my" tabs can each be searched within their own view.
        return ((NavigationView) root.findViewById(R.id.nav)).getHeaderView(0).findViewById(id);
    }

    @Test
    public void userGuideArticleOpensItsPage() throws Exception {
        logIn();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.main_my);
        waitUntil(() -> main.findViewById(R.id.user_guide) != null);
        click(main, R.id.user_guide);
        AllListActivity<?> guide = start(AllListActivity.class, Calls.started(AllListActivity.class));
        RecyclerView list = (RecyclerView) guide.findViewById(R.id.recyclerview);
        // The guide must hold 3 articles and have row 1 laid out before that row can be clicked.
        waitUntil(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Row 1 is the article titled "收益如何计算".
        opensPage("收益如何计算", "行驶里程按广告的每公里单价计算收益");
    }

    @Test
    public void agreementPrivacyAndAboutPagesFromEveryScreen() throws Exception {
        logIn();
        MainActivity main = start(MainActivity.class);
        // The home tab's drawer header, looked up under main_fg.
        header(main.findViewById(R.id.main_fg), R.id.ll_fuwu).performClick();
        opensPage("服务协议", AGREEMENT);

        click(main, R.id.main_my);
        waitUntil(() -> main.findViewById(R.id.about) != null);
        View my = null;
        // Takes the "my" tab's root view from its MyFragment; if no such fragment exists, my stays
        // null and the header lookup below throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof MyFragment) my = f.getView();
        header(my, R.id.ll_fuwu).performClick();
        opensPage("服务协议", AGREEMENT);
        my.findViewById(R.id.about).performClick();
        opensPage("关于众舟", ABOUT);

        // Settings and registration are started directly; their entries use other titles over the
        // same bodies, for example "关于我们" here against "关于众舟" from the "my" tab.
        Activity setting = start(SettingActivity.class);
        click(setting, R.id.ll_about);
        opensPage("关于我们", ABOUT);
        click(setting, R.id.ll_agreement);
        opensPage("服务协议", AGREEMENT);

        Activity register = start(RegisterActivity.class);
        click(register, R.id.agreement1);
        opensPage("众舟服务条款", AGREEMENT);
        click(register, R.id.agreement2);
        opensPage("隐私权条款", PRIVACY);
    }
}
