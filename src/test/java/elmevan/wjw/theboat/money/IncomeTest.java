/*
 * Tests the income tab of MainActivity: seeded totals, a popup with the figures for a tapped
 * calendar day, the year picker and the return to today. Days are tapped through the calendar
 * cells' accessibility actions, located by walking the view tree with all and find. shownDate
 * reads the CalendarView's selection. popup picks the showing dialog that holds a message view.
 * assertShowsToday bundles the checks for the state where today is selected.
 */
package elmevan.wjw.theboat.money;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import android.widget.CalendarView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import elmevan.wjw.theboat.MainActivity;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.activity.AllListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class IncomeTest extends MoneyTestBase {

    @Test
    public void incomeTabShowsTotalsAndTheTappedDay() {
        logInEarner();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.main_income);
        // 21.30 + 40.10 + 32.50 = 93.90; the distance is twice the income in these seeds (40.10
        // goes with 80.20 km), giving 187.80 km over 3 days.
        waitUntil(() -> text(main, R.id.income).equals("93.90"));
        assertEquals("187.80", text(main, R.id.distance));
        assertEquals("3", text(main, R.id.day));
        settle(); // today's query, selected at start, opens no popup

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -3);
        tapDay(main, day);
        waitUntil(() -> popup() != null);
        View popup = popup().getWindow().getDecorView();
        assertEquals(DateFormat.format("yyyy-MM-dd", day).toString(), text(popup, R.id.time));
        // The day three back earned 40.10 over 80.20 km.
        assertEquals("收益: ￥40.10  \n路程: 80.20km", text(popup, R.id.message));
        // Selecting a day other than today shows the control that returns to today.
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_current).getVisibility());

        click(main, R.id.history);
        Intent history = nextStarted();
        assertEquals(AllListActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("收入明细", history.getStringExtra("title"));
    }

    @Test
    public void futureDayYearPickerAndBackToToday() {
        logIn();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.main_income);
        settle();
        Calendar today = Calendar.getInstance();
        Calendar tomorrow = (Calendar) today.clone();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tapDay(main, tomorrow);
        settle();
        // A future day sends no query, so no popup appears and the selection stays on today.
        assertNull("no query for a future day", popup());
        assertShowsToday(main);

        click(main, R.id.tv_year);
        Dialog picker = ShadowDialog.getLatestDialog();
        find(picker.getWindow().getDecorView(), NumberPicker.class).setValue(1); // the year before
        // The confirm button is found by its text while walking the dialog's views.
        for (View view : all(picker.getWindow().getDecorView()))
            if (view instanceof TextView && ((TextView) view).getText().toString().equals("确认")) view.performClick();
        settle();
        int lastYear = today.get(Calendar.YEAR) - 1;
        assertEquals(lastYear + "年", text(main, R.id.tv_year));
        assertEquals(lastYear, shownDate(main).get(Calendar.YEAR));
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_current).getVisibility());
        assertNull(popup());

        // The return-to-today control restores today's selection and hides itself again.
        click(main, R.id.fl_current);
        settle();
        assertShowsToday(main);
        assertNull(popup());
    }

    /**
     * Checks that today is selected and the year and month labels match it, with the
     * return-to-today control hidden.
     */
    private static void assertShowsToday(Activity main) {
        Calendar today = Calendar.getInstance();
        assertEquals(DateFormat.format("yyyy-MM-dd", today), DateFormat.format("yyyy-MM-dd", shownDate(main)));
        assertEquals(today.get(Calendar.YEAR) + "年", text(main, R.id.tv_year));
        // Calendar.MONTH is zero-based, so one is added for the label.
        assertEquals((today.get(Calendar.MONTH) + 1) + "月", text(main, R.id.tv_month_day));
        assertEquals(View.GONE, main.findViewById(R.id.fl_current).getVisibility());
    }

    /** The day the calendar shows selected. */
    private static Calendar shownDate(Activity main) {
        Calendar date = Calendar.getInstance();
        // The CalendarView sits somewhere under the calendarView container; its selected date is
        // given in milliseconds.
        date.setTimeInMillis(find(main.findViewById(R.id.calendarView), CalendarView.class).getDate());
        return date;
    }

    /** Taps the day's cell in the month calendar (through its accessibility click). */
    private static void tapDay(Activity main, Calendar date) {
        // Cells are asked for by virtual id, using the day of the month. A grid can hold days from
        // nearby months, so the content description (day, month name, year) confirms the right
        // cell; views whose cell doesn't match are passed over.
        String name = DateFormat.format("dd MMMM yyyy", date).toString();
        int day = date.get(Calendar.DAY_OF_MONTH);
        for (View view : all(main.findViewById(R.id.calendarView))) {
            AccessibilityNodeProvider cells = view.getAccessibilityNodeProvider();
            AccessibilityNodeInfo cell = cells == null ? null : cells.createAccessibilityNodeInfo(day);
            if (cell != null && name.equals(String.valueOf(cell.getContentDescription()))) {
                assertTrue(cells.performAction(day, AccessibilityNodeInfo.ACTION_CLICK, null));
                return;
            }
        }
        // Reached when no view under the calendar offered a matching cell.
        throw new AssertionError("no cell " + name);
    }

    /** The popup showing a day's figures, or null. */
    private static Dialog popup() {
        // Other dialogs, such as the year picker, lack the message view and are skipped, as are
        // dismissed popups.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.message) != null) return d;
        return null;
    }

    private static <V extends View> V find(View root, Class<V> type) {
        // Returns the first match in breadth-first order, or null.
        for (View view : all(root)) if (type.isInstance(view)) return type.cast(view);
        return null;
    }

    /** The view and all views under it. */
    private static List<View> all(View root) {
        // Breadth-first: children are appended while the list is walked by index; a for-each loop
        // would throw ConcurrentModificationException on those additions.
        List<View> views = new ArrayList<>(Collections.singletonList(root));
        for (int i = 0; i < views.size(); i++)
            if (views.get(i) instanceof ViewGroup)
                for (int j = 0; j < ((ViewGroup) views.get(i)).getChildCount(); j++) views.add(((ViewGroup) views.get(i)).getChildAt(j));
        return views;
    }
}
