/*
 * Tests bank card binding across three screens, BindBankCar1Activity, BindBank2Activity and
 * BindBankCar3Activity, launched from WithdrawalActivity against StandInServer. Each step is
 * started by hand from the Intent the previous step produced, so the test sees exactly what the
 * app passes along. Step one checks the card and ID numbers on the device. Step two leaves the
 * captcha and SMS code to the server. fillStepOne and enterCodes from MoneyTestBase do the typing
 * shared by the tests.
 */
package elmevan.wjw.theboat.money;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.activity.BindBank2Activity;
import elmevan.wjw.theboat.activity.BindBankCar1Activity;
import elmevan.wjw.theboat.activity.BindBankCar3Activity;
import elmevan.wjw.theboat.activity.WithdrawalActivity;
import elmevan.wjw.theboat.util.ActivityUtil;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BankCardTest extends MoneyTestBase {

    @Test
    public void bindCardFromWithdrawalAndSeeItThere() {
        logIn();
        ActivityController<WithdrawalActivity> screen = Robolectric.buildActivity(WithdrawalActivity.class).setup();
        WithdrawalActivity withdrawal = screen.get();
        // Waits for the withdrawal screen to load the driver's card state, which at first shows no
        // bound card.
        waitUntil(() -> text(withdrawal, R.id.band_car).equals("还没有绑定银行卡？去绑定 >"));
        click(withdrawal, R.id.band_car);
        Intent step1 = nextStarted();
        // The withdrawal screen is paused while the binding steps run; resuming it later makes it
        // load the card again.
        screen.pause();
        BindBankCar1Activity one = start(BindBankCar1Activity.class, step1);
        BindBank2Activity two = fillStepOne(one);
        // The phone step shows the logged-in driver's number with its middle four digits masked.
        assertEquals("138****0000", text(two, R.id.phone));
        enterCodes(two, DRIVER_PHONE);
        expectToast(two, R.id.sure, "银行卡绑定成功");
        BindBankCar3Activity three = start(BindBankCar3Activity.class, nextStarted());
        click(three, R.id.go_withdraw);
        // The final step's button closes all three binding screens together.
        assertTrue(three.isFinishing() && two.isFinishing() && one.isFinishing());

        screen.resume();
        waitUntil(() -> text(withdrawal, R.id.band_car).equals("重新绑定银行卡 >"));
        assertEquals("中国工商银行", text(withdrawal, R.id.bank_name));
        // Only the card's last four digits and the last character of the holder's name are shown.
        assertEquals("**** **** **** 3446", text(withdrawal, R.id.car_number));
        assertEquals("*伟", text(withdrawal, R.id.uesr_name));

        // The second click must open step one already filled with the stored card's details.
        click(withdrawal, R.id.band_car); // binding again starts from the stored card
        BindBankCar1Activity again = start(BindBankCar1Activity.class, nextStarted());
        waitUntil(() -> text(again, R.id.user_name).equals("张伟"));
        assertEquals(ID_CARD, text(again, R.id.user_id));
        assertEquals(CARD, text(again, R.id.car_number));
        assertEquals("中国工商银行", text(again, R.id.bank_name));
        assertEquals("福田支行", text(again, R.id.bank_address));
    }

    @Test
    public void stepOneNamesTheBankOfValidNumbersAndRefusesBadInput() {
        logIn();
        BindBankCar1Activity one = start(BindBankCar1Activity.class);
        waitLoaded();
        assertEquals("请输入正确银行卡号！", toastOn(one, R.id.next));
        // This number differs from CARD only in its last digit, so only the check digit decides
        // that it is rejected and no bank is named.
        type(one, R.id.car_number, "6222020200112233445"); // ICBC's prefix, but fails the card check
        assertEquals("", text(one, R.id.bank_name));
        assertEquals("请输入正确银行卡号！", toastOn(one, R.id.next));

        type(one, R.id.car_number, CARD);
        assertEquals("中国工商银行", text(one, R.id.bank_name));
        assertEquals("请输入完整信息！", toastOn(one, R.id.next));
        type(one, R.id.bank_address, "福田支行");
        type(one, R.id.user_name, "张伟");
        // Differs from ID_CARD only in the last digit, so the ID check rests on that digit alone.
        type(one, R.id.user_id, "440304198501011234"); // wrong check digit
        assertEquals("请输入正确的身份证号！", toastOn(one, R.id.next));
        settle();
        // The refused input must not open step two.
        assertNull(nextStarted());

        type(one, R.id.user_id, ID_CARD);
        server.stop();
        expectToast(one, R.id.next, Constant.REQUEST_FAILED);
        // After the failed request the next button is enabled again, so the user can retry.
        assertTrue(one.findViewById(R.id.next).isEnabled());
        assertNull(nextStarted());
    }

    @Test
    public void stepTwoLeavesCaptchaAndSmsCodeToTheServer() {
        logIn();
        BindBank2Activity two = fillStepOne(start(BindBankCar1Activity.class));
        assertEquals("请输入完整信息！", toastOn(two, R.id.sure));
        String device = ActivityUtil.getUniquePseudoID();
        // Captchas are stored under the device's pseudo ID; this waits until step two has asked
        // the server for one.
        waitUntil(() -> StandInServer.captcha(device) != null);
        String captcha = StandInServer.captcha(device);
        // A leading "0" makes a wrong code while keeping the real one.
        type(two, R.id.picture_code, "0" + captcha);
        expectToast(two, R.id.get, "图形验证码错误");
        type(two, R.id.picture_code, captcha);
        expectToast(two, R.id.get, "验证码已发送");

        type(two, R.id.code, "0" + StandInServer.lastSms(DRIVER_PHONE));
        expectToast(two, R.id.sure, "短信验证码错误或已过期");
        type(two, R.id.code, StandInServer.lastSms(DRIVER_PHONE));
        // With a correct SMS code but a wrong captcha, the submit is still refused, so the captcha
        // is checked again on submit.
        type(two, R.id.picture_code, "0" + captcha);
        expectToast(two, R.id.sure, "图形验证码错误");
        assertNull(nextStarted());
    }
}
