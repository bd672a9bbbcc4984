/*
 * Exercises the password flows. The forgotten-password path uses the image code, then the SMS
 * code, then a new password. The change path runs from settings for a logged-in driver. Both sets
 * of local checks are tested, along with refusals from the server. Each success is confirmed by
 * logging in with the old and then the new password.
 */
package elmevan.wjw.theboat.account;

import android.content.Intent;

import org.junit.Test;

import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.activity.*;
import standin.server.StandInServer;

import static org.junit.Assert.*;

public class PasswordTest extends AccountTest {

    /** Login now refuses the old password and accepts the new one. */
    private static void assertPasswordIs(String password) {
        // The old password is tried first, so a success below cannot come from a password that was
        // never changed; each try opens its own login screen.
        logInWith(DRIVER_PASSWORD);
        waitForToast("手机号或密码错误");
        logInWith(password);
        waitForToast("登录成功");
    }

    @Test
    public void aForgottenPasswordIsResetAfterTheSmsCheck() {
        click(start(LoginActivity.class), R.id.forgot_pwd);
        ForgetPasswordActivity forget = follow(ForgetPasswordActivity.class);
        type(forget, R.id.phone, DRIVER_PHONE);
        // captcha waits until the server has issued the image code for this device's id, then
        // returns its text.
        type(forget, R.id.check, captcha());
        tapFor(forget, R.id.get, "验证码已发送");
        // The server records the last code it sent to each phone; typing it makes the SMS check
        // pass.
        type(forget, R.id.code, StandInServer.lastSms(DRIVER_PHONE));
        tapFor(forget, R.id.next, "验证成功");
        ForgetNextActivity next = follow(ForgetNextActivity.class);
        // The next screen shows the phone carried over from the check.
        assertEquals(DRIVER_PHONE, text(next, R.id.phone));
        type(next, R.id.pwd, "654321");
        type(next, R.id.pwd_sure, "654321");
        tapFor(next, R.id.next, "密码重置成功，请登录");
        assertTrue(next.isFinishing());
        // Both screens of the flow finish, which leaves the user back at the login screen.
        assertTrue(forget.isFinishing());
        assertPasswordIs("654321");
    }

    @Test
    public void aWrongSmsCodeAndBadNewPasswordsAreRefused() {
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class);
        // With no phone, the code button refuses before any request is made.
        tapFor(forget, R.id.get, "请输入手机号码！");
        type(forget, R.id.phone, DRIVER_PHONE);
        // A phone alone is not enough for the next step: the image and SMS codes are still empty.
        tapFor(forget, R.id.next, "请输入完整信息！");
        type(forget, R.id.check, captcha());
        tapFor(forget, R.id.get, "验证码已发送");
        type(forget, R.id.code, wrongSms());
        tapFor(forget, R.id.next, "短信验证码错误或已过期");
        // The server refused the SMS code, so no next screen may be started.
        assertNull(nextStarted());

        // Started directly with the mobile extra, skipping the SMS step, so only this screen's own
        // checks run.
        ForgetNextActivity next = start(ForgetNextActivity.class,
                new Intent(forget, ForgetNextActivity.class).putExtra("mobile", DRIVER_PHONE));
        // Empty passwords get the length toast, so that check runs before the match check.
        tapFor(next, R.id.next, "请填写6-16位密码！");
        type(next, R.id.pwd, "654321");
        type(next, R.id.pwd_sure, "654320");
        tapFor(next, R.id.next, "请确认密码一致");
        // Seventeen characters, one over the upper limit of 16.
        type(next, R.id.pwd, "12345678901234567");
        type(next, R.id.pwd_sure, "12345678901234567");
        tapFor(next, R.id.next, "请填写6-16位密码！");
        assertFalse(next.isFinishing());
    }

    @Test
    public void theLoggedInDriverChangesThePasswordFromSettings() {
        logIn();
        click(start(SettingActivity.class), R.id.ll_change_password);
        ChangePasswordActivity change = follow(ChangePasswordActivity.class);
        type(change, R.id.password, DRIVER_PASSWORD);
        type(change, R.id.new_password, "654321");
        type(change, R.id.new_password_sure, "654321");
        tapFor(change, R.id.sure, "密码修改成功");
        assertTrue(change.isFinishing());
        assertPasswordIs("654321");
    }

    @Test
    public void incompleteMismatchedShortAndWrongOldPasswordsAreRefused() {
        logIn();
        ChangePasswordActivity change = start(ChangePasswordActivity.class);
        type(change, R.id.password, DRIVER_PASSWORD);
        type(change, R.id.new_password, "654321");
        // The confirmation field is still empty here.
        tapFor(change, R.id.sure, "请输入完整信息！");
        type(change, R.id.new_password_sure, "654320");
        tapFor(change, R.id.sure, "请确认密码一致");
        // Five characters, one under 6; both fields match, so the match check passes and the
        // length check is what refuses.
        type(change, R.id.new_password, "65432");
        type(change, R.id.new_password_sure, "65432");
        tapFor(change, R.id.sure, "请填写6-16位密码！");
        // All local checks pass, so the wrong old password is refused by the server.
        type(change, R.id.password, "000000");
        type(change, R.id.new_password, "654321");
        type(change, R.id.new_password_sure, "654321");
        tapFor(change, R.id.sure, "原密码错误");
        assertFalse(change.isFinishing());

        type(change, R.id.password, DRIVER_PASSWORD);
        // With the server gone the request fails, and the screen must show the failure toast and
        // stay open.
        server.stop();
        tapFor(change, R.id.sure, Constant.REQUEST_FAILED);
        assertFalse(change.isFinishing());
    }
}
