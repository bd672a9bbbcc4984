/*
 * Tests the withdrawal screen against the test server: a successful withdrawal lowers the balance
 * and adds a row to the funds list. It also checks the refusals for a missing amount, a missing
 * card, too large an amount and an unreachable server.
 */
package elmevan.wjw.theboat.money;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.activity.AllListActivity;
import elmevan.wjw.theboat.activity.WithdrawalActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class WithdrawTest extends MoneyTestBase {

    @Test
    public void withdrawLowersTheBalanceAndAddsAFundRow() {
        logInEarner();
        bindCard(EARNER);
        WithdrawalActivity withdrawal = start(WithdrawalActivity.class);
        // The balance loads asynchronously, so the test waits for it before typing. The card
        // number is masked except for its last four digits.
        waitUntil(() -> text(withdrawal, R.id.amount).equals("￥93.90"));
        assertEquals("**** **** **** 3446", text(withdrawal, R.id.car_number));
        type(withdrawal, R.id.money, "50");
        expectToast(withdrawal, R.id.sure, "提现申请已提交");
        assertTrue(withdrawal.isFinishing());

        // A fresh screen reloads the balance from the server, and 93.90 minus the 50 withdrawn
        // gives 43.90, so the withdrawal was stored.
        WithdrawalActivity again = start(WithdrawalActivity.class);
        waitUntil(() -> text(again, R.id.amount).equals("￥43.90"));
        AllListActivity funds = openList("资金明细");
        waitUntil(() -> rowCount(funds) == 4);
        // Row 0 is the newest entry: the withdrawal as a negative amount in red, the bank with the
        // card tail, and the balance after it.
        View row = row(funds, 0);
        assertEquals("-50.00", text(row, R.id.money));
        assertEquals("提现至中国工商银行(尾号3446)", text(row, R.id.name));
        assertEquals("余额：43.90", text(row, R.id.count));
        assertEquals(funds.getResources().getColor(R.color.red), ((TextView) row.findViewById(R.id.money)).getCurrentTextColor());
    }

    @Test
    public void withdrawNeedsAnAmountACardAndTheMoney() {
        logIn();
        ShadowToast.reset();
        WithdrawalActivity withdrawal = start(WithdrawalActivity.class);
        waitLoaded();
        assertNull(ShadowToast.getTextOfLatestToast()); // no card: an empty holder name and number
        assertEquals("￥0.00", text(withdrawal, R.id.amount));
        // The empty amount is refused before the missing card is checked, so an amount is typed
        // between the two taps.
        assertEquals("请输入提现金额！", toastOn(withdrawal, R.id.sure));
        type(withdrawal, R.id.money, "10");
        assertEquals("请先去绑定银行卡！", toastOn(withdrawal, R.id.sure));

        bindCard(DRIVER_PHONE);
        WithdrawalActivity withCard = start(WithdrawalActivity.class);
        waitUntil(() -> text(withCard, R.id.bank_name).equals("中国工商银行"));
        type(withCard, R.id.money, "10");
        // 10 exceeds this driver's 0.00 balance, so the screen stays open and the button is
        // enabled again for a retry.
        expectToast(withCard, R.id.sure, "提现金额超出可提现余额");
        assertFalse(withCard.isFinishing());
        assertTrue(withCard.findViewById(R.id.sure).isEnabled());
        assertEquals("￥0.00", text(withCard, R.id.amount));

        // With the server stopped the request fails, and the screen must recover just as it does
        // after a refusal.
        server.stop();
        expectToast(withCard, R.id.sure, Constant.REQUEST_FAILED);
        assertFalse(withCard.isFinishing());
        assertTrue(withCard.findViewById(R.id.sure).isEnabled());
    }
}
