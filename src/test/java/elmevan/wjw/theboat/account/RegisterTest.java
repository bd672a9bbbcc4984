/*
 * Covers registration from the login screen: the image code reloads on tap, the SMS button counts
 * down, the local checks run in a fixed order, the server sends back a device that already has an
 * account, and the agreement links open.
 */
package elmevan.wjw.theboat.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;

import java.time.Duration;

import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.activity.LoginActivity;
import elmevan.wjw.theboat.activity.RegisterActivity;
import standin.server.StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AccountTest {

    /**
     * The phone used for every new account in these tests; lastSms reads the code the server sent
     * to it.
     */
    private static final String NEW_PHONE = "13700000000";

    @Test
    public void aNewPhoneRegistersFromTheLoginScreenAndIsLoggedIn() {
        // A new device id, so the server does not refuse the device, as it does in the test that
        // skips this call.
        useAnotherPhone();
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.registers);
        RegisterActivity register = follow(RegisterActivity.class);
        type(register, R.id.phone, NEW_PHONE);
        type(register, R.id.check, captcha());
        tapFor(register, R.id.get, "验证码已发送");
        type(register, R.id.msg, StandInServer.lastSms(NEW_PHONE));
        type(register, R.id.pwd, "abc123");
        tapFor(register, R.id.register, "注册成功");
        assertTrue(register.isFinishing());
        // A successful registration finishes the login screen too and stores a token, so the
        // driver is logged in.
        assertTrue(login.isFinishing());
        assertFalse(pref(Constant.TOKEN).isEmpty());
        assertEquals(NEW_PHONE, pref(Constant.PHONE));
    }

    @Test
    public void theCaptchaReloadsOnTapAndTheCodeButtonCountsDown() {
        useAnotherPhone();
        RegisterActivity register = start(RegisterActivity.class);
        ImageView image = (ImageView) register.findViewById(R.id.defindy);
        // Waits for the first image-code fetch, then for Glide to show it; the tap must replace it
        // with a new drawable object.
        captcha();
        waitUntil(() -> image.getDrawable() instanceof GlideBitmapDrawable);
        Drawable shown = image.getDrawable();
        click(register, R.id.defindy);
        waitUntil(() -> image.getDrawable() instanceof GlideBitmapDrawable && image.getDrawable() != shown);

        type(register, R.id.phone, NEW_PHONE);
        type(register, R.id.check, captcha());
        tapFor(register, R.id.get, "验证码已发送");
        // The button is disabled while counting down: one second in, its label shows 59 seconds,
        // and after 59 more seconds (60 in total) the label is restored and it is enabled again.
        assertFalse(register.findViewById(R.id.get).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒后获取", text(register, R.id.get));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("获取验证码", text(register, R.id.get));
        assertTrue(register.findViewById(R.id.get).isEnabled());
    }

    @Test
    public void incompleteFieldsABadPasswordLengthAndNoAgreementAreRefused() {
        RegisterActivity register = start(RegisterActivity.class);
        tapFor(register, R.id.get, "请输入手机号码！");
        type(register, R.id.phone, NEW_PHONE);
        // An image code typed here is never checked, because the empty password stops the register
        // tap before any request.
        type(register, R.id.check, "ABCD");
        type(register, R.id.msg, "123456");
        tapFor(register, R.id.register, "请输入完整信息！");
        // Five characters, one under the minimum of 6.
        type(register, R.id.pwd, "12345");
        tapFor(register, R.id.register, "请输入6-16位密码！");
        type(register, R.id.pwd, "123456");
        // The agreement box starts checked, so this tap unchecks it and the register tap is
        // refused.
        click(register, R.id.checkbox);
        tapFor(register, R.id.register, "请同意协议！");
    }

    @Test
    public void aSecondAccountOnThisDeviceIsSentBackToLogIn() {
        // Without useAnotherPhone, this device already has an account on the server, which answers
        // with the dialog checked below.
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.phone, NEW_PHONE);
        type(register, R.id.check, captcha());
        type(register, R.id.msg, "123456");
        type(register, R.id.pwd, "123456");
        click(register, R.id.register);
        AlertDialog dialog = waitForDialog("提示");
        assertEquals("本手机已注册过，请登录或换一台手机注册", shadowOf(dialog).getMessage().toString());
        // Confirming the dialog closes the register screen without logging in, so no token is
        // stored.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(register.isFinishing());
        assertEquals("", pref(Constant.TOKEN));
    }

    @Test
    public void theAgreementLinksOpenTheirPages() throws Exception {
        RegisterActivity register = start(RegisterActivity.class);
        // assertPageOpens also fetches the page's URL and expects HTTP 200, so a link to a page
        // the server lacks fails.
        assertPageOpens(register, R.id.agreement1, "众舟服务条款");
        assertPageOpens(register, R.id.agreement2, "隐私权条款");
    }
}
