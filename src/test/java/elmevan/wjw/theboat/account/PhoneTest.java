/*
 * Tests moving the driver's account to a new handset. On another device, login raises the device
 * dialog. The change-phone screen then sends an SMS code and rebinds the account, after which
 * login succeeds. Missing fields are checked in a fixed order, a wrong SMS code is refused by the
 * server, and a failed bind request leaves the code countdown running.
 */
package elmevan.wjw.theboat.account;

import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;

import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.activity.ChangePhoneActivity;
import standin.server.StandInServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PhoneTest extends AccountTest {

    /** Fills in phone and image code and has the SMS code sent. */
    private static void sendSms(ChangePhoneActivity change) {
        // Needs the server up: captcha waits for the image code it issued, and the toast comes
        // from its reply.
        type(change, R.id.phone, DRIVER_PHONE);
        type(change, R.id.check, captcha());
        tapFor(change, R.id.get, "验证码已发送");
    }

    @Test
    public void onANewPhoneTheDriverRebindsTheAccountAndLogsIn() {
        useAnotherPhone();
        logInWith(DRIVER_PASSWORD);
        press(waitForDialog("提示"), DialogInterface.BUTTON_POSITIVE);
        ChangePhoneActivity change = follow(ChangePhoneActivity.class);
        sendSms(change);
        type(change, R.id.code, StandInServer.lastSms(DRIVER_PHONE));
        // After this the account is bound to this device, so the next login goes through without
        // the dialog.
        tapFor(change, R.id.next, "更换成功，请重新登录");
        assertTrue(change.isFinishing());
        logInWith(DRIVER_PASSWORD);
        waitForToast("登录成功");
    }

    @Test
    public void missingFieldsAreRefusedInOrderAndAWrongSmsCodeByTheServer() {
        useAnotherPhone();
        ChangePhoneActivity change = start(ChangePhoneActivity.class);
        // Both buttons check the phone first and then the image code, so each missing field gets
        // the same toast from either button.
        tapFor(change, R.id.get, "请输入手机号码！");
        tapFor(change, R.id.next, "请输入手机号码！");
        type(change, R.id.phone, DRIVER_PHONE);
        tapFor(change, R.id.get, "请输入图形验证码！");
        tapFor(change, R.id.next, "请输入图形验证码！");
        sendSms(change);
        tapFor(change, R.id.next, "请输入短信验证码！");
        type(change, R.id.code, wrongSms());
        tapFor(change, R.id.next, "短信验证码错误或已过期");
        assertFalse(change.isFinishing());
        // The refused rebind left the account on the other device, so login still raises the
        // dialog.
        logInWith(DRIVER_PASSWORD);
        waitForDialog("提示");
    }

    @Test
    public void aFailedBindRequestLeavesTheSmsCountdownRunning() {
        ChangePhoneActivity change = start(ChangePhoneActivity.class);
        sendSms(change);
        View get = change.findViewById(R.id.get);
        View next = change.findViewById(R.id.next);
        type(change, R.id.code, StandInServer.lastSms(DRIVER_PHONE));
        // With the server stopped, the bind request fails; next is enabled again after the
        // failure, while get stays disabled because the countdown started by the sent SMS is still
        // running.
        server.stop();
        click(change, R.id.next);
        waitUntil(next::isEnabled);
        assertFalse(get.isEnabled());
    }
}
