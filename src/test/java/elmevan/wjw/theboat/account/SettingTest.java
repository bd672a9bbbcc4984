/*
 * Covers the settings screen. It shows the account's masked phone and the version, logs out to the
 * login screen, opens the about and agreement pages, and sends the password-change and feedback
 * entries to a login prompt until the driver has logged in.
 */
package elmevan.wjw.theboat.account;

import android.content.DialogInterface;

import org.junit.Test;

import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.activity.*;

import static org.junit.Assert.*;

public class SettingTest extends AccountTest {

    @Test
    public void settingsShowTheAccountAndLogOutBackToLogin() {
        logIn();
        SettingActivity settings = start(SettingActivity.class);
        // The middle four digits are masked: 13800000000 shows as 138****0000.
        assertEquals("138****0000", text(settings, R.id.phone));
        assertEquals("V1.0", text(settings, R.id.version_name));
        click(settings, R.id.ll_exit);
        press(waitForDialog("退出"), DialogInterface.BUTTON_POSITIVE);
        // Confirming the exit dialog clears all five stored session and profile prefs.
        for (String key : new String[]{Constant.TOKEN, Constant.NAME, Constant.LEVEL, Constant.HEAD, Constant.PHONE}) {
            assertEquals(key, "", pref(key));
        }
        assertTrue(settings.isFinishing());
        follow(LoginActivity.class);
    }

    @Test
    public void aboutAndAgreementOpenTheirPages() throws Exception {
        SettingActivity settings = start(SettingActivity.class);
        assertPageOpens(settings, R.id.ll_about, "关于我们");
        assertPageOpens(settings, R.id.ll_agreement, "服务协议");
    }

    @Test
    public void changePasswordAndFeedbackNeedALogin() {
        SettingActivity settings = start(SettingActivity.class);
        // Logged out, both entries give only the login toast and start no screen, as the
        // assertNull checks.
        tapFor(settings, R.id.ll_change_password, "请登录！");
        tapFor(settings, R.id.ll_feedback, "请登录！");
        assertNull(nextStarted());

        logIn();
        settings = start(SettingActivity.class);
        // After a login, a fresh settings screen opens both screens.
        click(settings, R.id.ll_change_password);
        follow(ChangePasswordActivity.class);
        click(settings, R.id.ll_feedback);
        follow(FeedBackActivity.class);
    }
}
