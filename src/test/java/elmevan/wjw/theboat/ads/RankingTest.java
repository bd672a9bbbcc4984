/*
 * Tests the rankings screen, an AllTabListActivity with day, week and month pages: who is listed
 * and with what amount, the logged-in driver's own row when they have earned something, and that a
 * reply arriving after the screen closed shows nothing.
 */
package elmevan.wjw.theboat.ads;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import elmevan.wjw.theboat.MainActivity;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.activity.AllTabListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class RankingTest extends AdsTest {

    @Test
    public void homeOpensDayWeekAndMonthRankings() {
        logIn();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.more_rank);
        AllTabListActivity ranks = start(AllTabListActivity.class, started());
        assertEquals("排行榜", text(ranks, R.id.title));
        // Each page loads separately, so the wait covers all three.
        waitUntil(() -> loaded(ranks, 0) && loaded(ranks, 1) && loaded(ranks, 2));
        // Today 李师傅 drove 42.6 km at 0.50 and 王师傅 25.4 km at 0.30 (stubs/data.json).
        assertEquals(Arrays.asList("李师傅", "王师傅"), rows(ranks, 0, R.id.name));
        // Amounts are distance times price: 42.6 × 0.50 = 21.30 and 25.4 × 0.30 = 7.62, so the
        // higher earner comes first.
        assertEquals(Arrays.asList("￥21.30", "￥7.62"), rows(ranks, 0, R.id.money));
        for (int i = 0; i < 3; i++) {
            // The same driver leads the week and month pages too.
            assertEquals("李师傅", rows(ranks, i, R.id.name).get(0));
            // The driver has earned nothing: no own row.
            assertEquals(View.GONE, page(ranks, i).findViewById(R.id.ll_bottom).getVisibility());
        }
    }

    @Test
    public void ownRowShowsRankNameAndAmount() throws Exception {
        // 30 km today at 0.50: ￥15.00, second of the day after 李师傅's ￥21.30.
        serveData(data -> data.getJSONArray("drivers").getJSONObject(0).getJSONArray("trips")
                .add(JSONObject.parseObject("{\"goods_id\":\"1\",\"days_ago\":0,\"distance\":30}")));
        logIn();
        AllTabListActivity ranks = tabList("排行榜");
        waitUntil(() -> loaded(ranks, 0) && loaded(ranks, 1) && loaded(ranks, 2));
        for (int i = 0; i < 3; i++) {
            View own = page(ranks, i).findViewById(R.id.ll_bottom);
            assertEquals(View.VISIBLE, own.getVisibility());
            assertEquals("张师傅", text(own, R.id.name)); // sent encrypted
            assertEquals("￥15.00", text(own, R.id.money));
        }
        // On the day page 15.00 is below the leader's 21.30, so the own rank is 2.
        assertEquals("2", text(page(ranks, 0).findViewById(R.id.ll_bottom), R.id.rank));
    }

    @Test
    public void anAnswerAfterTheScreenClosedIsDropped() {
        logIn();
        ActivityController<AllTabListActivity> ranks = Robolectric.buildActivity(AllTabListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AllTabListActivity.class).putExtra("title", "排行榜")).setup();
        waitUntil(() -> loaded(ranks.get(), 0));
        ((SmartRefreshLayout) page(ranks.get(), 0).findViewById(R.id.refresh_view)).autoRefresh();
        // Running one task sends the refresh's request without letting its reply be handled yet.
        shadowOf(Looper.getMainLooper()).runOneTask(); // the pull: its request goes out
        ShadowToast.reset();
        ranks.pause().stop().destroy(); // back, before the answer
        settle();
        // The destroyed screen must drop the late reply, so no toast at all shows.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
