package elmevan.wjw.theboat.account;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.zip.ZipInputStream;

import elmevan.wjw.theboat.MainActivity;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.activity.LoginActivity;
import elmevan.wjw.theboat.activity.SettingActivity;
import standin.server.StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AccountTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /** The update dialog's title for the stand-in's release ("title" in stubs/data.json). */
    private static final String NEW_VERSION = "发现新版本1.0";

    private static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /** The forced update dialog, answered with its only button. */
    private static void update(AlertDialog dialog) {
        assertFalse(shadowOf(dialog).isCancelable());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Android's VM policy for this app's target (24 and up): a file Uri in an intent that leaves the
     * app throws. Robolectric does not set it by itself.
     */
    @Before
    public void dieOnFileUriExposure() {
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
    }

    /** Also drops FileProvider's folders, which it keeps for the process: each test has its own. */
    @After
    public void laxVmPolicyAndNoFileProviderFolders() {
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * The installer is started on a content Uri, readable with the intent's grant, of the package the
     * server serves (it holds the release's version).
     */
    private static void assertInstallerStarted() throws Exception {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = nextStarted()) != null && Intent.ACTION_VIEW.equals(started[0].getAction()));
        assertEquals("application/vnd.android.package-archive", started[0].getType());
        // As Android does when the intent leaves the app (Robolectric does not): no file Uri may.
        ReflectionHelpers.callInstanceMethod(started[0], "prepareToLeaveProcess",
                ReflectionHelpers.ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()));
        assertEquals("content", started[0].getData().getScheme());
        assertTrue((started[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        byte[] apk;
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(started[0].getData())) {
            apk = in.readAllBytes();
        }
        try (InputStream served = new URL("http://127.0.0.1:" + PORT + "/Index/download").openStream()) {
            assertArrayEquals(served.readAllBytes(), apk);
        }
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(apk))) {
            assertEquals("assets/version.txt", zip.getNextEntry().getName());
            assertEquals("1.0 (2)\n", new String(zip.readAllBytes(), "UTF-8"));
        }
    }

    private static void answerStorageRequest(Activity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    @Test
    public void theSameVersionOnTheServerOffersNoUpdate() {
        logIn();
        start(MainActivity.class);
        tapFor(start(SettingActivity.class), R.id.check_version, "当前已是最新版本！");
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aNewerVersionIsForcedOnTheLoginScreenAndInstalledWithStorageGranted() throws Exception {
        StandInServer.release(2);
        app().grantPermissions(STORAGE);
        start(LoginActivity.class);
        AlertDialog dialog = waitForDialog(NEW_VERSION);
        assertEquals("司机端 1.0", shadowOf(dialog).getMessage().toString());
        update(dialog);
        assertInstallerStarted();
    }

    @Test
    public void theHomeTabOffersTheUpdateAndInstallsWhenStorageIsAllowed() throws Exception {
        StandInServer.release(2);
        logIn();
        AlertDialog fromLogin = waitForDialog(NEW_VERSION);
        // Location allowed before, so that the storage request is the only one open (one at a time).
        app().grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = start(MainActivity.class);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != fromLogin);
        update(waitForDialog(NEW_VERSION));
        answerStorageRequest(main, PackageManager.PERMISSION_GRANTED);
        assertInstallerStarted();
    }

    @Test
    public void settingsOfferTheUpdateAndExplainWhenStorageIsDenied() {
        StandInServer.release(2);
        app().denyPermissions(STORAGE);
        SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.check_version);
        update(waitForDialog(NEW_VERSION));
        answerStorageRequest(settings, PackageManager.PERMISSION_DENIED);
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        assertTrue(((TextView) tips.findViewById(android.R.id.message)).getText().toString().contains("缺少存储空间权限"));
    }
}
