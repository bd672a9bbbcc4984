/*
 * Tests the "my orders" list in AllTabListActivity: page 0 holds orders in progress and page 1
 * finished ones. An order taken through AdsTest.order is listed as waiting for install and opens
 * its ad; one left uninstalled past 30 minutes moves to the finished page as cancelled.
 */
package elmevan.wjw.theboat.ads;

import android.content.Intent;

import org.junit.Test;

import java.util.Arrays;

import elmevan.wjw.theboat.MainActivity;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.activity.AdvertisingDetailActivity;
import elmevan.wjw.theboat.activity.AllTabListActivity;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;

public class MyOrdersTest extends AdsTest {

    @Test
    public void takenOrderIsListedAndOpensItsAd() {
        logIn();
        order("1", 0);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.main_my);
        // The my tab's views exist only after the tab is shown, so the orders entry is awaited
        // before tapping.
        waitUntil(() -> main.findViewById(R.id.orders) != null);
        click(main, R.id.orders);
        AllTabListActivity orders = start(AllTabListActivity.class, started());
        assertEquals("我的订单", text(orders, R.id.title));
        // Waiting for page 1 to load too makes its empty count below a real result and not an
        // unloaded list.
        waitUntil(() -> rows(orders, 0, R.id.title).size() == 1 && loaded(orders, 1));
        assertEquals(Arrays.asList("城市之光饮品 车身广告"), rows(orders, 0, R.id.title));
        // The status text is padded with two spaces on each side, as the row shows it.
        assertEquals(Arrays.asList("  待安装  "), rows(orders, 0, R.id.star));
        assertEquals(0, list(orders, 1).getAdapter().getItemCount());

        list(orders, 0).getChildAt(0).performClick();
        Intent open = started();
        assertEquals(AdvertisingDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("goods_id"));
    }

    @Test
    public void orderNotInstalledInTimeIsListedAsFinished() {
        logIn();
        order("1", 0);
        StandInServer.advanceClock(31L * 60 * 1000); // not installed within 30 minutes: cancelled
        AllTabListActivity orders = tabList("我的订单");
        waitUntil(() -> rows(orders, 1, R.id.star).size() == 1 && loaded(orders, 0));
        assertEquals(Arrays.asList("  已取消  "), rows(orders, 1, R.id.star));
        assertEquals(0, list(orders, 0).getAdapter().getItemCount());
    }
}
