/*
 * Drives the app's message list under Robolectric against a server that the tests seed through
 * StandInServer and query directly through Calls. Helpers find laid-out rows, wait for the adapter
 * count, and fake a leftward swipe so a row uncovers its delete button, which must open a confirm
 * dialog. The tests check several things. Opening a message clears its unread marker on screen and
 * on the server. Scrolling loads ten rows and then the rest, until a "没有更多数据了！" toast. A cancelled
 * or refused delete keeps the row, and an account with no messages shows the empty view.
 */
package elmevan.wjw.theboat.content;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import elmevan.wjw.theboat.AppTest;
import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.MainActivity;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.activity.AllListActivity;
import elmevan.wjw.theboat.activity.MessageDetailActivity;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message list (AllListActivity "消息"): paging, the empty view, the detail and deleting. */
public class MessagesTest extends AppTest {

    /**
     * The welcome message the logged-in driver already has before any test adds notices; as the
     * oldest message it ends the list.
     */
    private static final String WELCOME = "欢迎加入众舟！完善资料并通过认证后即可接单投放广告，开车就能赚钱。";

    private static RecyclerView list(AllListActivity<?> screen) {
        return (RecyclerView) screen.findViewById(R.id.recyclerview);
    }

    /** The row at this position once it is laid out. */
    private static View row(AllListActivity<?> screen, int position) {
        // findViewHolderForAdapterPosition returns null until the RecyclerView has bound and laid
        // out that position, so the wait comes before the dereference.
        waitUntil(() -> list(screen).findViewHolderForAdapterPosition(position) != null);
        return list(screen).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void waitForRows(AllListActivity<?> screen, int n) {
        // Waits on the adapter count rather than on child views because pages load asynchronously;
        // n counts every loaded row, laid out or not.
        waitUntil(() -> list(screen).getAdapter().getItemCount() == n);
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // All events share one down time t: five moves follow 20 ms apart and the up comes at
        // t+120. Going from width-10 to x=10, each move covers a fifth of the distance.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 5; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 5, fromY + (toY - fromY) * i / 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** Swipes the row left and taps its delete button: the app asks first. */
    private static AlertDialog askToDelete(AllListActivity<?> screen, int position) {
        View row = row(screen, position);
        // A leftward drag at constant y=20 should scroll the row's content to uncover the delete
        // button, which a scrollX above zero shows.
        drag(row, row.getWidth() - 10, 20, 10, 20);
        assertTrue("delete not shown", row.getScrollX() > 0);
        row.findViewById(R.id.tv_delete).performClick();
        // ShadowAlertDialog keeps only the latest dialog, so it is read right after the click that
        // opened it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你确定要删除吗？", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    /** The driver's messages as the server lists them (page 1). */
    private static JSONArray serverMessages() throws Exception {
        // Queries the server with the saved token, independent of the screen, so the checks see
        // the server's own state.
        return Calls.post("/Message/lists", "token", pref(Constant.TOKEN), "page", "1").getJSONArray("data");
    }

    @Test
    public void openAMessageThenDeleteAnother() throws Exception {
        logIn();
        // A second notice beside the welcome message, so the list waits for 2 rows and this newer
        // notice sits at position 0.
        StandInServer.notice(DRIVER_PHONE, "保养提醒", "请按时保养车辆，保持车身广告清洁。");
        MainActivity main = start(MainActivity.class);
        waitUntil(() -> main.findViewById(R.id.message) != null);
        click(main, R.id.message);
        // The list is started from the intent the message button actually fired, so its extras are
        // the app's own.
        AllListActivity<?> messages = start(AllListActivity.class, Calls.started(AllListActivity.class));
        waitForRows(messages, 2);
        View first = row(messages, 0);
        assertEquals("请按时保养车辆，保持车身广告清洁。", text(first, R.id.message));
        // A visible status_msg marks the row as unread.
        assertEquals(View.VISIBLE, first.findViewById(R.id.status_msg).getVisibility());

        first.findViewById(R.id.layout_content).performClick();
        Intent detail = Calls.started(MessageDetailActivity.class);
        MessageDetailActivity shown = start(MessageDetailActivity.class, detail);
        waitUntil(() -> text(shown.getWindow().getDecorView(), R.id.msg_content).equals("请按时保养车辆，保持车身广告清洁。"));
        // Once the detail has loaded, the row's unread marker is gone and the server reports
        // status "1" for that message.
        assertEquals(View.GONE, row(messages, 0).findViewById(R.id.status_msg).getVisibility());
        assertEquals("1", serverMessages().getJSONObject(0).getString("status"));

        // Position 1 is the older welcome message; confirming deletes it, leaving one row and one
        // server message, neither with the welcome text.
        askToDelete(messages, 1).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("删除成功");
        waitForRows(messages, 1);
        assertEquals(1, serverMessages().size());
        assertFalse(serverMessages().toJSONString().contains("欢迎加入众舟"));
    }

    private static AllListActivity<?> openList() {
        // Opens the list directly with the "消息" title extra instead of going through the home
        // screen.
        return start(AllListActivity.class, new Intent(RuntimeEnvironment.getApplication(), AllListActivity.class).putExtra("title", "消息"));
    }

    /** Scrolls to the end of the list, which loads the next page. */
    private static void scrollToEnd(AllListActivity<?> screen) {
        // At least one child must exist before scrolling; the oversized offset then pushes past
        // the last row, which triggers loading the next page.
        waitUntil(() -> list(screen).getChildCount() > 0);
        list(screen).scrollBy(0, 100000);
    }

    @Test
    public void pagesLoadOnScrollingUntilNoneAreLeft() {
        logIn();
        // Eleven notices plus the welcome message make 12. The first page holds 10, newest first,
        // so "第11条通知" is on top.
        for (int i = 1; i <= 11; i++) StandInServer.notice(DRIVER_PHONE, "通知" + i, "第" + i + "条通知");
        AllListActivity<?> messages = openList();
        waitForRows(messages, 10);
        assertEquals("第11条通知", text(row(messages, 0), R.id.message));
        scrollToEnd(messages);
        // The second page adds the remaining 2; one more scroll finds nothing and only toasts, so
        // the count stays 12 with the welcome message last.
        waitForRows(messages, 12);
        scrollToEnd(messages);
        waitForToast("没有更多数据了！");
        assertEquals(12, list(messages).getAdapter().getItemCount());
        assertEquals(WELCOME, text(row(messages, 11), R.id.message));
    }

    @Test
    public void deleteAsksFirstKeepsTheRowWhenRefusedAndNoMessagesShowTheEmptyView() throws Exception {
        logIn();
        AllListActivity<?> messages = openList();
        waitForRows(messages, 1);
        // With one message, the empty view stays hidden.
        assertEquals(View.GONE, messages.findViewById(R.id.ll_message_none).getVisibility());
        askToDelete(messages, 0).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Lets the cancelled dialog's effects run before the row and server counts are checked.
        settle();
        assertEquals(1, list(messages).getAdapter().getItemCount());
        assertEquals(1, serverMessages().size());

        // Meanwhile the message was deleted elsewhere: the server refuses and the row stays.
        Calls.post("/Message/delete", "token", pref(Constant.TOKEN), "msg_id", serverMessages().getJSONObject(0).getString("msg_id"));
        // The message is already gone on the server, so confirming gets "消息不存在" and the row stays
        // in the adapter.
        askToDelete(messages, 0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("消息不存在");
        assertEquals(1, list(messages).getAdapter().getItemCount());

        // A freshly opened list reloads from the server, now empty, so the empty view shows and
        // the adapter has no rows.
        AllListActivity<?> again = openList();
        waitUntil(() -> again.findViewById(R.id.ll_message_none).getVisibility() == View.VISIBLE);
        assertEquals(0, list(again).getAdapter().getItemCount());
    }
}
