/*
 * Tests the receipt tab's two ad lists on MainActivity (page 0 and page 1 of its pager): the first
 * load, filtering by a city chosen in a popup, paging on scroll, and listing again after the
 * screen is recreated. The chosen city is kept in a static of ListFragment, so the After hook
 * resets it between tests. chooseCity waits for the city list to be fetched before opening the
 * popup, since the popup keeps what it saw on its first tap.
 */
package elmevan.wjw.theboat.ads;

import android.widget.GridView;
import android.widget.PopupWindow;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.MainActivity;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.activity.AllTabListActivity;
import elmevan.wjw.theboat.adapter.ViewPagerAdapter;
import elmevan.wjw.theboat.fragment.ListFragment;
import elmevan.wjw.theboat.fragment.ReceiptFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class AdListTest extends AdsTest {

    /** The chosen city is a static, kept for the process: later tests start with none. */
    @After
    public void noCity() {
        ListFragment.CityId("");
    }

    @Test
    public void receiptTabListsAdsAndFiltersByCity() {
        logIn();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.main_receipt);
        // Both pages load separately, so the wait covers both lists having their two rows.
        waitUntil(() -> rows(main, 0, R.id.title).size() == 2 && rows(main, 1, R.id.title).size() == 2);
        assertEquals(Arrays.asList("城市之光饮品 车身广告", "羊城早茶 车内外广告"), rows(main, 0, R.id.title));
        assertEquals(Arrays.asList("星河地产 后窗广告", "京城书局 车外广告"), rows(main, 1, R.id.title));

        // The popup lists "全部" and the server's cities; 北京 has outside ads only.
        chooseCity(main, 3, Arrays.asList("全部", "广州", "深圳", "北京"));
        assertEquals("北京", text(main, R.id.city));
        // The page with no ads for the chosen city gets an empty reply, which shows the
        // no-more-data toast and empties that list.
        waitForToast("没有更多数据了！");
        waitUntil(() -> rows(main, 1, R.id.title).equals(Arrays.asList("京城书局 车外广告")));
        assertEquals(0, list(main, 0).getAdapter().getItemCount());

        chooseCity(main, 2, Arrays.asList("全部", "广州", "深圳", "北京"));
        assertEquals("深圳", text(main, R.id.city));
        waitUntil(() -> rows(main, 0, R.id.title).equals(Arrays.asList("城市之光饮品 车身广告"))
                && rows(main, 1, R.id.title).equals(Arrays.asList("星河地产 后窗广告")));

        // The rankings' lists are ListFragments too; opening them keeps the city for the next pull.
        AllTabListActivity ranks = tabList("排行榜");
        waitUntil(() -> loaded(ranks, 0));
        ((SmartRefreshLayout) page(main, 0).findViewById(R.id.refresh_view)).autoRefresh();
        waitUntil(() -> loaded(main, 0));
        assertEquals(Arrays.asList("城市之光饮品 车身广告"), rows(main, 0, R.id.title));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilOneIsEmpty() throws Exception {
        // 12 outside ads: page 1 holds 10 (the server's page size), page 2 the other 2.
        java.util.function.Consumer<JSONObject> twelve = data -> {
            JSONArray ads = data.getJSONArray("ads");
            for (int i = 0; i < 10; i++) {
                JSONObject ad = (JSONObject) ads.getJSONObject(1).clone();
                ad.put("goods_id", "10" + i);
                ad.put("goods_name", "外广告" + i);
                ads.add(ad);
            }
        };
        // serveData must run before logIn so the extra ads are in place when the lists load.
        serveData(twelve);
        logIn();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.main_receipt);
        waitUntil(() -> rows(main, 1, R.id.title).size() > 0);
        RecyclerView outside = list(main, 1);
        assertEquals(10, outside.getAdapter().getItemCount());

        server.stop(); // page 2 fails to load, and comes with the next try
        // Scrolling far past the end triggers the next page's request.
        outside.scrollBy(0, 100000);
        waitForToast(Constant.REQUEST_FAILED);
        // Serving again brings the server back with the same twelve ads.
        serveData(twelve);
        outside.scrollBy(0, -100000);
        // Scrolling up and down again reaches the end anew, which retries the page that failed.
        outside.scrollBy(0, 100000);
        waitUntil(() -> outside.getAdapter().getItemCount() == 12);
        // Page 3 is empty, so the toast shows and the count stays at 12.
        outside.scrollBy(0, 100000);
        waitForToast("没有更多数据了！");
        assertEquals(12, outside.getAdapter().getItemCount());
    }

    @Test
    public void receiptTabListsAgainWhenTheScreenIsRecreated() {
        logIn();
        // An ActivityController is used so the screen can be recreated below.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get(), R.id.main_receipt);
        waitUntil(() -> rows(main.get(), 1, R.id.title).size() == 2);
        // recreate builds a new activity and new fragments, so views found before are stale; the
        // wait looks up the visible ReceiptFragment on every poll.
        main.recreate();
        click(main.get(), R.id.main_receipt);
        // A one-element array lets the lambda keep the pager it found across polls.
        ViewPager[] pager = new ViewPager[1];
        waitUntil(() -> {
            for (Fragment f : main.get().getSupportFragmentManager().getFragments())
                if (f instanceof ReceiptFragment && f.isVisible()) pager[0] = (ViewPager) f.getView().findViewById(R.id.viewpage);
            View page = pager[0] == null ? null : ((ViewPagerAdapter) pager[0].getAdapter()).getItem(1).getView();
            return page != null && page.isShown() && rows((RecyclerView) page.findViewById(R.id.recyclerview), R.id.title).size() == 2;
        });
    }

    /** Opens the city popup, checks its entries and taps entry i. */
    private static void chooseCity(MainActivity main, int i, List<String> entries) {
        // The popup takes the city list (fetched on resume) as it is at the first tap, and its grid,
        // laid out empty, stays so: tap only once the list is in.
        Fragment receipt = main.getSupportFragmentManager().findFragmentById(R.id.main_fg); // the last tab added
        // listcity is a private field of the receipt fragment, read by reflection; an empty list
        // means the cities have not arrived yet.
        waitUntil(() -> !ReflectionHelpers.<List<?>>getField(receipt, "listcity").isEmpty());
        click(main, R.id.city);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = (GridView) popup.getContentView().findViewById(R.id.gridviews);
        // The grid lays out its entries asynchronously, so it is read only once it has one child
        // per expected entry.
        waitUntil(() -> grid.getChildCount() == entries.size());
        List<String> shown = new ArrayList<>();
        for (int k = 0; k < grid.getChildCount(); k++) shown.add(text(grid.getChildAt(k), R.id.title));
        assertEquals(entries, shown);
        grid.getChildAt(i).findViewById(R.id.title).performClick();
        // Tapping an entry must also close the popup.
        assertFalse(popup.isShowing());
    }
}
