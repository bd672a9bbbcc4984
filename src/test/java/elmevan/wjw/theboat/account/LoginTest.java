/*
 * Covers the login screen against the server. A good login stores the session and profile prefs
 * and prefills the phone next time. Blank or wrong credentials are refused with no token stored.
 * An account the server ties to another device raises a dialog that leads to the change-phone
 * screen.
 */
package elmevan.wjw.theboat.account;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;

import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.activity.ChangePhoneActivity;
import elmevan.wjw.theboat.activity.LoginActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AccountTest {

    @Test
    public void logInStoresTheSessionAndPrefillsThePhoneNextTime() {
        LoginActivity login = logInWith(DRIVER_PASSWORD);
        waitForToast("登录成功");
        assertTrue(login.isFinishing());
        assertFalse(pref(Constant.TOKEN).isEmpty());
        assertEquals("张师傅", pref(Constant.NAME));
        assertEquals("4", pref(Constant.LEVEL));
        assertEquals("images/head1.png", pref(Constant.HEAD));
        assertEquals(DRIVER_PHONE, pref(Constant.PHONE));
        // A fresh login screen reads the stored phone into its phone field.
        assertEquals(DRIVER_PHONE, text(start(LoginActivity.class), R.id.phone));
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.phone, DRIVER_PHONE);
        // A password of spaces only counts as empty and gets the same toast as an empty phone
        // below.
        type(login, R.id.pwd, "  ");
        tapFor(login, R.id.login, "请输入手机号和密码！");
        type(login, R.id.phone, "");
        type(login, R.id.pwd, DRIVER_PASSWORD);
        tapFor(login, R.id.login, "请输入手机号和密码！");
        type(login, R.id.phone, DRIVER_PHONE);
        type(login, R.id.pwd, "654321");
        // These fields pass the local check, so the toast comes from the server's answer, and no
        // token is stored.
        tapFor(login, R.id.login, "手机号或密码错误");
        assertFalse(login.isFinishing());
        assertEquals("", pref(Constant.TOKEN));
    }

    @Test
    public void anAccountOfAnotherDeviceOffersToChangeTheHandset() {
        LoginActivity login = start(LoginActivity.class);
        // This account belongs to another device in the server's data, so the correct password
        // still gets the device dialog.
        type(login, R.id.phone, "13900000001");
        type(login, R.id.pwd, DRIVER_PASSWORD);
        click(login, R.id.login);
        AlertDialog dialog = waitForDialog("提示");
        assertEquals("该设备不能登录此账号", shadowOf(dialog).getMessage().toString());
        assertEquals("", pref(Constant.TOKEN));
        // The dialog's positive button must open ChangePhoneActivity.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        follow(ChangePhoneActivity.class);
    }
}
