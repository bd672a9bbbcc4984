package elmevan.wjw.theboat.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import elmevan.wjw.theboat.AppTest;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.activity.AdvertisingDetailActivity;
import elmevan.wjw.theboat.activity.AllTabListActivity;
import elmevan.wjw.theboat.adapter.ViewPagerAdapter;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the ad tests: reading the pages of the ad lists. */
abstract class AdsTest extends AppTest {

    /** The root view of the pager's page i (a ListFragment), null while not there. */
    static View page(Activity activity, int i) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpage);
        return pager == null ? null : ((ViewPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    /** The list of page i, null while not there. */
    static RecyclerView list(Activity activity, int i) {
        View page = page(activity, i);
        return page == null ? null : (RecyclerView) page.findViewById(R.id.recyclerview);
    }

    /** Whether page i is there and has its reply (its refresh spinner, started when it opened, stopped). */
    static boolean loaded(Activity activity, int i) {
        View page = page(activity, i);
        return page != null && !((SwipeRefreshLayout) page.findViewById(R.id.refresh_view)).isRefreshing();
    }

    /** The texts of view id in the shown rows of page i's list. */
    static List<String> rows(Activity activity, int page, int id) {
        return rows(list(activity, page), id);
    }

    static List<String> rows(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            texts.add(text(list.getChildAt(i), id));
        }
        return texts;
    }

    /** Opens AllTabListActivity as its menu entries do ("排行榜", "我的订单"). */
    static AllTabListActivity tabList(String title) {
        return start(AllTabListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AllTabListActivity.class).putExtra("title", title));
    }

    /** Opens the detail of the ad, as its list row does, once it is shown (with its stations, if listed). */
    static AdvertisingDetailActivity openDetail(String goodsId) {
        AdvertisingDetailActivity detail = start(AdvertisingDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AdvertisingDetailActivity.class).putExtra("goods_id", goodsId));
        waitUntil(() -> !text(detail, R.id.adver_name).isEmpty()
                && (!shown(detail, R.id.service_list) || station(detail, 0) != null));
        return detail;
    }

    /** The row of the i-th install station on the detail page. */
    static View station(AdvertisingDetailActivity detail, int i) {
        return ((RecyclerView) detail.findViewById(R.id.service_list)).getChildAt(i);
    }

    static boolean chosen(AdvertisingDetailActivity detail, int i) {
        return ((CheckBox) station(detail, i).findViewById(R.id.checkbox)).isChecked();
    }

    /** Takes the ad at the i-th station, as the driver does. */
    static AdvertisingDetailActivity order(String goodsId, int i) {
        AdvertisingDetailActivity detail = openDetail(goodsId);
        station(detail, i).findViewById(R.id.checkbox).performClick();
        ShadowToast.reset();
        click(detail, R.id.order_receiving);
        waitForToast("接单成功，请在30分钟内到服务站安装广告");
        return detail;
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Waits for the app to start an activity and returns its intent. */
    static Intent started() {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
