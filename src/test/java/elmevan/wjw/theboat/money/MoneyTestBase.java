package elmevan.wjw.theboat.money;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import elmevan.wjw.theboat.AppTest;
import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.activity.AllListActivity;
import elmevan.wjw.theboat.activity.BindBank2Activity;
import elmevan.wjw.theboat.activity.BindBankCar1Activity;
import elmevan.wjw.theboat.activity.ChangePhoneActivity;
import elmevan.wjw.theboat.activity.LoginActivity;
import elmevan.wjw.theboat.util.ActivityUtil;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;

/** Helpers shared by the money tests. */
abstract class MoneyTestBase extends AppTest {

    /** Seeded income: 21.30 today, 40.10 three days ago, 32.50 twenty days ago. */
    static final String EARNER = "13900000001";
    static final String CARD = "6222020200112233446";
    static final String ID_CARD = "440304198501011235";

    /** Moves the earner's account to this (new) handset with "更换手机", then logs in with it. */
    static void logInEarner() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "second-handset");
        String device = ActivityUtil.getUniquePseudoID();
        ChangePhoneActivity change = start(ChangePhoneActivity.class);
        type(change, R.id.phone, EARNER);
        waitUntil(() -> StandInServer.captcha(device) != null);
        type(change, R.id.check, StandInServer.captcha(device));
        click(change, R.id.get);
        waitUntil(() -> StandInServer.lastSms(EARNER) != null);
        type(change, R.id.code, StandInServer.lastSms(EARNER));
        click(change, R.id.next);
        waitForToast("更换成功，请重新登录");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.phone, EARNER);
        type(login, R.id.pwd, DRIVER_PASSWORD);
        click(login, R.id.login);
        waitUntil(() -> !pref(Constant.TOKEN).isEmpty());
        nextStarted();
    }

    /** Fills step 1 of the card binding with the test card; returns step 2 as the app opened it. */
    static BindBank2Activity fillStepOne(BindBankCar1Activity one) {
        waitLoaded();
        type(one, R.id.bank_address, "福田支行");
        type(one, R.id.user_name, "张伟");
        type(one, R.id.user_id, ID_CARD);
        type(one, R.id.car_number, CARD);
        expectToast(one, R.id.next, "请验证手机号");
        Intent next = nextStarted();
        assertEquals(BindBank2Activity.class.getName(), next.getComponent().getClassName());
        return start(BindBank2Activity.class, next);
    }

    /** Types the captcha, asks for the SMS code and types it in step 2. */
    static void enterCodes(BindBank2Activity two, String mobile) {
        String device = ActivityUtil.getUniquePseudoID();
        waitUntil(() -> StandInServer.captcha(device) != null);
        type(two, R.id.picture_code, StandInServer.captcha(device));
        expectToast(two, R.id.get, "验证码已发送");
        type(two, R.id.code, StandInServer.lastSms(mobile));
    }

    /** Binds the test card for the logged-in driver. */
    static void bindCard(String mobile) {
        BindBank2Activity two = fillStepOne(start(BindBankCar1Activity.class));
        enterCodes(two, mobile);
        expectToast(two, R.id.sure, "银行卡绑定成功");
        nextStarted();
    }

    /** Clicks, runs what the click posted, and returns the toast shown. */
    static String toastOn(Activity activity, int id) {
        ShadowToast.reset();
        click(activity, id);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks and waits for a new toast with this text. */
    static void expectToast(Activity activity, int id, String toast) {
        ShadowToast.reset();
        click(activity, id);
        waitForToast(toast);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static AllListActivity openList(String title) {
        return start(AllListActivity.class, new Intent(RuntimeEnvironment.getApplication(), AllListActivity.class).putExtra("title", title));
    }

    static int rowCount(Activity list) {
        return ((RecyclerView) list.findViewById(R.id.recyclerview)).getAdapter().getItemCount();
    }

    /** Row i of the screen's list, laid out. */
    static View row(Activity activity, int i) {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        waitUntil(() -> list.findViewHolderForAdapterPosition(i) != null);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Drags the list up, as to see what follows its end. */
    static void dragUp(Activity activity) {
        View layout = activity.findViewById(R.id.smartrefresh);
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /** Waits until the loading dialog shown last is gone (its request answered). */
    static void waitLoaded() {
        waitUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }
}
