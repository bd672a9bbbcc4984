/*
 * Checks the income and fund history lists in AllListActivity against the earner's seeded trips,
 * plus the month-row adapter on its own. The income list is expected as one row per calendar
 * month, newest first. Each row holds a nested ListView of that month's amounts and a total. The
 * fund list shows each trip with its running balance. A drag past the end must say there is no
 * more and keep the rows; the last test binds MyRecyclerAdapter directly to check how labels and
 * reused rows behave.
 */
package elmevan.wjw.theboat.money;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import elmevan.wjw.theboat.MainActivity;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.activity.AllListActivity;
import elmevan.wjw.theboat.adapter.BaseAdapter;
import elmevan.wjw.theboat.adapter.MyRecyclerAdapter;
import elmevan.wjw.theboat.entity.Money;
import elmevan.wjw.theboat.entity.Moneys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HistoryTest extends MoneyTestBase {

    @Test
    public void incomeHistoryListsMonthsWithTheirEntries() {
        // The earner's seeded trips: days ago → that day's income.
        Map<String, List<String>> months = new TreeMap<>(Collections.reverseOrder());
        // Each pair is days before today and that day's seeded amount, matching EARNER's seed.
        String[][] trips = {{"0", "+21.30"}, {"3", "+40.10"}, {"20", "+32.50"}};
        for (String[] trip : trips) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(trip[0]));
            // Trips are grouped by yyyy-MM of their day. The reversed TreeMap puts the newest
            // month first. On the 10th of a month, the trip 20 days back falls into the previous
            // month, giving two rows; on the 25th all three share one.
            months.computeIfAbsent(new SimpleDateFormat("yyyy-MM").format(day.getTime()), k -> new ArrayList<>()).add(trip[1]);
        }
        logInEarner();
        AllListActivity history = openList("收入明细");
        // Waits until there is one row per expected month.
        waitUntil(() -> rowCount(history) == months.size());
        int i = 0;
        for (Map.Entry<String, List<String>> month : months.entrySet()) {
            View row = row(history, i);
            // Only the first row carries the fixed label; later rows show their yyyy-MM key.
            assertEquals(i++ == 0 ? "本月收入" : month.getKey(), text(row, R.id.name));
            ListView entries = row.findViewById(R.id.listview);
            List<String> shown = new ArrayList<>();
            long cents = 0;
            for (int j = 0; j < entries.getChildCount(); j++) {
                shown.add(text(entries.getChildAt(j), R.id.money));
                // Amounts are summed in whole cents, rounded one by one, so double error can't
                // creep into the total; "+40.10" adds 4010.
                cents += Math.round(Double.parseDouble(shown.get(j)) * 100);
            }
            // Compared as sets, so the order of entries inside a month is not checked.
            assertEquals(new TreeSet<>(month.getValue()), new TreeSet<>(shown));
            // The row total is rebuilt from cents: 6140 becomes "+61.40".
            assertEquals(String.format("+%d.%02d", cents / 100, cents % 100), text(row, R.id.money));
        }

        dragUp(history); // past the last page: told so, rows kept
        waitForToast("没有更多数据了！");
        assertEquals(months.size(), rowCount(history));
    }

    @Test
    public void fundDetailsColourAmountsAndShowTheBalance() {
        logInEarner();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.main_my);
        // The financials view appears only once MyFragment is in place.
        waitUntil(() -> main.findViewById(R.id.financials) != null);
        click(main, R.id.financials);
        Intent intent = nextStarted();
        assertEquals("资金明细", intent.getStringExtra("title"));
        AllListActivity funds = start(AllListActivity.class, intent);
        waitUntil(() -> rowCount(funds) == 3);
        // Newest first, with running balances: 21.30, then +40.10 = 61.40, then +32.50 = 93.90.
        String[][] rows = {{"+32.50", "余额：93.90"}, {"+40.10", "余额：61.40"}, {"+21.30", "余额：21.30"}};
        int green = funds.getResources().getColor(R.color.green);
        for (int i = 0; i < rows.length; i++) {
            View row = row(funds, i);
            assertEquals(rows[i][0], text(row, R.id.money));
            assertEquals(rows[i][1], text(row, R.id.count));
            assertEquals("城市之光饮品 车身广告 投放收益", text(row, R.id.name));
            assertEquals(green, ((TextView) row.findViewById(R.id.money)).getCurrentTextColor());
        }

        dragUp(funds);
        waitForToast("没有更多数据了！");
        assertEquals(3, rowCount(funds));
    }

    @Test
    public void emptyListsSayThereIsNoMore() {
        logIn();
        for (String title : new String[]{"收入明细", "资金明细"}) {
            // Toasts are reset for each title, so the second list can't pass on the first list's
            // toast.
            ShadowToast.reset();
            AllListActivity list = openList(title);
            waitForToast("没有更多数据了！");
            assertEquals(0, rowCount(list));
        }
    }

    @Test
    public void monthRowsLabelOnlyThisMonthAndShowOnlyTheirOwnEntries() {
        Calendar now = Calendar.getInstance();
        String thisMonth = new SimpleDateFormat("yyyy-MM").format(now.getTime());
        // The same month a year earlier shares MM but not the year, so only the current month may
        // get the fixed label.
        now.add(Calendar.YEAR, -1);
        String sameMonthLastYear = new SimpleDateFormat("yyyy-MM").format(now.getTime());
        Moneys old = new Moneys(), current = new Moneys();
        old.setDate(sameMonthLastYear);
        old.setLists(Collections.singletonList(new Money()));
        current.setDate(thisMonth);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The adapter is bound in a bare Activity, with no server or list screen involved.
        MyRecyclerAdapter<Moneys> adapter = new MyRecyclerAdapter<>(host, new ArrayList<>(Arrays.asList(old, current)), R.layout.item_history);
        // One holder is bound to both positions to mimic a recycled row.
        BaseAdapter.BaseHolder holder = adapter.onCreateViewHolder(new FrameLayout(host), 0);

        adapter.onBindViewHolder(holder, 0);
        assertEquals(sameMonthLastYear, text(holder.itemView, R.id.name));
        assertEquals(1, ((ListView) holder.itemView.findViewById(R.id.listview)).getAdapter().getCount());

        adapter.onBindViewHolder(holder, 1); // the row reused for a month without entries
        assertEquals("本月收入", text(holder.itemView, R.id.name));
        ListView entries = holder.itemView.findViewById(R.id.listview);
        // Either no adapter or an empty one passes; the old month's entry must not be left behind.
        assertTrue(entries.getAdapter() == null || entries.getAdapter().getCount() == 0);
    }
}
